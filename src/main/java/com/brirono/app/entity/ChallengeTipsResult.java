package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/getChallengeTips.php: the tips of a challenge level.
 */
public class ChallengeTipsResult {
    private String code;
    private String msg;
    private List<ChallengeTipsBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ChallengeTipsBean> getData() {
        return data;
    }

    public static class ChallengeTipsBean {
        private String tipId;
        private String tip;
        /**
         * Price of the tip in bamboo shoots; a number in a string.
         */
        private String fishPropsNum;
        /**
         * "1" once the tip is bought.
         */
        private String isUnlock;
        private String index;
        private String type;

        public String getTipId() {
            return tipId;
        }

        public String getTip() {
            return tip;
        }

        public String getFishPropsNum() {
            return fishPropsNum;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }

        public String getIndex() {
            return index;
        }

        public String getType() {
            return type;
        }
    }
}
