/*
 * Models the invite answer: a text status code, a message and a data object with the user's invite
 * code, cover images, share texts and list of reward steps. The getters return the stored values
 * and lists directly, so nothing is copied or checked.
 */
package com.brirono.app.ui2.entity;

import java.util.List;

/**
 * Answer of du/getUserInviteInfo.php.
 */
public class InviteInfo {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String inviteCode;
        /**
         * Cover images are plain strings here rather than beans, unlike the cover lists of the
         * lottery answers.
         */
        private List<String> coverList;
        private String shareTitle;
        private String shareDesc;
        private String shareUrl;
        private List<InviteRewardItem> userInviteRewardList;

        public String getInviteCode() {
            return inviteCode;
        }

        public List<String> getCoverList() {
            return coverList;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public List<InviteRewardItem> getUserInviteRewardList() {
            return userInviteRewardList;
        }

        /**
         * One reward step: status 1 claimable, 2 claimed.
         */
        public static class InviteRewardItem {
            private String inviteId;
            /**
             * num is kept as text, so comparing it with an invite count requires parsing it first.
             */
            private String num;
            private int status;

            public String getInviteId() {
                return inviteId;
            }

            public String getNum() {
                return num;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
