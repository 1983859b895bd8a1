/*
 * Holds one text-style category: its id, name, selected and unselected icons, sort position, new
 * flag, and the styles it contains.
 */
package com.brirono.app.dress.text.entity;

import java.util.List;

/**
 * One text-style category of dressupgirl/mp/getStyleText.php.
 */
public class TextListBean {
    private String categoryId;
    private String name;
    private String iconSelected;
    private String iconUnselected;
    /**
     * sortIndex is a string, and this class neither parses it nor orders by it.
     */
    private String sortIndex;
    private String isNew;
    /**
     * There is no setter and no initialiser for the style list, so getDressupList can return null.
     */
    private List<StyleTextBean> dressupList;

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

    public String getIconUnselected() {
        return iconUnselected;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public List<StyleTextBean> getDressupList() {
        return dressupList;
    }
}
