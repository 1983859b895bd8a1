package com.brirono.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this install, sent as "deviceId". It is made once, from the system's
 * ANDROID_ID when there is one and from a random UUID otherwise, and kept under the given
 * namespace so it survives restarts.
 */
public class DeviceIdTracker {

    private static final String PREFS_NAME = "device_id";

    public static synchronized String getDeviceId(Context context, String namespace) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "id_" + namespace;
        String id = prefs.getString(key, null);
        if (id != null && id.length() > 0) {
            return id;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignore) {
        }
        if (androidId != null && androidId.length() > 0) {
            id = UUID.nameUUIDFromBytes((namespace + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            id = UUID.randomUUID().toString();
        }
        prefs.edit().putString(key, id).apply();
        return id;
    }
}
