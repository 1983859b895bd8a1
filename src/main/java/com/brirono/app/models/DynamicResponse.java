package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getUserHomeCom.php: the posts on a user's home page, 50 a page.
 */
public class DynamicResponse {
    private String code;
    private String msg;
    private DynamicData data;

    public String getCode() {
        return code;
    }

    public DynamicData getData() {
        return data;
    }

    public void setData(DynamicData data) {
        this.data = data;
    }

    public static class DynamicData {
        private List<Comment> comList;

        public List<Comment> getComList() {
            return comList;
        }

        /**
         * One post, the same shape as a post of a community tab.
         */
        public static class Comment extends DynamicCategoryResponse.DynamicCategoryData.Com {
        }
    }
}
