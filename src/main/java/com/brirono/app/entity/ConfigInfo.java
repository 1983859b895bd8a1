/*
 * Plain holder for a configuration response: URLs, version and timestamp strings, two boolean
 * switches, several on/off values kept as Strings, and nested objects that carry only an id or an
 * isShow value. No method converts or checks any value; each getter returns the field as stored,
 * so unset fields read as null or false. The four nested classes are inner (non-static), so each
 * instance is tied to an enclosing ConfigInfo.
 */
package com.brirono.app.entity;

public class ConfigInfo {
    private String privacyUrl;
    private String helpUrl;
    private String latestAppVer;
    /**
     * appCheck and qqPay are the only booleans here; signinEnable, challengeEnable, hideStore and
     * appSwitch are Strings and need string comparison instead.
     */
    private boolean appCheck;
    private String termsUrl;
    private boolean qqPay;
    private String shareUrl;
    private String nowTs;
    private String signinEnable;
    private String challengeEnable;
    private String hideStore;
    /**
     * This has a getter but no setter, so code outside this class cannot assign it through a
     * method.
     */
    private String appSwitch;

    private LotteryInfo lotteryInfo;

    private ActivityInfo activityInfo;
    /**
     * featuredNew and roomFeaturedNew share the FeaturedNew type, just as packageNew and
     * roomPackageNew share PackageNew. Each is read through its own getter, so reading the wrong
     * one of a pair still compiles.
     */
    private FeaturedNew featuredNew;

    public FeaturedNew getRoomFeaturedNew() {
        return roomFeaturedNew;
    }

    public void setRoomFeaturedNew(FeaturedNew roomFeaturedNew) {
        this.roomFeaturedNew = roomFeaturedNew;
    }

    private FeaturedNew roomFeaturedNew;
    private PackageNew packageNew;
    private PackageNew roomPackageNew;

    public String getAppSwitch() {
        return appSwitch;
    }

    public String getHideStore() {
        return hideStore;
    }

    public void setHideStore(String hideStore) {
        this.hideStore = hideStore;
    }


    public PackageNew getRoomPackageNew() {
        return roomPackageNew;
    }

    public void setRoomPackageNew(PackageNew roomPackageNew) {
        this.roomPackageNew = roomPackageNew;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public boolean isQqPay() {
        return qqPay;
    }

    public void setQqPay(boolean qqPay) {
        this.qqPay = qqPay;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public String getNowTs() {
        return nowTs;
    }

    public void setNowTs(String nowTs) {
        this.nowTs = nowTs;
    }

    public FeaturedNew getFeaturedNew() {
        return featuredNew;
    }

    public void setFeaturedNew(FeaturedNew featuredNew) {
        this.featuredNew = featuredNew;
    }

    public PackageNew getPackageNew() {
        return packageNew;
    }

    public void setPackageNew(PackageNew packageNew) {
        this.packageNew = packageNew;
    }

    public String getSigninEnable() {
        return signinEnable;
    }

    public void setSigninEnable(String signinEnable) {
        this.signinEnable = signinEnable;
    }

    public String getChallengeEnable() {
        return challengeEnable;
    }

    public void setChallengeEnable(String challengeEnable) {
        this.challengeEnable = challengeEnable;
    }

    public LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    public void setLotteryInfo(LotteryInfo lotteryInfo) {
        this.lotteryInfo = lotteryInfo;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * LotteryInfo and ActivityInfo have the same single String isShow field but are distinct
     * types, so one cannot be assigned to the other.
     */
    public class LotteryInfo {
        private String isShow;

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }

    public class ActivityInfo {
        private String isShow;

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * PackageNew and FeaturedNew each carry only a String id.
     */
    public class PackageNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * The id field is declared after its accessors; Java fields are visible throughout the class
     * regardless of their order.
     */
    public class FeaturedNew {
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String id;

    }


}
