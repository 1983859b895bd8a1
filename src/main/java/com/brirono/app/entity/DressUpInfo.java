/*
 * Models the dress-up catalogue answer as a tree: the answer wraps a list of categories, each
 * category wraps its items, and each item may list further items that go with it. Every flag and
 * most numbers travel as strings, and only an item's image width and height are ints, so callers
 * compare flags as text and parse the rest themselves. Setters cover the catalogue list, a
 * category's id and new flag, and most item fields, so callers can change the tree in place after
 * it is read, such as clearing a new badge or marking an item unlocked.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/getDressup.php: the dress-up catalogue by category.
 */
public class DressUpInfo {
    /**
     * Kept as a string, so success is checked by text equality. There is no setter here.
     */
    private String code;
    private String msg;
    /**
     * Stays null until it is set, either when the answer is read or through setData, so check it
     * for null before iterating.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One category with its tab icons and items. Flags are "1"/"0" strings.
     */
    public static class DataBean {
        private String categoryId;
        private String iconSelected;
        private String iconUnselected;
        /**
         * isShow, isNew and isClear are "1"/"0" strings rather than booleans, so a missing flag is
         * null, not false.
         */
        private String isShow;
        private String isNew;
        private String isClear;
        /**
         * The category's items in the order received. Each item repeats its own categoryId.
         */
        private List<DressupListBean> dressupList;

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

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getIsClear() {
            return isClear;
        }

        public List<DressupListBean> getDressupList() {
            return dressupList;
        }

        /**
         * One item. isUnlock is "0" while locked; unlockType "1" free, "2" share, "3" coins.
         */
        public static class DressupListBean {
            private String dressupId;
            private String categoryId;
            private String image;
            /**
             * Pixel size of the image as ints, unlike the other numeric fields. A value that is
             * never set reads as 0, the default for int.
             */
            private int imageWidth;
            private int imageHeight;
            private String thumb;
            /**
             * Stacking order of this item's layer. It is a string, so parse it before sorting
             * items: compared as text, "10" comes before "2".
             */
            private String layerIndex;
            private String type;
            private String dressupType;
            private String isNew;
            /**
             * setIsUnlock lets a caller update this copy in place, for example from "0" to "1",
             * without fetching the catalogue again.
             */
            private String isUnlock;
            private String unlockType;
            /**
             * packageId, productId, productName, productPrice and productCoin link the item to a
             * store package and a purchasable product. All of them are strings, including both
             * prices.
             */
            private String packageId;
            private String productId;
            private String productName;
            private String productPrice;
            private String productCoin;
            private String labelId;
            /**
             * Items tied to this one. Each has the NormalDressBean fields, so the code that layers
             * the default outfit can handle them too.
             */
            private List<RelationDressupList> relationDressupList;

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

            public int getImageWidth() {
                return imageWidth;
            }

            public void setImageWidth(int imageWidth) {
                this.imageWidth = imageWidth;
            }

            public int getImageHeight() {
                return imageHeight;
            }

            public void setImageHeight(int imageHeight) {
                this.imageHeight = imageHeight;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getLayerIndex() {
                return layerIndex;
            }

            public void setLayerIndex(String layerIndex) {
                this.layerIndex = layerIndex;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDressupType() {
                return dressupType;
            }

            public String getIsNew() {
                return isNew;
            }

            public void setIsNew(String isNew) {
                this.isNew = isNew;
            }

            public String getIsUnlock() {
                return isUnlock;
            }

            public void setIsUnlock(String isUnlock) {
                this.isUnlock = isUnlock;
            }

            public String getUnlockType() {
                return unlockType;
            }

            public void setUnlockType(String unlockType) {
                this.unlockType = unlockType;
            }

            public String getPackageId() {
                return packageId;
            }

            public void setPackageId(String packageId) {
                this.packageId = packageId;
            }

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getProductPrice() {
                return productPrice;
            }

            public void setProductPrice(String productPrice) {
                this.productPrice = productPrice;
            }

            public String getProductCoin() {
                return productCoin;
            }

            public String getLabelId() {
                return labelId;
            }

            public List<RelationDressupList> getRelationDressupList() {
                return relationDressupList;
            }

            public void setRelationDressupList(List<RelationDressupList> relationDressupList) {
                this.relationDressupList = relationDressupList;
            }

            /**
             * An item worn together with its owner: the same fields as a default outfit item.
             */
            public static class RelationDressupList extends NormalDressBean {
            }
        }
    }
}
