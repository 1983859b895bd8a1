package com.brirono.app;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Parcel helpers for the records' maps (a null map travels as size -1), the application context,
 * and a file lock shared between processes.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * The application context, or the given one when it has none.
     */
    public static Context getAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static void writeStringMap(Parcel out, Map<String, String> map) {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
    }

    public static Map<String, String> readStringMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            map.put(key, in.readString());
        }
        return map;
    }

    public static void writeHeaderMap(Parcel out, Map<String, HeaderValue> map) {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<String, HeaderValue> e : map.entrySet()) {
            out.writeString(e.getKey());
            out.writeParcelable(e.getValue(), 0);
        }
    }

    public static Map<String, HeaderValue> readHeaderMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, HeaderValue> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            map.put(key, (HeaderValue) in.readParcelable(HeaderValue.class.getClassLoader()));
        }
        return map;
    }

    /**
     * Takes the named lock file in the app's files folder. A lock older than timeoutMillis is taken
     * as left behind by a dead process and replaced. False when another holder has it.
     */
    public static synchronized boolean tryLock(Context context, String name, long timeoutMillis) {
        File lock = new File(context.getFilesDir(), name + ".lock");
        try {
            if (lock.exists()) {
                if (System.currentTimeMillis() - lock.lastModified() < timeoutMillis) {
                    return false;
                }
                lock.delete();
            }
            File parent = lock.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return lock.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void unlock(Context context, String name) {
        new File(context.getFilesDir(), name + ".lock").delete();
    }
}
