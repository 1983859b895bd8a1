/*
 * Models the lottery answer: a text status code, a message and a data object holding cover images,
 * the draws-left detail and the products that buy more draws. The detail reuses the home screen's
 * class through an empty subclass, so both screens read the same fields. Only the detail object
 * and each product's draw count can be replaced after filling.
 */
package com.brirono.app.ui2.entity;

import java.util.List;

/**
 * Answer of du/getLottery.php: covers, draws left and the products that buy draws.
 */
public class LotteryInfo {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CoverListBean> coverList;
        private LotteryDetailBean lotteryDetail;
        private List<ProductListBean> productList;

        public List<CoverListBean> getCoverList() {
            return coverList;
        }

        public LotteryDetailBean getLotteryDetail() {
            return lotteryDetail;
        }

        /**
         * Replacing the detail lets a caller store a new draws-left object without rebuilding the
         * whole answer.
         */
        public void setLotteryDetail(LotteryDetailBean lotteryDetail) {
            this.lotteryDetail = lotteryDetail;
        }

        public List<ProductListBean> getProductList() {
            return productList;
        }

        public static class CoverListBean {
            private String cover;

            public String getCover() {
                return cover;
            }
        }

        /**
         * The draws left; the same shape the home screen reads.
         */
        public static class LotteryDetailBean extends com.brirono.app.entity.LotteryInfo.LotteryDetail {
        }

        /**
         * A product buying lotteryNum draws.
         */
        public static class ProductListBean {
            private int lotteryNum;
            private String name;
            /**
             * The price is text and is never parsed in this class.
             */
            private String price;
            private String productId;

            public int getLotteryNum() {
                return lotteryNum;
            }

            /**
             * lotteryNum is the only product field with a setter.
             */
            public void setLotteryNum(int lotteryNum) {
                this.lotteryNum = lotteryNum;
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
    }
}
