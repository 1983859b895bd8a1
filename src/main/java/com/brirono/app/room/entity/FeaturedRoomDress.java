/*
 * Holds one placed item: an id, integer x and y values, a float ratio, a flip flag, a thumbnail
 * string and a layer index, each read and written through plain accessors with no checks. Until
 * set, fields are null, zero or false.
 */
package com.brirono.app.room.entity;

public class FeaturedRoomDress {

    private String dressupId;

    private int xAxis;

    private int yAxis;

    private float ratio;

    private boolean isFlip;

    private String thumb;

    private int layerIndex;

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    /**
     * The flag is read through isIsFlip and written through setIsFlip.
     */
    public boolean isIsFlip() {
        return isFlip;
    }

    public void setIsFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public int getXAxis() {
        return xAxis;
    }

    public void setXAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getYAxis() {
        return yAxis;
    }

    public void setYAxis(int yAxis) {
        this.yAxis = yAxis;
    }
}
