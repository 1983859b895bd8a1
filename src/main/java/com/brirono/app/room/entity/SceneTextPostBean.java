/*
 * Holds one text sticker to save with a scene: its category and style ids, its text and the float
 * array of its matrix. Every field has a getter and a setter. setMatrix stores the array it is
 * given, so later writes to that array show through getMatrix.
 */
package com.brirono.app.room.entity;

/**
 * A text sticker of a scene: its style, its text and its 3x3 matrix (Matrix.getValues).
 */
public class SceneTextPostBean {
    private String categoryId;
    private String dressupId;
    private String text;
    private float[] matrix;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float[] getMatrix() {
        return matrix;
    }

    /**
     * A 3x3 matrix has nine values, but nothing here checks the array's length or whether it is
     * null.
     */
    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }
}
