package com.brirono.app;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage root for downloaded dress, text and room files.
 */
public class StorageUtil {

    /**
     * The app-specific external files folder, or the internal files folder when no external
     * storage is mounted. The folder exists on return.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
