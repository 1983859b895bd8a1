/*
 * Lists the store packages of one category, each with its prices, unlock state and the items it
 * contains. Prices come in current and original pairs, in coins and in money, so a discount shows
 * as a current value below the original one. Apart from a package's cover and the fields of its
 * items, nothing has a setter, so a package is read as received.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/getPackageList.php: the packages (or single items) of a store category.
 */
public class MatterPackageInfo {
    private String code;
    private String msg;
    /**
     * Has a getter but no setter here. code and msg have neither, so callers only reach the
     * package list.
     */
    private List<MatterPkgDataInfo> data;

    public List<MatterPkgDataInfo> getData() {
        return data;
    }

    /**
     * One package. isUnlock "1" once owned; unlockType "1" free, "2" share, "3" coins.
     */
    public static class MatterPkgDataInfo {
        private String packageId;
        private String name;
        private String cover;
        private String recomCover;
        /**
         * coin and originCoin are the coin cost now and before the discount, and price and
         * originPrice give the same pair in money. For example, "60" beside "100" means a
         * discounted package. All four are strings.
         */
        private String coin;
        private String originCoin;
        private String price;
        private String originPrice;
        private String isUnlock;
        private String unlockType;
        private String productId;
        /**
         * Text of the package's new badge, kept as a string with no setter.
         */
        private String newtip;
        /**
         * The items the package contains, each with its category id, item id and thumbnail.
         */
        private List<MatterDressJsonInfo> dressupJson;

        public String getPackageId() {
            return packageId;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        /**
         * The only setter on a package, so a caller can swap the cover image in place.
         */
        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getRecomCover() {
            return recomCover;
        }

        public String getCoin() {
            return coin;
        }

        public String getOriginCoin() {
            return originCoin;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public String getUnlockType() {
            return unlockType;
        }

        public String getProductId() {
            return productId;
        }

        public String getNewtip() {
            return newtip;
        }

        public List<MatterDressJsonInfo> getDressupJson() {
            return dressupJson;
        }

        public static class MatterDressJsonInfo {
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
}
