package com.brirono.app.entity;

import java.util.List;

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

    public String getMsg() {
        return msg;
    }

    /**
     * isReceive is "1" while today's sign-in reward can still be received, "0" once it has been.
     * signinDay counts the days already signed in this cycle; prizeList comes with a claim.
     */
    public static class DataBean {
        private String isReceive;
        private String signinDay;
        private List<SignDay> signinList;
        private List<Prize> prizeList;

        public String getIsReceive() {
            return isReceive;
        }

        public String getSigninDay() {
            return signinDay;
        }

        public List<SignDay> getSigninList() {
            return signinList;
        }

        public List<Prize> getPrizeList() {
            return prizeList;
        }
    }

    /** One day of the cycle: status 2 received, 1 receivable today, 0 not yet. */
    public static class SignDay {
        private String signinId;
        private String day;
        private int status;
        private String thumb;
        private String tag;
        private String coin;

        public String getSigninId() {
            return signinId;
        }

        public String getDay() {
            return day;
        }

        public int getStatus() {
            return status;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTag() {
            return tag;
        }

        public String getCoin() {
            return coin;
        }
    }

    public static class Prize {
        private String id;
        private String tag;
        private String thumb;

        public String getTag() {
            return tag;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
