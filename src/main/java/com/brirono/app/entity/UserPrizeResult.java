package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of dressupgirl/mp/getRewardDressupList.php: the items the user won.
 */
public class UserPrizeResult {
    private String code;
    private String msg;
    private PrizeData data;

    public PrizeData getData() {
        return data;
    }

    public void setData(PrizeData data) {
        this.data = data;
    }

    /**
     * isNew is "1" when a new reward arrived.
     */
    public static class PrizeData {
        private String isNew;
        private List<UserPrizeBean> dressupList;

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public List<UserPrizeBean> getDressupList() {
            return dressupList;
        }
    }

    /**
     * A won item: {categoryId, dressupId, thumb}, shown and used like any wardrobe item.
     */
    public static class UserPrizeBean extends UserCenterItemBean {

        public UserPrizeBean(String categoryId, String dressupId, String thumb) {
            super(categoryId, dressupId, thumb);
        }
    }
}
