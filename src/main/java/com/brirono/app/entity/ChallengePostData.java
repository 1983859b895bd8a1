/*
 * Wraps the reply to a challenge attempt: a code and message, plus a ChallengePostInfo holding a
 * success flag and the prizes, each prize carrying only a thumb.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/challenge.php: isSuccess "1" when the outfit passed, with the prizes won.
 */
public class ChallengePostData {
    private String code;
    private String msg;
    private ChallengePostInfo data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ChallengePostInfo getData() {
        return data;
    }

    public static class ChallengePostInfo {
        /**
         * isSuccess is a string flag that this class never interprets, so callers compare its
         * text.
         */
        private String isSuccess;
        private List<ChallengePostListBean> prizeList;

        public String getIsSuccess() {
            return isSuccess;
        }

        public List<ChallengePostListBean> getPrizeList() {
            return prizeList;
        }
    }

    /**
     * One prize, shown by its thumb.
     */
    public static class ChallengePostListBean {
        /**
         * The thumb is the prize's only field, and ChallengeData's prize list uses this same type.
         */
        private String thumb;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
