package com.brirono.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static app settings. The remote config writes its switches through setFlag, HomeActivity saves
 * the update check answer through save, and loadConfig reads everything back into the fields.
 * The remaining fields live in memory only.
 */
public class AppConfig {

    public static final String UPDATE_AVAILABLE_KEY = "updateAvailable";
    public static final String SIGNIN_ENABLE_KEY = "signinEnable";
    public static final String CHALLENGE_ENABLE_KEY = "challengeEnable";
    public static final String LOTTERY_SHOW_KEY = "lotteryShow";
    public static final String ACTIVITY_SHOW_KEY = "activityShow";
    public static final String APP_SWITCH_KEY = "appSwitch";

    /** Preference key under which the last update check answer (raw JSON) is saved. */
    public static String updateCacheKey = "updateJson";

    /** "false" closes the home screen at once; anything else, null included, lets it run. */
    public static String appSwitch;
    public static String appCheck;
    public static boolean checkUpdateOnStart;
    public static boolean signEnabled;
    public static boolean lotteryEnabled;
    public static boolean activityEnabled;
    /** The saved update check answer, "" when none has been saved. */
    public static String updateJson = "";

    public static boolean bindPromptShowing = false;
    public static boolean showTimeLimit = false;
    public static boolean showHomeSaleDress = false;
    public static boolean showEditSaleDress = false;

    private static final String PREFS_NAME = "app_config";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads every stored value into the static fields. Flags never written read false.
     */
    public static void loadConfig(Context context) {
        SharedPreferences sp = prefs(context);
        appSwitch = sp.getString(APP_SWITCH_KEY, null);
        checkUpdateOnStart = sp.getBoolean(UPDATE_AVAILABLE_KEY, false);
        signEnabled = sp.getBoolean(SIGNIN_ENABLE_KEY, false);
        lotteryEnabled = sp.getBoolean(LOTTERY_SHOW_KEY, false);
        activityEnabled = sp.getBoolean(ACTIVITY_SHOW_KEY, false);
        String json = sp.getString(updateCacheKey, "");
        updateJson = json == null ? "" : json;
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
        if (updateCacheKey.equals(key)) {
            updateJson = value == null ? "" : value;
        }
    }

    public static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * One stored flag, read without a full loadConfig (AccountManager reads the challenge switch).
     */
    static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
