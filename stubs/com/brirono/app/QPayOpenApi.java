package com.brirono.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ wallet SDK's IOpenApi. There is no QQ on this device, so it is never
 * installed, supports no API and opens no payment; a callback intent (only a test sends one)
 * is read into a QPayResponse from its extras "retCode", "retMsg" and "payChannelType".
 */
public class QPayOpenApi {
    public static final String EXTRA_RESULT_CODE = "retCode";
    public static final String EXTRA_RESULT_MSG = "retMsg";
    public static final String EXTRA_PAY_CHANNEL = "payChannelType";

    private final Context context;
    private final String appId;

    QPayOpenApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean isQqInstalled() {
        return false;
    }

    public boolean isSupportApi(String api) {
        return isQqInstalled();
    }

    /**
     * Would open QQ's payment page; without QQ nothing can take the request.
     */
    public boolean execApi(QPayRequest request) {
        return isQqInstalled() && request.checkParams();
    }

    /**
     * Returns false for an intent that carries no QQ wallet answer.
     */
    public boolean handleIntent(Intent intent, QPayResponseListener listener) {
        if (intent == null || listener == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_RESULT_CODE)) {
            return false;
        }
        QPayResponse response = new QPayResponse();
        response.resultCode = extras.getInt(EXTRA_RESULT_CODE, -9999999);
        response.resultMsg = extras.getString(EXTRA_RESULT_MSG, "");
        response.payChannelType = extras.getInt(EXTRA_PAY_CHANNEL, 0);
        listener.onResponse(response);
        return true;
    }
}
