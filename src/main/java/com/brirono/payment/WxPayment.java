/*
 * Payment channel that turns a JSON order string into a PayReq for the opensdk API and maps the
 * later pay response, passed in through handleResponse, to a result broadcast. The constructor
 * reads app_id from the WxPay element of Pay.xml, creates the API object and registers the app id
 * with it, so construction throws if the setting is missing or empty.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayment extends BasePayment {
    private String appId;
    private IWXAPI api;

    public WxPayment(Context context) {
        super(context);

        appId = getConfig("app_id");
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    @Override
    public String getPlatformName() {
        return "WxPay";
    }

    @Override
    public void pay(Activity activity, String orderInfo) {
        // An installed app reporting less than this level is sent as code 3 before the order is
        // parsed.
        int supportApi = api.getWXAppSupportAPI();
        // minimum supported API level for payment
        if (supportApi < 570425345) {
            Log.e("WxPay", "WxPay not support pay");
            sendResult(3, "WX not support pay");
            return;
        }

        try {
            JSONObject data = new JSONObject(orderInfo);

            PayReq req = new PayReq();
            // Keys are all lowercase and timestamp is read as a string; any missing key sends code
            // 1 with the order string as message.
            req.appId            = data.getString("appid");
            req.nonceStr        = data.getString("noncestr");
            req.packageValue    = data.getString("package");
            req.partnerId  = data.getString("partnerid");
            req.prepayId   = data.getString("prepayid");
            req.timeStamp  = data.getString("timestamp");
            req.sign           = data.getString("sign");

            Log.d("WxPay", "WxPay sendReq");
            // Nothing is sent here on success; the result comes from onResp once handleResponse is
            // called with the returning intent.
            api.sendReq(req);
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order fail: " + orderInfo, e);
            sendResult(1, orderInfo);
        }
    }

    public void handleResponse(Intent intent) {
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                // 5: pay response type
                if (baseResp.getType() == 5) {
                    if (baseResp.errCode == 0) {
                        Log.d("WxPay", "WxPay success");
                        sendResult(0, "");
                    } else if (baseResp.errCode == -2) {
                        Log.d("WxPay", "WxPay cancel");
                        sendResult(2, "");
                    } else {
                        Log.e("WxPay", "WxPay fail: " + baseResp.errCode);
                        sendResult(1, "");
                    }
                }
            }
        });
    }
}
