/*
 * Carries one category entry: an id, a name, icon strings for the selected and unselected states,
 * a newtip string, a click flag for that tip, and a type string. The constructor fills all seven
 * fields in order, and there is no no-argument constructor.
 */
package com.brirono.app.room.entity;

public class RoomCatInfo {

    private String categoryId;

    private String name;

    private String iconSelected;

    private String iconUnselected;

    private String newtip;

    private boolean isClickNewTip;

    private String type;

    /**
     * The arguments are stored as given, without null or empty checks, so a null string passed
     * here is returned unchanged by its getter.
     */
    public RoomCatInfo(String categoryId, String name, String iconSelected, String iconUnselected, String newtip, boolean isClickNewTip, String type) {
        this.categoryId = categoryId;
        this.name = name;
        this.iconSelected = iconSelected;
        this.iconUnselected = iconUnselected;
        this.newtip = newtip;
        this.isClickNewTip = isClickNewTip;
        this.type = type;
    }


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public void setIconUnselected(String iconUnselected) {
        this.iconUnselected = iconUnselected;
    }

    public String getNewtip() {
        return newtip;
    }

    public void setNewtip(String newtip) {
        this.newtip = newtip;
    }

    public boolean isClickNewTip() {
        return isClickNewTip;
    }

    /**
     * The flag's getter is isClickNewTip and its setter is setClickNewTip, not setIsClickNewTip.
     */
    public void setClickNewTip(boolean clickNewTip) {
        isClickNewTip = clickNewTip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
