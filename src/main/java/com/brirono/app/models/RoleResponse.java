package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getUserRole.php: the roles the user can dress.
 */
public class RoleResponse {
    private String code;
    private String msg;
    private List<RoleData> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RoleData> getData() {
        return data;
    }

    /**
     * isUnlock is "0" while the role must still be bought; dressupJson is a JSON list of
     * {categoryId, dressupId}. select is the editor's own selection mark, not sent by the server.
     */
    public static class RoleData {
        private String roleId;
        private String name;
        private String isUnlock;
        private String productId;
        private String coin;
        private String preview;
        private String dressupJson;
        private boolean select;

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getPreview() {
            return preview;
        }

        public String getDressupJson() {
            return dressupJson;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
