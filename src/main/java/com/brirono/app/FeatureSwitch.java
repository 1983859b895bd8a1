package com.brirono.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value switches kept in the app's preferences: new-item badges, the last sign-in day, the
 * remote "hideStore" flag and the like. A missing boolean reads false, a missing int reads 0 and
 * a missing string reads "" (callers compare the result with equals).
 */
public class FeatureSwitch {

    private static final String PREFS_NAME = "feature_switch";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Never null: a missing or null value reads as "".
     */
    public static String getString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * A null value removes the key, so it reads back as "".
     */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }
}
