/*
 * Describes one dress item as plain data: ids, image and thumbnail strings, image size, position,
 * scale ratio, layer index, unlock and product details, and several integer or string flags. Each
 * field has an unchecked getter and setter. A copy constructor duplicates an item, and
 * isDownloading is per-instance state that a copy does not inherit. No method here converts or
 * validates values, so callers interpret the strings and integers themselves.
 */
package com.brirono.app.room.entity;

public class RoomDress {

    private String dressupId;

    private String image;

    /**
     * Width and height are kept as strings, so anyone computing with them must parse them and
     * handle null or non-numeric text.
     */
    private String imageWidth;

    private String imageHeight;

    private String thumb;

    private int layerIndex;

    /**
     * isNew and isUnlock are strings, while isExclusion and isTiled are ints; none are turned into
     * booleans here, so callers compare the raw values.
     */
    private String isNew;

    private String dressupType;

    private String isUnlock;

    private String productId;

    private String productName;

    private String productPrice;

    private String unlockType;

    private String packageId;

    private int xAxis;

    private int yAxis;

    private float ratio;

    private int isExclusion;

    private int isTiled;

    private int stickerType;

    private int repeatLimit;

    /**
     * Starts false on every instance, including copies, because the copy constructor does not read
     * it.
     */
    private boolean isDownloading = false;

    public RoomDress() {
    }

    /**
     * Copies every field except isDownloading, field by field. The strings are shared, since
     * String is immutable, and the rest are primitives, so later setter calls on either object do
     * not affect the other. another must not be null, or the first field read throws
     * NullPointerException.
     */
    public RoomDress(RoomDress another) {
        this.image = another.image;
        this.imageWidth = another.imageWidth;
        this.imageHeight = another.imageHeight;
        this.thumb = another.thumb;
        this.layerIndex = another.layerIndex;
        this.dressupId = another.dressupId;
        this.isNew = another.isNew;
        this.dressupType = another.dressupType;
        this.isUnlock = another.isUnlock;
        this.productId = another.productId;
        this.productName = another.productName;
        this.productPrice = another.productPrice;
        this.unlockType = another.unlockType;
        this.packageId = another.packageId;
        this.xAxis = another.xAxis;
        this.yAxis = another.yAxis;
        this.ratio = another.ratio;
        this.isExclusion = another.isExclusion;
        this.isTiled = another.isTiled;
        this.stickerType = another.stickerType;
        this.repeatLimit = another.repeatLimit;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return this.imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public String getDressupId() {
        return this.dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getIsNew() {
        return this.isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getDressupType() {
        return this.dressupType;
    }

    public void setDressupType(String dressupType) {
        this.dressupType = dressupType;
    }

    public String getIsUnlock() {
        return this.isUnlock;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return this.productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getUnlockType() {
        return this.unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Position accessors are spelled getxAxis and setxAxis, with a lowercase x and y.
     */
    public int getxAxis() {
        return this.xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return this.yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getIsExclusion() {
        return this.isExclusion;
    }

    public void setIsExclusion(int isExclusion) {
        this.isExclusion = isExclusion;
    }

    public int getIsTiled() {
        return this.isTiled;
    }

    public void setIsTiled(int isTiled) {
        this.isTiled = isTiled;
    }

    public int getStickerType() {
        return this.stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public int getRepeatLimit() {
        return this.repeatLimit;
    }

    public void setRepeatLimit(int repeatLimit) {
        this.repeatLimit = repeatLimit;
    }

    public boolean isDownloading() {
        return this.isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

}
