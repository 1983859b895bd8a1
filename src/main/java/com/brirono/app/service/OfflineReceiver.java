/*
 * Forwards every received broadcast to one optional callback set by the owner, ignoring the
 * intent's contents; with no callback set, broadcasts are dropped.
 */
package com.brirono.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 下线Receiver
 */
public class OfflineReceiver extends BroadcastReceiver {
    private Callback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onCallback();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public interface Callback {
        void onCallback();
    }
}
