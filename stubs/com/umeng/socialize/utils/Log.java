package com.umeng.socialize.utils;

/**
 * Stand-in for Umeng share's Log: debug lines under the SDK's tag.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d("umengsocial", tag + ": " + msg);
    }
}
