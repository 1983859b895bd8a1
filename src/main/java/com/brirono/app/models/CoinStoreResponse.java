/*
 * Carries the recharge-screen answer: code, msg and a CoinStoreData holding two lists, banners and
 * products. A Banner repeats a Product's name, price and productId and adds a bannerUrl, though
 * the two classes share no supertype. setData lets the whole payload be replaced after it arrives;
 * the inner lists have no setters.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getCoinStore.php: the banners and the coin products of the recharge screen.
 */
public class CoinStoreResponse {
    private String code;
    private String msg;
    private CoinStoreData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CoinStoreData getData() {
        return data;
    }

    /**
     * May be given null, after which getData returns null, so readers check it before reaching the
     * banner or product lists.
     */
    public void setData(CoinStoreData data) {
        this.data = data;
    }

    public static class CoinStoreData {
        private List<Banner> bannerList;
        private List<Product> productList;

        public List<Banner> getBannerList() {
            return bannerList;
        }

        public List<Product> getProductList() {
            return productList;
        }

        public static class Banner {
            private String bannerUrl;
            private String name;
            /**
             * price is a String, so any arithmetic or number formatting is left to the caller.
             */
            private String price;
            private String productId;

            public String getBannerUrl() {
                return bannerUrl;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getProductId() {
                return productId;
            }
        }

        public static class Product {
            private String name;
            private String price;
            private String productId;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getProductId() {
                return productId;
            }
        }
    }
}
