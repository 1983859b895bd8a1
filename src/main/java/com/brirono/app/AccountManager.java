package com.brirono.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-install user settings and "needs refresh" marks, kept in preferences.
 *
 * The music and watermark switches are the two toggles of the settings screens; both start on.
 * needRefreshDress marks the cached dress catalogue stale (after a sign-in, an unlock, a purchase
 * or a prize) so the editor fetches it again; needRefreshHome marks the home screen's data stale
 * in the same way and is cleared once the home screen has loaded fresh data.
 */
public class AccountManager {

    private static final String PREFS_NAME = "account_settings";
    private static final String KEY_MUSIC = "musicEnabled";
    private static final String KEY_WATERMARK = "watermarkEnabled";
    private static final String KEY_REFRESH_DRESS = "needRefreshDress";
    private static final String KEY_REFRESH_HOME = "needRefreshHome";
    private static final String KEY_PACKAGE_IDS = "packageIds";
    private static final String KEY_SCREEN_WIDTH = "screenWidth";

    private static AccountManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private AccountManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /** Background music and click sounds. */
    public boolean isMusicEnabled() {
        return prefs.getBoolean(KEY_MUSIC, true);
    }

    public void setMusicEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_MUSIC, enabled).apply();
    }

    /** Whether saved and shared pictures carry the watermark. */
    public boolean isWatermarkEnabled() {
        return prefs.getBoolean(KEY_WATERMARK, true);
    }

    public void setWatermarkEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_WATERMARK, enabled).apply();
    }

    public boolean needRefreshDress() {
        return prefs.getBoolean(KEY_REFRESH_DRESS, false);
    }

    public void setNeedRefreshDress(boolean refresh) {
        prefs.edit().putBoolean(KEY_REFRESH_DRESS, refresh).apply();
    }

    public void setNeedRefreshHome(boolean refresh) {
        prefs.edit().putBoolean(KEY_REFRESH_HOME, refresh).apply();
    }

    /**
     * The comma-separated package ids sent with the catalogue requests; "" while none is stored.
     */
    public String getPackageIds() {
        String ids = prefs.getString(KEY_PACKAGE_IDS, "");
        return ids == null ? "" : ids;
    }

    /** The challenge entry is open when the remote config switched it on. */
    public boolean isChallengeOpen() {
        return AppConfig.getFlag(appContext, AppConfig.CHALLENGE_ENABLE_KEY);
    }

    public void setScreenWidth(int width) {
        prefs.edit().putInt(KEY_SCREEN_WIDTH, width).apply();
    }
}
