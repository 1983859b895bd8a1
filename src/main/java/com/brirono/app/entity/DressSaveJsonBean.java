/*
 * Holds the two ids that identify one worn item, to be stored with a room scene. Either id may be
 * left null by the constructors and filled in later through the setters.
 */
package com.brirono.app.entity;

/**
 * One worn item as saved with a room scene: its dressupId and categoryId.
 */
public class DressSaveJsonBean {
    private String dressupId;
    private String categoryId;

    public DressSaveJsonBean() {
    }

    /**
     * Leaves categoryId null, so whoever reads a saved scene must cope with an item that has no
     * category.
     */
    public DressSaveJsonBean(String dressupId) {
        this.dressupId = dressupId;
    }

    public DressSaveJsonBean(String dressupId, String categoryId) {
        this.dressupId = dressupId;
        this.categoryId = categoryId;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
