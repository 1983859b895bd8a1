/*
 * A single shared Platform posts each runnable to the main looper's queue, so the callback runs
 * later on the main thread, even when posted from the main thread.
 */
package com.brirono.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Delivers callbacks on the Android main thread.
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    private final Executor callbackExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each call makes a new Handler, but all of them feed the same main queue.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Platform get() {
        return PLATFORM;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    public void execute(Runnable runnable) {
        callbackExecutor.execute(runnable);
    }
}
