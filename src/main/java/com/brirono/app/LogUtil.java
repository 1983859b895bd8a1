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

    /**
     * Logs a formatted debug line (String.format) when debug logging is on.
     */
    public static void info(String format, Object... args){
        if(enabled){
            logDebug(String.format(format, args));
        }
    }

    /**
     * Logs the throwable's message and tells whether its stack trace may be left out, which is
     * the case while debug logging is off.
     */
    public static boolean isIgnorable(Throwable t){
        logError(String.valueOf(t));
        return !enabled;
    }
}
