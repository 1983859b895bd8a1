/*
 * Describes one room shop package: its id, name, cover, current and original price, store product
 * id, lock state, unlock type, a newtip and its contents as RoomJsonInfo entries. Each
 * RoomJsonInfo pairs a dressupId with a thumbnail and is the only part with setters; the package
 * fields are read-only here.
 */
package com.brirono.app.room.entity;

import java.util.List;

/**
 * One room shop package. isUnlock "1" once owned; unlockType "1" free, "2" share.
 */
public class RoomPkgInfo {
    private String packageId;
    private String name;
    private String cover;
    private String price;
    /**
     * originPrice and price are both text and nothing here compares them, so a screen showing a
     * markdown has to parse both.
     */
    private String originPrice;
    private String productId;
    private String isUnlock;
    private String unlockType;
    private String newtip;
    private List<RoomJsonInfo> dressupJson;

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public String getNewtip() {
        return newtip;
    }

    public List<RoomJsonInfo> getDressupJson() {
        return dressupJson;
    }

    public static class RoomJsonInfo {
        private String dressupId;
        private String thumb;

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
