/*
 * Fetches the app's remote configuration once and spreads the result into process-wide settings.
 * start() builds the response callback and then sends a GET request signed with a fresh timestamp,
 * adding a bearer token when one is stored. ConfigResponseCallback parses the reply and, only when
 * its code is "0", copies each field into static CommConfig and AppConfig values or into persisted
 * FeatureSwitch and AppConfig entries. Any other reply, parse failure or request error leaves
 * every earlier value unchanged.
 */
package com.brirono.app;

import android.content.Context;
import android.util.Log;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.ConfigInfo;
import com.brirono.app.entity.ConfigResult;
import com.brirono.binding.BindingPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppInfoHelper {

    /**
     * Used for the token lookup when sending and for every FeatureSwitch read and write in the
     * callback.
     */
    private Context appContext;
    /**
     * Assigned in start() before requestConfig() reads it, so the request always receives the same
     * callback instance.
     */
    private ConfigResponseCallback callback;
    public AppInfoHelper(Context context) {
        appContext = context;
    }

    /**
     * The order matters: requestConfig() passes the callback field, so it has to be created first.
     */
    public void start() {
        callback = new ConfigResponseCallback();
        requestConfig();
    }

    /**
     * The URL is ApiClient.baseUrl with the fixed path appended; for example, a token "abc" yields
     * the header "Authorization: Bearer abc".
     */
    private void requestConfig() {
        String baseUrl = ApiClient.baseUrl + "du/getConfig.php";
        Log.d("AppInfoHelper", "baseUrl:" + baseUrl);
        Map<String, String> headerMap = new HashMap<>();
        // The header is added only when the stored token differs from the empty string; otherwise
        // the header map goes out empty.
        if(!"".equals(BindingPrefs.getToken2(appContext))){
            headerMap.put("Authorization", "Bearer " + BindingPrefs.getToken2(appContext));
        }
        ApiClient.get(baseUrl, headerMap, buildParams(), callback);
    }

    /**
     * One timestamp is read and used both as the "ts" parameter and as the signing input, so the
     * signed value matches the one that is sent.
     */
    private Map<String, String> buildParams() {
        String ts = TimeUtil.currentTimestamp();
        String chn = JxlyApplication.getChannel();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("chn", chn);
        params.put("device", JxlyApplication.getInstance().getUuid());
        // Signing runs over the four fields placed so far, before addCommonParams adds more
        // entries to the same map.
        ApiClient.addSignature(params, ts);
        ApiClient.addCommonParams(params);
        return params;
    }

    private class ConfigResponseCallback extends StringCallback {
        public ConfigResponseCallback() {
        }

        /**
         * A failed request is dropped without retry, and all configuration keeps its previous
         * values.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {

            // The id only chooses which log line is written; ids other than 100 and 101 log
            // nothing, and the parsing below runs in every case.
            switch (id) {
                case 100:
                    Log.d("AppInfoHelper", "onResponse：http");
                    break;
                case 101:
                    Log.d("AppInfoHelper", "onResponse：https");
                    break;
            }

            // A parse exception is swallowed, so configResult stays null and the whole update
            // below is skipped.
            ConfigResult configResult = null;
            try {
                configResult = JsonUtil.parseConfig(response);
            } catch (Exception e) {
            }
            // Only code "0" with a non-null data object applies any setting; every other code is
            // ignored.
            if (configResult != null && configResult.getCode() != null && configResult.getCode().equals("0")) {
                ConfigInfo configInfo = configResult.getData();
                if(configInfo != null){

                    // The boolean is stored as the text "true" or "false".
                    AppConfig.appCheck = String.valueOf(configInfo.isAppCheck());
                    // The share URL is replaced only by a non-empty value, so a blank field keeps
                    // the current one.
                    if (configInfo.getShareUrl() != null && !configInfo.getShareUrl().equals("")) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "before--shareurl:" + CommConfig.APP_SHARE_URL);
                        }
                        CommConfig.APP_SHARE_URL = configInfo.getShareUrl();
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "after--shareurl:" + CommConfig.APP_SHARE_URL);
                        }
                    }

                    // A new id (not null, not "0" and different from the stored one) is stored and
                    // turns its switch on. For example, stored "5" and server "6" give stored "6"
                    // with the switch true; a later "6" changes nothing, so a switch turned off
                    // elsewhere stays off.
                    if (configInfo.getFeaturedNew() != null && configInfo.getFeaturedNew().getId() != null
                            && !"0".equals(configInfo.getFeaturedNew().getId())
                            && !configInfo.getFeaturedNew().getId().equals(FeatureSwitch.getString(appContext, "featuredNew"))) {
                        FeatureSwitch.putString(appContext, "featuredNew", configInfo.getFeaturedNew().getId());
                        FeatureSwitch.putBoolean(appContext, "featuredNewSwitch", true);
                    }

                    if (configInfo.getRoomFeaturedNew() != null && configInfo.getRoomFeaturedNew().getId() != null
                            && !"0".equals(configInfo.getRoomFeaturedNew().getId())
                            && !configInfo.getRoomFeaturedNew().getId().equals(FeatureSwitch.getString(appContext, "roomFeaturedNew"))) {
                        FeatureSwitch.putString(appContext, "roomFeaturedNew", configInfo.getRoomFeaturedNew().getId());
                        FeatureSwitch.putBoolean(appContext, "roomFeaturedNewSwitch", true);
                    }

                    // Id "0" always stores "0" and turns the switch off. The block above excludes
                    // "0", so at most one of the two blocks runs for each item.
                    if (configInfo.getFeaturedNew() != null && configInfo.getFeaturedNew().getId() != null
                            && "0".equals(configInfo.getFeaturedNew().getId())) {
                        FeatureSwitch.putString(appContext, "featuredNew", configInfo.getFeaturedNew().getId());
                        FeatureSwitch.putBoolean(appContext, "featuredNewSwitch", false);
                    }

                    if (configInfo.getRoomFeaturedNew() != null && configInfo.getRoomFeaturedNew().getId() != null
                            && "0".equals(configInfo.getRoomFeaturedNew().getId())) {
                        FeatureSwitch.putString(appContext, "roomFeaturedNew", configInfo.getRoomFeaturedNew().getId());
                        FeatureSwitch.putBoolean(appContext, "roomFeaturedNewSwitch", false);
                    }

                    // The package ids follow the same rule as the featured ids: a new non-zero id
                    // stores the id and sets its switch true.
                    if (configInfo.getPackageNew() != null && configInfo.getPackageNew().getId() != null
                            && !"0".equals(configInfo.getPackageNew().getId())
                            && !configInfo.getPackageNew().getId().equals(FeatureSwitch.getString(appContext, "packageNew"))) {
                        FeatureSwitch.putString(appContext, "packageNew", configInfo.getPackageNew().getId());
                        FeatureSwitch.putBoolean(appContext, "packageNewSwitch", true);
                    }

                    if (configInfo.getRoomPackageNew() != null && configInfo.getRoomPackageNew().getId() != null
                            && !"0".equals(configInfo.getRoomPackageNew().getId())
                            && !configInfo.getRoomPackageNew().getId().equals(FeatureSwitch.getString(appContext, "roomPackageNew"))) {
                        FeatureSwitch.putString(appContext, "roomPackageNew", configInfo.getRoomPackageNew().getId());
                        FeatureSwitch.putBoolean(appContext, "roomPackageNewSwitch", true);
                    }

                    // A "0" package id clears the matching switch, mirroring the featured blocks.
                    if (configInfo.getPackageNew() != null && configInfo.getPackageNew().getId() != null
                            && "0".equals(configInfo.getPackageNew().getId())) {
                        FeatureSwitch.putString(appContext, "packageNew", configInfo.getPackageNew().getId());
                        FeatureSwitch.putBoolean(appContext, "packageNewSwitch", false);
                    }

                    if (configInfo.getRoomPackageNew() != null && configInfo.getRoomPackageNew().getId() != null
                            && "0".equals(configInfo.getRoomPackageNew().getId())) {
                        FeatureSwitch.putString(appContext, "roomPackageNew", configInfo.getRoomPackageNew().getId());
                        FeatureSwitch.putBoolean(appContext, "roomPackageNewSwitch", false);
                    }

                    // The help, terms and privacy URLs, like the share URL, change only when the
                    // server sends a non-empty value.
                    if (configInfo.getHelpUrl() != null && !configInfo.getHelpUrl().equals("")) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "before--help--url:" + CommConfig.sAppHelpUrl);
                        }
                        CommConfig.sAppHelpUrl = configInfo.getHelpUrl();
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "after--help--url:" + CommConfig.sAppHelpUrl);
                        }
                    }
                    if (configInfo.getTermsUrl() != null && !configInfo.getTermsUrl().equals("")) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "before--terms--url:" + CommConfig.sTermsUrl);
                        }
                        CommConfig.sTermsUrl = configInfo.getTermsUrl();
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "after--terms--url:" + CommConfig.sTermsUrl);
                        }
                    }
                    if (configInfo.getPrivacyUrl() != null && !configInfo.getPrivacyUrl().equals("")) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "before--privacy--url:" + CommConfig.sPrivacyUrl);
                        }
                        CommConfig.sPrivacyUrl = configInfo.getPrivacyUrl();
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "after--privacy--url:" + CommConfig.sPrivacyUrl);
                        }
                    }
                    // Unlike the URLs, this flag is copied on every successful reply, with no
                    // guard.
                    CommConfig.qqPay = configInfo.isQqPay();

                    //nowTs
                    if (configInfo.getNowTs() != null && !configInfo.getNowTs().equals("")) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "before--nowTs:" + CommConfig.NOW_TS);
                        }
                        // The server time is replaced only when the field is non-empty.
                        CommConfig.NOW_TS = configInfo.getNowTs();
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", "after--nowTs:" + CommConfig.NOW_TS);
                        }
                    }

                    // The flag writes below need a non-null application instance, so this check
                    // guards them. For example, current "1.2.0" with latest "1.3.0" sets the
                    // update flag. A latest value of "1.2.0" clears it and removes the stored apk.
                    if (configInfo.getLatestAppVer() != null && JxlyApplication.instance != null) {
                        if(CommConfig.DEBUG) {
                            Log.d("AppInfoHelper", configInfo.getLatestAppVer());
                        }
                        String currVersion = JxlyApplication.getAppVersion();
                        Version currentVersion = new Version(currVersion);
                        String newestVer = configInfo.getLatestAppVer();
                        Version latestVersion = new Version(newestVer);
                        if (latestVersion.compareTo(currentVersion) > 0) {
                            AppConfig.setFlag(JxlyApplication.instance, AppConfig.UPDATE_AVAILABLE_KEY, true);
                        } else {
                            // delete apk file
                            String apkFile = CommConfig.getApkPath();
                            File apk = new File(apkFile);
                            // File.delete returns false without throwing when no file is there,
                            // and that result is not checked.
                            apk.delete();
                            AppConfig.setFlag(JxlyApplication.instance, AppConfig.UPDATE_AVAILABLE_KEY, false);
                        }
                    }

                    // Only the exact string "1" enables the flag; null or any other value writes
                    // false, so each reply rewrites the flag.
                    if ("1".equals(configInfo.getSigninEnable())) {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.SIGNIN_ENABLE_KEY, true);
                    } else {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.SIGNIN_ENABLE_KEY, false);
                    }

                    if ("1".equals(configInfo.getChallengeEnable())) {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.CHALLENGE_ENABLE_KEY, true);
                    } else {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.CHALLENGE_ENABLE_KEY, false);
                    }

                    // Lottery and activity need the info object present and isShow equal to "1"; a
                    // missing object writes false.
                    if (configInfo.getLotteryInfo() != null && "1".equals(configInfo.getLotteryInfo().getIsShow())) {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.LOTTERY_SHOW_KEY, true);
                    } else {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.LOTTERY_SHOW_KEY, false);
                    }

                    if (configInfo.getActivityInfo() != null && "1".equals(configInfo.getActivityInfo().getIsShow())) {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.ACTIVITY_SHOW_KEY, true);
                    } else {
                        AppConfig.setFlag(JxlyApplication.instance, AppConfig.ACTIVITY_SHOW_KEY, false);
                    }

                    // Both values are stored as received, with no null or empty check, unlike the
                    // URL fields above.
                    FeatureSwitch.putString(JxlyApplication.instance, "hideStore", configInfo.getHideStore());
                    AppConfig.save(JxlyApplication.instance, AppConfig.APP_SWITCH_KEY, configInfo.getAppSwitch());

                }
            }
        }
    }
}
