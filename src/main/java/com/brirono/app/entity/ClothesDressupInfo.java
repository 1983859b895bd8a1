package com.brirono.app.entity;

/**
 * Outfit lists handed to the editor are JSON lists of ClothesDressupJsonDataInfo.
 */
public class ClothesDressupInfo {

    /**
     * One item of an outfit: {categoryId, dressupId}, with its thumb and layer when known.
     */
    public static class ClothesDressupJsonDataInfo {
        private String categoryId;
        private String dressupId;
        private String thumb;
        private String layerIndex;
        /** Local only: the item's image is in the dress folder. */
        private boolean downloaded;

        public ClothesDressupJsonDataInfo() {
        }

        public ClothesDressupJsonDataInfo(String categoryId, String dressupId) {
            this.categoryId = categoryId;
            this.dressupId = dressupId;
        }

        public ClothesDressupJsonDataInfo(String categoryId, String dressupId, String thumb) {
            this.categoryId = categoryId;
            this.dressupId = dressupId;
            this.thumb = thumb;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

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

        public String getLayerIndex() {
            return layerIndex;
        }

        public void setLayerIndex(String layerIndex) {
            this.layerIndex = layerIndex;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }
    }
}
