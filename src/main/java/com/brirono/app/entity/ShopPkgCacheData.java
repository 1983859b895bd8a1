/*
 * Pairs a package id with its new-tip flag for local storage; the constructor sets both, and the
 * setters can replace them later.
 */
package com.brirono.app.entity;

// 商店包裹，本地数据存储
public class ShopPkgCacheData {

    private String packageId; //套装id
    private String newtip;

    public ShopPkgCacheData(String packageId, String newtip) {
        this.packageId = packageId;
        this.newtip = newtip;
    }

    public String getNewtip() {
        return newtip;
    }

    public void setNewtip(String newtip) {
        this.newtip = newtip;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
