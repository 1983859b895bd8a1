/*
 * Wraps one challenge reply: a code and message, plus a ChallengeDataInfo holding the challenge's
 * id, name, description, preview and prize list.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/getChallengeInfo.php.
 */
public class ChallengeData {
    private String code;
    private String msg;
    private ChallengeDataInfo data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ChallengeDataInfo getData() {
        return data;
    }

    /**
     * setData is the only setter in this class, so the whole challenge payload is the one part a
     * caller can replace.
     */
    public void setData(ChallengeDataInfo data) {
        this.data = data;
    }

    public static class ChallengeDataInfo {
        private String challengeId;
        private String name;
        private String desc;
        private String preview;
        /**
         * Prizes reuse ChallengePostData's prize type, so prizes listed here and prizes won after
         * an attempt share one shape.
         */
        private List<ChallengePostData.ChallengePostListBean> prizeList;

        public String getChallengeId() {
            return challengeId;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPreview() {
            return preview;
        }

        public List<ChallengePostData.ChallengePostListBean> getPrizeList() {
            return prizeList;
        }
    }
}
