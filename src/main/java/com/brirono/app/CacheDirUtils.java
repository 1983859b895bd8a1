package com.brirono.app;

import android.content.Context;

import java.io.File;

/**
 * The folder where pictures are written before they are copied to the album, shared or uploaded.
 */
public class CacheDirUtils {

    /**
     * "pictures" under the app's external cache folder (the internal cache when no external
     * storage is mounted). The folder exists on return.
     */
    public static String getCacheDirPath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
