/*
 * Carries one post's detail answer: code, msg and a DetailData with the author, the post's fields,
 * its flags and counts, and a list of CommentBean comments. DetailData shares most fields with a
 * community post but adds isFocus and isSelf, while CommentBean adds a commentId and has no image
 * or commentNum. Only content has a setter, on the post and on each comment; every other value is
 * read-only here, so likes and follows cannot be written back into these objects.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getComDetail.php: one post with its comments.
 */
public class DynamicDetailsResponse {
    private String code;
    private String msg;
    private DetailData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DetailData getData() {
        return data;
    }

    /**
     * Flags are "1"/"0" strings; counts are numbers in strings.
     */
    public static class DetailData {
        private String uid;
        private String name;
        private String avatar;
        private String image;
        private String content;
        private String ts;
        private String likeNum;
        private String isLike;
        private String isFocus;
        private String isSelf;
        private String commentNum;
        /**
         * getCommentList returns this field as it is, with no fallback list, so it may be null
         * when the answer has none.
         */
        private List<CommentBean> commentList;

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

        public String getIsLike() {
            return isLike;
        }

        public String getIsFocus() {
            return isFocus;
        }

        public String getIsSelf() {
            return isSelf;
        }

        /**
         * commentNum is text and is kept apart from commentList; nothing here keeps it equal to
         * commentList.size(), e.g. when the answer holds only some of the comments.
         */
        public String getCommentNum() {
            return commentNum;
        }

        public List<CommentBean> getCommentList() {
            return commentList;
        }
    }

    /**
     * Nested in the outer response rather than in DetailData, so it is referred to as
     * DynamicDetailsResponse.CommentBean.
     */
    public static class CommentBean {
        private String commentId;
        private String uid;
        private String name;
        private String avatar;
        private String content;
        private String ts;
        private String likeNum;
        private String isLike;

        public String getCommentId() {
            return commentId;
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

        public String getIsLike() {
            return isLike;
        }
    }
}
