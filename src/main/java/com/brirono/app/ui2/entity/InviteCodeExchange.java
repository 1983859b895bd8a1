/*
 * Models a prize claim answer: an int status code, a message and a data object holding the list of
 * prizes won, each with an id, a tag and a thumbnail. The getters return the stored objects
 * directly, without copying.
 */
package com.brirono.app.ui2.entity;

import java.util.List;

/**
 * Answer of the prize claims (du/getChapterReward.php, du/acceptInvite.php, du/inviteReward.php): a
 * numeric code (1 error) and the prizes won.
 */
public class InviteCodeExchange {
    /**
     * Held as an int, so callers compare it numerically, unlike the text codes of the other
     * answers.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PrizeListBean> prizeList;

        public List<PrizeListBean> getPrizeList() {
            return prizeList;
        }

        public static class PrizeListBean {
            private String id;
            private String tag;
            private String thumb;

            public String getId() {
                return id;
            }

            public String getTag() {
                return tag;
            }

            /**
             * Only tag and thumb can be replaced after filling; id keeps the value it was filled
             * with.
             */
            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }
    }
}
