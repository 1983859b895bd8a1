/*
 * Holds one answer of the community-tab call: a status code, a message and the list of tabs, each
 * a cid with its cName. No method here assigns a field, so every getter returns null until the
 * fields are filled from outside.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getComCategory.php: the community tabs.
 */
public class CategoryResponse {
    private String code;
    private String msg;
    private List<Category> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Category> getData() {
        return data;
    }

    public static class Category {
        private String cid;
        private String cName;

        public String getCid() {
            return cid;
        }

        public String getcName() {
            return cName;
        }
    }
}
