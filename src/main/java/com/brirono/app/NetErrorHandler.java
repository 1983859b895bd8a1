package com.brirono.app;

import android.content.Context;

import com.sakuragamer.jxly.R;

import java.io.IOException;

/**
 * Tells the user why a server call failed: no network, a network error on the way, or an
 * answer the app could not use.
 */
public class NetErrorHandler {

    public static void handle(Context context, Exception e) {
        if (context == null) {
            return;
        }
        if (JxlyApplication.instance != null && !JxlyApplication.instance.isNetworkAvailable()) {
            ToastUtil.showToast(context, context.getString(R.string.net_check));
        } else if (e instanceof IOException) {
            ToastUtil.showToast(context, context.getString(R.string.net_check_error));
        } else {
            ToastUtil.showToast(context, context.getString(R.string.net_error));
        }
    }
}
