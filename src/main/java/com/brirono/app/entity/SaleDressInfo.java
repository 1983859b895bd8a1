/*
 * Groups the types for limited-time sale outfits. DressHomeInfo holds an outfit with its prices,
 * unlock state and items, DressEditInfo is the same outfit for the editor, and DressUpBean is one
 * item inside an outfit. The outer class has no fields and only scopes the nested types. Every
 * field has a setter, so a cached outfit can be edited in place, for example switching isUnlock
 * from "0" to "1".
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Limited-time sale outfits as cached for the home screen and the editor.
 */
public class SaleDressInfo {

    /**
     * One sale outfit. isUnlock is "0" until bought, then "1".
     */
    public static class DressHomeInfo {
        private String packageId;
        private String icon;
        private String preview;
        private String name;
        private String unlockType;
        /**
         * price and originPrice are strings. A sale shows as a price below originPrice.
         */
        private String price;
        private String originPrice;
        private String isUnlock;
        private String productId;
        /**
         * The items that make up the outfit. This is null until it is set.
         */
        private List<DressUpBean> dressupJson;

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUnlockType() {
            return unlockType;
        }

        public void setUnlockType(String unlockType) {
            this.unlockType = unlockType;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public void setOriginPrice(String originPrice) {
            this.originPrice = originPrice;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public List<DressUpBean> getDressupJson() {
            return dressupJson;
        }

        public void setDressupJson(List<DressUpBean> dressupJson) {
            this.dressupJson = dressupJson;
        }
    }

    /**
     * A sale outfit offered in the editor; the same shape as the home one.
     */
    public static class DressEditInfo extends DressHomeInfo {

        /**
         * Leaves every field null, to be filled through the setters.
         */
        public DressEditInfo() {
        }

        /**
         * Fills each field through the inherited setters, because the DressHomeInfo fields are
         * private. The ten arguments follow the field order of DressHomeInfo, so keep both in step
         * when adding a field.
         */
        public DressEditInfo(String packageId, String icon, String preview, String name, String unlockType, String price,
                             String originPrice, String isUnlock, String productId, List<DressUpBean> dressupJson) {
            setPackageId(packageId);
            setIcon(icon);
            setPreview(preview);
            setName(name);
            setUnlockType(unlockType);
            setPrice(price);
            setOriginPrice(originPrice);
            setIsUnlock(isUnlock);
            setProductId(productId);
            // Stores the caller's list itself rather than a copy, so later changes to that list
            // also show here.
            setDressupJson(dressupJson);
        }
    }

    /**
     * One item of a sale outfit.
     */
    public static class DressUpBean {
        /**
         * Holds only the ids and a thumbnail, which is enough to show the item in a list.
         */
        private String categoryId;
        private String dressupId;
        private String thumb;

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

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
