/*
 * Holds a response envelope with a code, a message and a payload that describes a body layer, a
 * background layer and two lists of dress items. Detail carries a layer index and a category id as
 * strings. Every member is a plain getter and setter pair with no checks, so any field stays null
 * until it is set.
 */
package com.brirono.app.entity;

import java.util.List;

public class NormalDressResult {
    private String code;
    private String msg;
    private NormalDressData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public NormalDressData getData() {
        return data;
    }

    public void setData(NormalDressData data) {
        this.data = data;
    }

    /**
     * NormalDressData and Detail are inner (non-static) classes, so creating one directly needs an
     * enclosing NormalDressResult instance.
     */
    public class NormalDressData {
        private Detail bodyDetail;

        private Detail bgDetail;
        /**
         * defaultDressupList and fixedDressupList share the same element type; only their names
         * tell them apart here.
         */
        private List<NormalDressBean> defaultDressupList;

        private List<NormalDressBean> fixedDressupList;
        public Detail getBodyDetail() {
            return bodyDetail;
        }
        public void setBodyDetail(Detail bodyDetail) {
            this.bodyDetail = bodyDetail;
        }
        public Detail getBgDetail() {
            return bgDetail;
        }
        public void setBgDetail(Detail bgDetail) {
            this.bgDetail = bgDetail;
        }
        public List<NormalDressBean> getDefaultDressupList() {
            return defaultDressupList;
        }
        public void setDefaultDressupList(List<NormalDressBean> defaultDressupList) {
            this.defaultDressupList = defaultDressupList;
        }
        public List<NormalDressBean> getFixedDressupList() {
            return fixedDressupList;
        }
        public void setFixedDressupList(List<NormalDressBean> fixedDressupList) {
            this.fixedDressupList = fixedDressupList;
        }
    }

    public class Detail {
        /**
         * layerIndex is kept as a String, not a number, so ordering by it needs parsing by the
         * caller.
         */
        private String layerIndex;
        private String categoryId;

        public String getLayerIndex() {
            return layerIndex;
        }
        public void setLayerIndex(String layerIndex) {
            this.layerIndex = layerIndex;
        }
        public String getCategoryId() {
            return categoryId;
        }
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }


}
