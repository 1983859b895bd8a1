package com.brirono.app;

import android.content.Context;

/**
 * Stand-in for the QQ wallet SDK's OpenApiFactory (the QQ wallet SDK is not served). The API it
 * makes finds no QQ installed, so QPayment reports that it can't pay.
 */
public final class QPayApiFactory {

    private QPayApiFactory() {
    }

    public static QPayOpenApi createApi(Context context, String appId) {
        return new QPayOpenApi(context, appId);
    }
}
