/*
 * Models a response made of a String code and a data object, which nests one AdConfigInfo per
 * named slot plus a String tjUrl. The nested classes are inner (non-static), so AdConfigData can
 * only be created through an AdConfigResult instance, and AdConfig only through an AdConfigData
 * instance. Nothing here validates or defaults a field, so any slot left unset reads as null.
 */
package com.brirono.app.entity;

public class AdConfigResult {

    /**
     * Kept as a String, so a check against a status value has to compare strings, not numbers.
     */
    private String code;
    private AdConfigData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, each instance holds a hidden reference to its enclosing
     * AdConfigResult and is created as result.new AdConfigData() rather than with a plain new.
     */
    public class AdConfigData{

        private AdConfig adConfig;

        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Every slot is a separate field with no default, so a slot missing from the data gives
         * null and each getter's result needs its own null check.
         */
        public class AdConfig {
            private AdConfigInfo gifBox;
            private AdConfigInfo homeBanner;
            private AdConfigInfo homeGallery;
            private AdConfigInfo launch;
            private AdConfigInfo quitApp;
            private AdConfigInfo quitPicEdit;
            /**
             * This is the only slot here not typed AdConfigInfo; it holds a plain String.
             */
            private String tjUrl;
            private AdConfigInfo setting;
            private AdConfigInfo interstitial;
            private AdConfigInfo banner;

            public AdConfigInfo getGifBox() {
                return gifBox;
            }

            public void setGifBox(AdConfigInfo gifBox) {
                this.gifBox = gifBox;
            }

            public AdConfigInfo getHomeBanner() {
                return homeBanner;
            }

            public void setHomeBanner(AdConfigInfo homeBanner) {
                this.homeBanner = homeBanner;
            }

            public AdConfigInfo getHomeGallery() {
                return homeGallery;
            }

            public void setHomeGallery(AdConfigInfo homeGallery) {
                this.homeGallery = homeGallery;
            }

            public AdConfigInfo getLaunch() {
                return launch;
            }

            public void setLaunch(AdConfigInfo launch) {
                this.launch = launch;
            }

            public AdConfigInfo getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdConfigInfo quitApp) {
                this.quitApp = quitApp;
            }

            public AdConfigInfo getQuitPicEdit() {
                return quitPicEdit;
            }

            public void setQuitPicEdit(AdConfigInfo quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdConfigInfo getSetting() {
                return setting;
            }

            public void setSetting(AdConfigInfo setting) {
                this.setting = setting;
            }

            public AdConfigInfo getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdConfigInfo interstitial) {
                this.interstitial = interstitial;
            }

            public AdConfigInfo getBanner() {
                return banner;
            }

            public void setBanner(AdConfigInfo banner) {
                this.banner = banner;
            }
        }
    }


}
