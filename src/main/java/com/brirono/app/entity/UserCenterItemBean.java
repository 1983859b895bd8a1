/*
 * Holds one dress item as a category id, a dress id and a thumbnail reference, all strings set
 * together in the constructor. The setters let each field change later; none of them validates
 * input or rejects null.
 */
package com.brirono.app.entity;

public class UserCenterItemBean {
    private String categoryId;
    private String dressupId;
    private String thumb;

    public UserCenterItemBean(String categoryId, String dressupId, String thumb) {
        this.categoryId = categoryId;
        this.dressupId = dressupId;
        this.thumb = thumb;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
