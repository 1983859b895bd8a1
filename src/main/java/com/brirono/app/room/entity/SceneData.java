/*
 * Holds one scene, first as a catalogue entry and then as an item placed in a room. The catalogue
 * fields (ids, name, images, price, productId, isUnlock, dressupJson, stickerType, isTiled,
 * repeatLimit) only have getters. dressupId, layerIndex, ratio, xAxis and yAxis have setters, so
 * placement can be set on a copy made by the copy constructor. With the no-argument constructor,
 * numbers start at zero and strings at null.
 */
package com.brirono.app.room.entity;

/**
 * One scene placed in a room: a dressed character with its price, lock state and placement.
 * isUnlock is "0" while locked.
 */
public class SceneData {
    private String sceneId;
    private String name;
    private String preview;
    private String image;
    private String price;
    private String productId;
    private String isUnlock;
    private ScenePostBean dressupJson;
    private String dressupId;
    private int layerIndex;
    private float ratio;
    private int stickerType;
    private int isTiled;
    private int repeatLimit;
    private int xAxis;
    /**
     * Positions are whole numbers, so a float position stored through an int cast loses its
     * fraction, e.g. 10.7 becomes 10.
     */
    private int yAxis;

    public SceneData() {
    }

    /**
     * Copies every field, so a scene can be placed again without changing the catalogue entry.
     */
    public SceneData(SceneData another) {
        this.sceneId = another.sceneId;
        this.name = another.name;
        this.preview = another.preview;
        this.image = another.image;
        this.price = another.price;
        this.productId = another.productId;
        this.isUnlock = another.isUnlock;
        // This copy is shallow: both objects share one ScenePostBean, so changing it through the
        // copy also changes the catalogue entry.
        this.dressupJson = another.dressupJson;
        this.dressupId = another.dressupId;
        this.layerIndex = another.layerIndex;
        // ratio, layerIndex, xAxis and yAxis are primitives copied by value, so setting them on
        // the copy leaves the original's placement unchanged.
        this.ratio = another.ratio;
        this.stickerType = another.stickerType;
        this.isTiled = another.isTiled;
        this.repeatLimit = another.repeatLimit;
        this.xAxis = another.xAxis;
        this.yAxis = another.yAxis;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public ScenePostBean getDressupJson() {
        return dressupJson;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getStickerType() {
        return stickerType;
    }

    public int getIsTiled() {
        return isTiled;
    }

    public int getRepeatLimit() {
        return repeatLimit;
    }

    public int getxAxis() {
        return xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }
}
