/*
 * Returns the store's shoot products together with the user's current shoot balance in one answer,
 * where data wraps productList and propsDetail. A product's propsNum is how many shoots a purchase
 * adds, while PropsDetail.propsNum is the balance held, so the two same-named fields mean
 * different things.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of du/getbambooInfo.php: the bamboo-shoot products and how many the user holds.
 */
public class FishProResult {
    private String code;
    private String msg;
    private FishProData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public FishProData getData() {
        return data;
    }

    public static class FishProData {
        private List<FishProBean> productList;
        private PropsDetail propsDetail;

        public List<FishProBean> getProductList() {
            return productList;
        }

        public PropsDetail getPropsDetail() {
            return propsDetail;
        }
    }

    public static class FishProBean {
        private String productId;
        private String name;
        /**
         * Display price as a string. It has no setter, so it stays as received.
         */
        private String price;
        /**
         * Shoots the product gives; a number in a string.
         */
        private String propsNum;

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

        public String getPrice() {
            return price;
        }

        public String getPropsNum() {
            return propsNum;
        }
    }

    public static class PropsDetail {
        /**
         * The balance is a string too, so parse both numbers before adding a product to it:
         * holding "5" and buying a "10" product gives 15.
         */
        private String propsNum;

        public String getPropsNum() {
            return propsNum;
        }
    }
}
