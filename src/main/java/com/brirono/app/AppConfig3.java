package com.brirono.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

/**
 * What the crash reporter knows about this app and device, attached to every crash record.
 */
public final class AppConfig3 {
    private static AppConfig3 instance;

    public final String deviceId;
    public final String packageName;
    public final String versionName;
    public NativeCrashHandler nativeCrashHandler;

    private AppConfig3(Context context) {
        this.deviceId = DeviceIdTracker.getDeviceId(context, "com.wecut");
        this.packageName = context.getPackageName();
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (Exception e) {
            // unknown version: left empty
        }
        this.versionName = version;
    }

    public static synchronized AppConfig3 getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig3(ParcelUtils.getAppContext(context));
        }
        return instance;
    }

    /**
     * The instance getInstance made; null before that.
     */
    public static synchronized AppConfig3 get() {
        return instance;
    }
}
