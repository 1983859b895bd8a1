/*
 * Describes one dress-up layer to draw: a Drawable plus its type code, layer index, category,
 * image reference, dressup id, pixel size and a list of related dressup entries. The constructor
 * stores every value as given, including the list reference, and each field then has a plain
 * getter and setter. LastSaveBean holds the same fields except the Drawable, so it can exist
 * without any loaded image. The TYPE_ constants are Strings, so they must be compared with equals,
 * since == compares references.
 */
package com.brirono.app.entity;

import android.graphics.drawable.Drawable;

import java.util.List;

public class DrawableBean {
    /**
     * The codes are not contiguous (there is no 4, 8 or 9), so they cannot serve as array indexes
     * or be iterated as a range.
     */
    public static final String TYPE_BACKGROUND = "1";
    public static final String TYPE_HAIR = "2";
    public static final String TYPE_NO_CLEAR = "3";//不可橡皮擦
    public static final String TYPE_BODY = "5";//身体
    public static final String TYPE_FACE = "6";//脸型
    public static final String TYPE_BANG = "7";
    public static final String TYPE_JACK_1 = "10";
    public static final String TYPE_JACK_2 = "11";
    public static final String TYPE_PANTS = "12";//裤子
    public static final String TYPE_WAIST = "13";//腰部
    public static final String TYPE_JACK = "14";
    public static final String TYPE_ONE_PIECE_LAYER = "15";

    /**
     * Arguments are stored without copying, so later changes to the passed relationDressupList
     * show up in this bean. The Drawable is held by reference too, so it stays reachable for as
     * long as the bean does.
     */
    public DrawableBean(String type, String layerIndex, Drawable drawable, String categoryId, String img, String dressupId, int imageWidth, int imageHeight, List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList) {
        this.type = type;
        this.layerIndex = layerIndex;
        this.drawable = drawable;
        this.categoryId = categoryId;
        this.img = img;
        this.dressupId = dressupId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.relationDressupList = relationDressupList;
    }

    /**
     * These sizes are set separately from the Drawable, and nothing here checks that they match
     * the drawable's own dimensions.
     */
    private int imageWidth;
    private int imageHeight;
    private String dressupId;
    private String type;
    /**
     * Held as a String, so ordering layers by comparing these strings puts "10" before "2";
     * numeric order needs parsing first.
     */
    private String layerIndex;
    private Drawable drawable;
    private String categoryId;
    private String img;
    private List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList;

    public List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> getRelationDressupList() {
        return relationDressupList;
    }

    public void setRelationDressupList(List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList) {
        this.relationDressupList = relationDressupList;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(String layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Keeps the same fields and constructor order as DrawableBean, minus the Drawable. The two
     * classes share no code, so a field added to one must be added to the other by hand. Being a
     * static nested class, it can be created without any DrawableBean instance.
     */
    public static class LastSaveBean{
        /**
         * Stores the list reference without copying, so the same list may be shared with a
         * DrawableBean built from the same data.
         */
        public LastSaveBean(String type, String layerIndex, String categoryId, String img, String dressupId, int imageWidth, int imageHeight, List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList) {
            this.type = type;
            this.layerIndex = layerIndex;
            this.categoryId = categoryId;
            this.img = img;
            this.dressupId = dressupId;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.relationDressupList = relationDressupList;
        }
        private int imageWidth;
        private int imageHeight;
        private String dressupId;
        private String type;
        private String layerIndex;
        private String categoryId;
        private String img;
        private List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList;

        public List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> getRelationDressupList() {
            return relationDressupList;
        }

        public void setRelationDressupList(List<DressUpInfo.DataBean.DressupListBean.RelationDressupList> relationDressupList) {
            this.relationDressupList = relationDressupList;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public String getDressupId() {
            return dressupId;
        }

        public void setDressupId(String dressupId) {
            this.dressupId = dressupId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLayerIndex() {
            return layerIndex;
        }

        public void setLayerIndex(String layerIndex) {
            this.layerIndex = layerIndex;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
