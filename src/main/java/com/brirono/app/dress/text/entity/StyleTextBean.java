/*
 * Holds one text style as the server describes it, plus three fields of local download state. It
 * is a plain bean with no logic. Preview, the JSON and font URLs with their md5 values, and
 * dressupType have getters but no setters.
 */
package com.brirono.app.dress.text.entity;

/**
 * One text style: its image and preview, the JSON layout and the font (each with its md5), and the
 * default text. downloading, downloaded and progress are the app's own state.
 */
public class StyleTextBean {
    private String dressupId;
    private String categoryId;
    private String image;
    private String preview;
    private String jsonUrl;
    /**
     * Each md5 pairs with the URL above it, but this class only stores them and never checks
     * either.
     */
    private String jsonMd5;
    private String fontUrl;
    private String fontMd5;
    private String text;
    /**
     * isNew is kept as a string rather than a boolean, and nothing here interprets its value.
     */
    private String isNew;
    private String dressupType;
    /**
     * downloading, downloaded and progress start as false, false and 0. Only their setters change
     * them.
     */
    private boolean downloading;
    private boolean downloaded;
    /**
     * Download progress in percent.
     */
    private float progress;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPreview() {
        return preview;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getDressupType() {
        return dressupType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * No range is enforced, so a value outside 0 to 100 is stored as given.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
