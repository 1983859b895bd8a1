package com.brirono.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirono.app.WxPayRequest;
import com.brirono.app.WxPayApi;
import com.brirono.app.WxEventHandler;
import com.brirono.app.WxBaseRequest;
import com.brirono.app.WxPayApiFactory;
import com.brirono.app.WxBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayment extends BasePayment {
    private String appId;
    private WxPayApi api;

    public WxPayment(Context context) {
        super(context);

        appId = getConfig("app_id");
        api = WxPayApiFactory.createApi(context, appId);
        api.registerApp(appId);
    }

    @Override
    public String getPlatformName() {
        return "WxPay";
    }

    @Override
    public void pay(Activity activity, String orderInfo) {
        int supportApi = api.getSupportApiLevel();
        // minimum supported API level for payment
        if (supportApi < 570425345) {
            Log.e("WxPay", "WxPay not support pay");
            sendResult(3, "WX not support pay");
            return;
        }

        try {
            JSONObject data = new JSONObject(orderInfo);

            WxPayRequest req = new WxPayRequest();
            req.appId            = data.getString("appid");
            req.nonceStr        = data.getString("noncestr");
            req.packageValue    = data.getString("package");
            req.partnerId  = data.getString("partnerid");
            req.prepayId   = data.getString("prepayid");
            req.timeStamp  = data.getString("timestamp");
            req.sign           = data.getString("sign");

            Log.d("WxPay", "WxPay sendReq");
            api.sendRequest(req);
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order fail: " + orderInfo, e);
            sendResult(1, orderInfo);
        }
    }

    public void handleResponse(Intent intent) {
        api.handleIntent(intent, new WxEventHandler() {
            @Override
            public void onRequest(WxBaseRequest baseReq) {

            }

            @Override
            public void onResponse(WxBaseResponse baseResp) {
                // 5: pay response type
                if (baseResp.getType() == 5) {
                    if (baseResp.errorCode == 0) {
                        Log.d("WxPay", "WxPay success");
                        sendResult(0, "");
                    } else if (baseResp.errorCode == -2) {
                        Log.d("WxPay", "WxPay cancel");
                        sendResult(2, "");
                    } else {
                        Log.e("WxPay", "WxPay fail: " + baseResp.errorCode);
                        sendResult(1, "");
                    }
                }
            }
        });
    }
}
