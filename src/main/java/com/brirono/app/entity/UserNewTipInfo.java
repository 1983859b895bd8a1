package com.brirono.app.entity;

/**
 * Answer of dressupgirl/mp/getUserNewTip.php: whether new dress-up and room items wait.
 */
public class UserNewTipInfo {
    private String code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Each flag is "1" when there is something new.
     */
    public static class DataBean {
        private String isNew;
        private String isRoomNew;

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getIsRoomNew() {
            return isRoomNew;
        }
    }
}
