package com.brirono.app;

import com.brirono.app.widget.tablayout.entity.TabEntity;

/**
 * A category tab: its icons, the category it opens, its type (which list the screen shows for it)
 * and the index of its entry in the screen's category list.
 */
public class ItemData implements TabEntity {
    private final String title;
    private final String iconUnselected;
    private final String iconSelected;
    private final String categoryId;
    private final int type;
    private final int index;

    public ItemData(String title, String iconUnselected, String iconSelected, String categoryId, int type, int index) {
        this.title = title;
        this.iconUnselected = iconUnselected;
        this.iconSelected = iconSelected;
        this.categoryId = categoryId;
        this.type = type;
        this.index = index;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public String getTabSelectedIcon() {
        return iconSelected;
    }

    @Override
    public String getTabUnselectedIcon() {
        return iconUnselected;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
