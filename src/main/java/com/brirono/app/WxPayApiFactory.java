package com.brirono.app;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Creates the WeChat pay API, handing on to the WeChat open SDK's WXAPIFactory.
 */
public final class WxPayApiFactory {

    private WxPayApiFactory() {
    }

    public static WxPayApi createApi(Context context, String appId) {
        return new WxPayApi(WXAPIFactory.createWXAPI(context, appId));
    }
}
