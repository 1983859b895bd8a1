/*
 * Models a response carrying a code, a message and suit data with two package lists, one for
 * display and one for unlocked packages. Each PackageData describes a package's name, cover
 * images, prices in money and coins with their original values, unlock state and type, new tip,
 * unpaid-show flag and store product id, plus its list of DressupData items. DressupData names an
 * item by dress id, thumbnail and category id. Only isSelect is local UI state; every other field
 * is a plain value filled through its setter.
 */
package com.brirono.app.models;

import java.util.List;

public class SuitResponse {
    private String code;
    private String msg;
    private SuitData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public SuitData getData() {
        return data;
    }

    public void setData(SuitData data) {
        this.data = data;
    }

    /**
     * SuitData, PackageData and DressupData are nested non-static inner classes, so each instance
     * needs an instance of the class that encloses it: building a PackageData takes a SuitData,
     * which in turn takes a SuitResponse.
     */
    public class SuitData {
        private List<PackageData> showPackageList;
        private List<PackageData> unlockPackageList;

        public List<PackageData> getUnlockPackageList() {
            return unlockPackageList;
        }

        public void setUnlockPackageList(List<PackageData> unlockPackageList) {
            this.unlockPackageList = unlockPackageList;
        }

        public List<PackageData> getShowPackageList() {
            return showPackageList;
        }

        public void setShowPackageList(List<PackageData> showPackageList) {
            this.showPackageList = showPackageList;
        }

        public class PackageData {
            private String packageId;
            private String name;
            private String cover;
            private String recomCover;
            /**
             * Prices and coin amounts are Strings, so any arithmetic or comparison on them needs
             * parsing first, and the caller must handle a null or non-numeric value.
             */
            private String price;
            private String coin;
            private String originCoin;
            private String originPrice;
            /**
             * isUnlock and unlockType are stored as strings rather than as a boolean or enum, so
             * whoever fills them decides which values are allowed.
             */
            private String isUnlock;
            private String unlockType;
            private String newtip;
            private String is_unpaid_show;
            private String productId;
            /**
             * isSelect starts false and only setSelect changes it; it is the one field with a
             * default value, so a newly built package is unselected.
             */
            private boolean isSelect = false; //是否选中

            private List<DressupData> dressupJson;

            public String getCoin() {
                return coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getOriginCoin() {
                return originCoin;
            }

            public void setOriginCoin(String originCoin) {
                this.originCoin = originCoin;
            }

            public String getIsUnlock() {
                return isUnlock;
            }

            public void setIsUnlock(String isUnlock) {
                this.isUnlock = isUnlock;
            }

            /**
             * The boolean accessor pair is isSelect/setSelect, which follows the bean convention
             * for a property named select.
             */
            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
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

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getRecomCover() {
                return recomCover;
            }

            public void setRecomCover(String recomCover) {
                this.recomCover = recomCover;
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

            public String getNewtip() {
                return newtip;
            }

            public void setNewtip(String newtip) {
                this.newtip = newtip;
            }

            public String getIs_unpaid_show() {
                return is_unpaid_show;
            }

            public void setIs_unpaid_show(String is_unpaid_show) {
                this.is_unpaid_show = is_unpaid_show;
            }

            /**
             * The stored list itself is returned, so changes made through it also change this
             * package's items.
             */
            public List<DressupData> getDressupJson() {
                return dressupJson;
            }

            public void setDressupJson(List<DressupData> dressupJson) {
                this.dressupJson = dressupJson;
            }

            /**
             * DressupData holds the same three fields as UserCenterItemBean, but as its own inner
             * type.
             */
            public class DressupData {
                private String dressupId;
                private String thumb;
                private String categoryId;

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

                public String getCategoryId() {
                    return categoryId;
                }

                public void setCategoryId(String categoryId) {
                    this.categoryId = categoryId;
                }
            }
        }
    }
}
