package com.brirono.app.entity;

/**
 * Answer of du/update.php. code "1" means a newer version is available.
 */
public class UpdateAppResult {
    private String code;
    private String msg;
    private UpdateInfo data;

    public String getCode() {
        return code;
    }

    public UpdateInfo getData() {
        return data;
    }

    /**
     * A non-empty forceUpdate asks the app to show the update dialog.
     */
    public static class UpdateInfo {
        private String forceUpdate;
        private String version;
        private String description;
        private String url;
        private String md5;
        private String size;

        public String getForceUpdate() {
            return forceUpdate;
        }

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public String getSize() {
            return size;
        }
    }
}
