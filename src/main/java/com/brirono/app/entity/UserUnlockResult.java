/*
 * Wraps the user's unlocked packages and a new flag in a data object, which setData can replace
 * wholesale.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of dressupgirl/mp/getUnlockDressupList.php: the packages the user unlocked.
 */
public class UserUnlockResult {
    private String code;
    private String msg;
    private UnlockData data;

    public UnlockData getData() {
        return data;
    }

    public void setData(UnlockData data) {
        this.data = data;
    }

    /**
     * isNew is "1" when something new was unlocked.
     */
    public static class UnlockData {
        private String isNew;
        /**
         * Each entry is a UserUnlockBean. The list has no setter here, so it can only be replaced
         * by replacing the whole UnlockData.
         */
        private List<UserUnlockBean> dressupList;

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public List<UserUnlockBean> getDressupList() {
            return dressupList;
        }
    }
}
