/*
 * Models the lottery pool answer: a text code, a message and two prize lists, one for single draws
 * and one for multiple draws. Both lists use the same ListBean, which holds only a thumbnail.
 */
package com.brirono.app.ui2.entity;

import java.util.List;

/**
 * Answer of du/getLotteryPool.php: the prizes of single and multiple draws.
 */
public class LotteryPoolInfo {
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
        /**
         * The getter keeps the same singelList spelling.
         */
        private List<ListBean> singelList;
        private List<ListBean> multiList;

        public List<ListBean> getSingelList() {
            return singelList;
        }

        public List<ListBean> getMultiList() {
            return multiList;
        }

        public static class ListBean {
            private String thumb;

            public String getThumb() {
                return thumb;
            }
        }
    }
}
