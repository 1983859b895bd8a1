package com.brirono.app.entity;

/**
 * Answer of dressupgirl/mp/getSigninInfo.php.
 */
public class SignInfo {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * isReceive is "1" once today's sign-in reward has been received.
     */
    public static class DataBean {
        private String isReceive;

        public String getIsReceive() {
            return isReceive;
        }
    }
}
