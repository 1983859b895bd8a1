/*
 * Carries the coin answer: code, msg and a CoinData that wraps one CoinDetail with the avatar, the
 * coin count and the name. Reading the count takes getData().getCoinDetail().getCoinNum(), and any
 * step may return null. coinNum is text and must be parsed for any arithmetic.
 */
package com.brirono.app.models;

/**
 * Answer of du/getUserCoin.php: the user's avatar, coins and name.
 */
public class UserCoin {
    private String code;
    private String msg;
    private CoinData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CoinData getData() {
        return data;
    }

    public void setData(CoinData data) {
        this.data = data;
    }

    public static class CoinData {
        private CoinDetail coinDetail;

        public CoinDetail getCoinDetail() {
            return coinDetail;
        }
    }

    public static class CoinDetail {
        private String avatar;
        private String coinNum;
        private String name;

        public String getAvatar() {
            return avatar;
        }

        public String getCoinNum() {
            return coinNum;
        }

        public String getName() {
            return name;
        }
    }
}
