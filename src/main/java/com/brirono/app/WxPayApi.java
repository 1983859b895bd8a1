package com.brirono.app;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The WeChat pay API: registers the app, tells the installed WeChat's API level, sends pay
 * requests and hands WeChat's callback intents to a WxEventHandler. Everything goes to the WeChat
 * open SDK's IWXAPI; without WeChat installed the level is 0, so WxPayment reports it can't pay.
 */
public class WxPayApi {
    private final IWXAPI api;

    WxPayApi(IWXAPI api) {
        this.api = api;
    }

    public boolean registerApp(String appId) {
        return api.registerApp(appId);
    }

    public int getSupportApiLevel() {
        return api.getWXAppSupportAPI();
    }

    public boolean sendRequest(WxPayRequest request) {
        PayReq req = new PayReq();
        req.appId = request.appId;
        req.partnerId = request.partnerId;
        req.prepayId = request.prepayId;
        req.nonceStr = request.nonceStr;
        req.timeStamp = request.timeStamp;
        req.packageValue = request.packageValue;
        req.sign = request.sign;
        return api.sendReq(req);
    }

    public boolean handleIntent(Intent intent, final WxEventHandler handler) {
        return api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                handler.onRequest(new WxBaseRequest(baseReq.getType(), baseReq.transaction));
            }

            @Override
            public void onResp(BaseResp baseResp) {
                handler.onResponse(new WxBaseResponse(baseResp.getType(), baseResp.errCode, baseResp.errStr));
            }
        });
    }
}
