/*
 * Describes one furniture tab: its id, the icons for its selected and unselected states, three
 * flags and the RoomDress items it offers. Only categoryId and isNew have setters, so the editor
 * can retag a category or clear its new mark locally.
 */
package com.brirono.app.room.entity;

import java.util.List;

/**
 * One furniture category with its tab icons and items. Flags are "1"/"0" strings.
 */
public class RoomDressInfo {
    private String categoryId;
    private String iconSelected;
    private String iconUnselected;
    private String isShow;
    private String isNew;
    private String isClear;
    private List<RoomDress> dressupList;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public String getIsShow() {
        return isShow;
    }

    public String getIsNew() {
        return isNew;
    }

    /**
     * isNew is a "1"/"0" string, so clearing the mark means storing "0", not a boolean.
     */
    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getIsClear() {
        return isClear;
    }

    public List<RoomDress> getDressupList() {
        return dressupList;
    }
}
