/*
 * Holds one outfit item with its image, pixel size and layer. RelationDressupList in the dress-up
 * catalogue extends this class, so catalogue items and default items share these fields.
 */
package com.brirono.app.entity;

/**
 * An item of the default or fixed outfit from dressupgirl/mp/getDressupConf.php.
 */
public class NormalDressBean {
    private String categoryId;
    private String dressupId;
    private String image;
    /**
     * Width and height are ints with getters only. If they are never set, both read as 0.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Layer order as a string. Parse it before comparing, because text order puts "10" before "2".
     */
    private String layerIndex;
    private String type;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(String layerIndex) {
        this.layerIndex = layerIndex;
    }

    public String getType() {
        return type;
    }
}
