package com.brirono.binding.entity;

/**
 * Answer of du/getPayConfig.php: which pay channels are switched on.
 */
public class PayConfig {
    private String code;
    private String msg;
    private PayData data;

    public PayData getData() {
        return data;
    }

    public static class PayData {
        private PaySwitch paySwitch;

        public PaySwitch getPaySwitch() {
            return paySwitch;
        }
    }

    public static class PaySwitch {
        private boolean alipay;
        private boolean qqPay;
        private boolean wechatPay;

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isQqPay() {
            return qqPay;
        }

        public boolean isWechatPay() {
            return wechatPay;
        }
    }
}
