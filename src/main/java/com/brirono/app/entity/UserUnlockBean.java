/*
 * Describes an unlockable package by name, type, package id and unlock type, along with its list
 * of dress items. Every value is a string except that list.
 */
package com.brirono.app.entity;

import java.util.List;

public class UserUnlockBean {
    private String name;
    private String type;
    private String packageId;
    private String unlockType;
    private List<UserCenterItemBean> dressupJson;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getData and setData read and write the dressupJson field; no accessor is named after the
     * field itself.
     */
    public List<UserCenterItemBean> getData() {
        return dressupJson;
    }

    public void setData(List<UserCenterItemBean> data) {
        this.dressupJson = data;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
