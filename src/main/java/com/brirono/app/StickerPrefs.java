package com.brirono.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sticker settings kept in the "sticker" preferences file. A pending reset makes the next text
 * sticker clear the canvas first.
 */
public class StickerPrefs {

    private static final String FILE = "sticker";
    private static final String KEY_RESET_PENDING = "reset_pending";

    private static StickerPrefs instance;

    private final SharedPreferences prefs;

    private StickerPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized StickerPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new StickerPrefs(context);
        }
        return instance;
    }

    public boolean isResetPending() {
        return prefs.getBoolean(KEY_RESET_PENDING, false);
    }

    public void clearResetPending() {
        prefs.edit().putBoolean(KEY_RESET_PENDING, false).apply();
    }
}
