/*
 * Holds app-wide constants and mutable settings. The storage paths and share URL are computed
 * once, when the class initializes, from JxlyApplication.instance and its string resources. That
 * instance has to be set before CommConfig is first touched, or the static initializers fail.
 */
package com.brirono.app.entity;

import com.brirono.app.JxlyApplication;
import com.brirono.app.Constants;
import com.brirono.app.StorageUtil;
import com.sakuragamer.jxly.R;

public class CommConfig {
    public static final boolean DEBUG = Constants.ENABLED;
    public static final boolean BLOCK_CANARY_OPEN = false;
    public static final boolean LEAK_CANARY_OPEN = false;

    public static final String SDCARD_PATH = getDir();
    /**
     * This must stay after SDCARD_PATH. Static fields initialize in declaration order, and
     * buildAppFolderPath reads SDCARD_PATH, which would still be null and give "null/..." if this
     * line moved above it.
     */
    public static final String SDCARDDIR_PATH = buildAppFolderPath();
    public static final String FOLDER_CUT_STR = "2341";

    public static String APP_SHARE_URL = loadShareUrl();
    public static String sTermsUrl = "";
    public static String sPrivacyUrl = "";
    public static boolean qqPay = false;
    public static String sAppHelpUrl = "";
    public static String sAppMarketingUrl = defaultAppMarketingUrl();
    public static String NOW_TS = defaultNowTs();

    private static String loadShareUrl() {
        return JxlyApplication.instance.getString(R.string.setting_share_url);
    }

    private static String buildAppFolderPath() {
        return SDCARD_PATH + "/" + JxlyApplication.instance.getString(R.string.setting_app_folder);
    }

    private static String defaultAppMarketingUrl() {
        return "";
    }

    private static String defaultNowTs() {
        return "";
    }

    public static String getDir() {
        return StorageUtil.getStorageDir(JxlyApplication.instance);
    }

    /**
     * Built on each call from the fixed SDCARD_PATH plus a resource name.
     */
    public static String getApkPath() {
        return SDCARD_PATH + "/" + JxlyApplication.instance.getString(R.string.setting_update_apk_name);
    }

    public static String getInternalPath() {
        return JxlyApplication.instance.getFilesDir().getAbsolutePath();
    }
}
