/*
 * Lists store categories by reusing the room category shape, so code written for room tabs also
 * accepts these, and adds a list of sub-categories to each category.
 */
package com.brirono.app.entity;

import com.brirono.app.room.entity.RoomCatInfo;
import java.util.List;

/**
 * Answer of du/getPackageCategory.php: the store categories.
 */
public class MatterPkgCategoryInfo {
    private String code;
    private String msg;
    private List<MatterPkgCatDataInfo> data;

    public List<MatterPkgCatDataInfo> getData() {
        return data;
    }

    /**
     * A store category: the same shape as a room category (type "1" packages, "2" single items),
     * plus its sub-categories.
     */
    public static class MatterPkgCatDataInfo extends RoomCatInfo {
        /**
         * Each sub-category carries only an id and a name. This list stays null until it is filled
         * when the answer is read.
         */
        private List<MatterPkgCatDataInfoSubItem> subCategoryList;

        /**
         * Passes every field straight to RoomCatInfo. It does not set subCategoryList, so an
         * instance built this way has no sub-categories.
         */
        public MatterPkgCatDataInfo(String categoryId, String name, String iconSelected, String iconUnselected, String newtip,
                                    boolean isClickNewTip, String type) {
            super(categoryId, name, iconSelected, iconUnselected, newtip, isClickNewTip, type);
        }

        public List<MatterPkgCatDataInfoSubItem> getSubCategoryList() {
            return subCategoryList;
        }
    }

    public static class MatterPkgCatDataInfoSubItem {
        private String categoryId;
        private String name;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getName() {
            return name;
        }
    }
}
