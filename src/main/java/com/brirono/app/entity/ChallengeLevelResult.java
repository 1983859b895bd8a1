/*
 * Wraps a list response with a String code and msg. The list holds ChallengeData.ChallengeDataInfo
 * entries from another class, not the nested ChallengeLevelInfo, which is a separate static record
 * of an id, a name and an isChallenged value.
 */
package com.brirono.app.entity;

import java.util.List;

public class ChallengeLevelResult {

    private List<ChallengeData.ChallengeDataInfo> data;
    private String code;
    private String msg;

    public List<ChallengeData.ChallengeDataInfo> getData() {
        return data;
    }

    public void setData(List<ChallengeData.ChallengeDataInfo> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class ChallengeLevelInfo {

        private String challengeId;
        /**
         * Stored as a String, so any test of it is a string comparison rather than a boolean
         * check.
         */
        private String isChallenged;
        private String name;

        public String getChallengeId() {
            return challengeId;
        }

        public void setChallengeId(String challengeId) {
            this.challengeId = challengeId;
        }

        public String getIsChallenged() {
            return isChallenged;
        }

        public void setIsChallenged(String isChallenged) {
            this.isChallenged = isChallenged;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
