package com.brirono.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * After a sign-in, a binding or a payment, the stored app settings are read again so the screens
 * see the switches that came with the new account; the callback then runs on the main thread.
 */
public class ActivityResultDispatcher {

    public interface ActivityResultCallback {
        void onFinished();
    }

    public static void dispatch(Context context, final ActivityResultCallback callback) {
        AppConfig.loadConfig(context);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        });
    }
}
