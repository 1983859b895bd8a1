package com.brirono.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brirono.app.service.DownLoadService;
import com.brirono.binding.TokenCheckTimer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The application: holds the process-wide context, the screen size, the network state and the
 * device and version info that requests send.
 */
public class JxlyApplication extends Application {
    public static JxlyApplication instance;
    public static int screenWidth;
    public static int screenHeight;
    public static NetworkState networkState;
    /** True while the app's own APK download runs; UpdateDialog starts no second one then. */
    public volatile boolean downloading;

    private static final String CHANNEL = "official";
    /** How often the stored token is checked with the server (ms). */
    private static final long TOKEN_CHECK_CYCLE = 30 * 60 * 1000L;
    private final TokenCheckTimer tokenCheckTimer = new TokenCheckTimer();
    private String uuid;
    /** URLs handed to DownLoadService whose download has not finished yet. */
    private final Set<String> downloads = new HashSet<>();
    private BroadcastReceiver downloadReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything reads CommConfig or DressCache: their static initialisers use it.
        instance = this;
        networkState = new NetworkState(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // What nothing else starts: crash reporter, analytics, remote config, the token check.
        CrashReportManager.init(CrashReportManager.processFlag, this, false, null, null, null)
                .startCrashMonitor(new CrashCallback() {
                    @Override
                    public void onCrash(ResourceInfo record) {
                        Log.e("JxlyApplication", "crash recorded");
                    }
                });
        Analytics.initAnalytics(this);
        new AppInfoHelper(this).start();
        tokenCheckTimer.schedule(TOKEN_CHECK_CYCLE);
    }

    public static JxlyApplication getInstance() {
        return instance;
    }

    /** Reads the real screen size from the first activity's window. */
    public void initWithActivity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    public static String getChannel() {
        return CHANNEL;
    }

    /** Makes sure the device id exists before a request is signed with it. */
    public static void ensureInit() {
        instance.getUuid();
    }

    /** A random id made once and kept in the preferences: the device id sent to the server. */
    public synchronized String getUuid() {
        if (uuid == null) {
            SharedPreferences prefs = getSharedPreferences("device", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /** Model and system version, sent with feedback. */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    /**
     * Downloads url (an APK is installed when done) through DownLoadService. False when a download
     * of url started here is still running, so the caller can say so instead.
     */
    public boolean startDownload(String url, String md5, Integer adType, String adId) {
        synchronized (downloads) {
            if (!downloads.add(url)) {
                return false;
            }
        }
        if (downloadReceiver == null) {
            // DownLoadService reports the end of an APK download as "download_action" with
            // download_state "下载完成..."; the finished URL may be fetched again after that.
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("下载完成...".equals(intent.getStringExtra("download_state"))) {
                        synchronized (downloads) {
                            downloads.clear();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("download_action"));
        }
        DownLoadService.startDownload(this, url, md5, false, adType == null ? 3 : adType, adId);
        return true;
    }

    public boolean isNetworkAvailable() {
        return networkState.isConnected();
    }

    public static class NetworkState {
        private final ConnectivityManager manager;

        NetworkState(Context context) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        private NetworkInfo active() {
            return manager == null ? null : manager.getActiveNetworkInfo();
        }

        public boolean isConnected() {
            NetworkInfo info = active();
            return info != null && info.isConnected();
        }

        public boolean isWifi() {
            NetworkInfo info = active();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
