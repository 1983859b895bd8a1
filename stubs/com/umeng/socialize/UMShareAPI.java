package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's UMShareAPI (the Umeng share SDK is not served). No QQ, WeChat or
 * Weibo app is here, so a sign-in (getPlatformInfo) reports that the platform is not available,
 * unless a test has given that platform a profile with setPlatformInfoForTest; shares made through
 * ShareAction report cancel unless a test called setShareSucceedsForTest(true). Listeners hear
 * back on the main thread, as with the SDK.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> testProfiles = new EnumMap<>(SHARE_MEDIA.class);
    private static volatile boolean shareSucceeds;
    // Umeng common's init looks for this declared field; a share SDK without it counts as too old (a version toast).
    private static boolean isZyb;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Fetches the signed-in user's profile of the platform (uid, name, iconurl, ...).
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> profile;
        synchronized (testProfiles) {
            Map<String, String> p = testProfiles.get(platform);
            profile = p == null ? null : new HashMap<>(p);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                } else {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                            new IllegalStateException(platform + " is not installed"));
                }
            }
        });
    }

    /**
     * Forgets the platform's sign-in.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        synchronized (testProfiles) {
            testProfiles.remove(platform);
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
                }
            });
        }
    }

    /**
     * Platform apps answer through the calling activity's result; none answers here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Drops callbacks still waiting to be delivered.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    static boolean shareSucceeds() {
        return shareSucceeds;
    }

    /**
     * Lets a test sign in a platform: getPlatformInfo then completes with this profile.
     */
    public static void setPlatformInfoForTest(SHARE_MEDIA platform, Map<String, String> profile) {
        synchronized (testProfiles) {
            if (profile == null) {
                testProfiles.remove(platform);
            } else {
                testProfiles.put(platform, new HashMap<>(profile));
            }
        }
    }

    /**
     * Lets a test make shares succeed (true) or be cancelled again (false).
     */
    public static void setShareSucceedsForTest(boolean succeeds) {
        shareSucceeds = succeeds;
    }
}
