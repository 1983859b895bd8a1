package com.brirono.app;

import android.util.Log;

public class LogUtil {
    /**
     * Private and never set in this class, so logDebug prints nothing while logError always logs.
     */
    private static boolean enabled = false;

    public static void logDebug(String message){
        if(enabled){
            Log.i("ggg","ggg: " + message);
        }
    }
    public static void logError(String message){
        Log.e("ggg","ggg: " + message);
    }
}
