/*
 * Carries one page of community posts: code, msg and a DynamicCategoryData whose comList holds Com
 * posts. Each Com keeps every value as a String, including ids, time, counts and the like flag.
 * content, likeNum and isLike have setters, so a post already on screen can be changed in place,
 * for instance after a like, without loading the page again. A home-page post type elsewhere
 * extends Com, so changes to Com reach it as well.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getComList.php: the posts of a community tab, 50 a page.
 */
public class DynamicCategoryResponse {
    private String code;
    private String msg;
    private DynamicCategoryData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DynamicCategoryData getData() {
        return data;
    }

    public void setData(DynamicCategoryData data) {
        this.data = data;
    }

    public static class DynamicCategoryData {
        private List<Com> comList;

        public List<Com> getComList() {
            return comList;
        }

        /**
         * One post. isLike is "1" once the user liked it; likeNum is a number in a string.
         */
        public static class Com {
            private String comId;
            private String uid;
            private String name;
            private String avatar;
            private String image;
            private String content;
            private String ts;
            private String likeNum;
            private String isLike;
            private String commentNum;

            public String getComId() {
                return comId;
            }

            public String getUid() {
                return uid;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getImage() {
                return image;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTs() {
                return ts;
            }

            public String getLikeNum() {
                return likeNum;
            }

            /**
             * Takes the count as text, so a caller changing it by one parses it first, e.g. "12"
             * to 12, adds 1 and stores "13".
             */
            public void setLikeNum(String likeNum) {
                this.likeNum = likeNum;
            }

            public String getIsLike() {
                return isLike;
            }

            /**
             * Pairs with setLikeNum: setting isLike to "1" without also raising likeNum leaves the
             * flag and the count out of step.
             */
            public void setIsLike(String isLike) {
                this.isLike = isLike;
            }

            public String getCommentNum() {
                return commentNum;
            }
        }
    }
}
