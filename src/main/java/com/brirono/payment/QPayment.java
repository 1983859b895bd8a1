/*
 * Payment channel that builds a pay request from a JSON order string and hands it to the QPay open
 * API, then turns the response later passed to handleResponse into a result broadcast. The
 * constructor reads app_id from the QPay element of Pay.xml and creates the API object, so
 * construction throws if that setting is missing or empty. Failures inside pay are reported at
 * once with sendResult; a request that was sent is reported only when handleResponse receives a
 * QPayResponse.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirono.app.QPayOpenApi;
import com.brirono.app.QPayResponseListener;
import com.brirono.app.QPayApiFactory;
import com.brirono.app.QPayBaseResponse;
import com.brirono.app.QPayRequest;
import com.brirono.app.QPayResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QPayment extends BasePayment {
    private String appId;
    private QPayOpenApi api;

    public QPayment(Context context) {
        super(context);
        appId = getConfig("app_id");
        api = QPayApiFactory.createApi(context, appId);
    }

    @Override
    public String getPlatformName() {
        return "QPay";
    }

    @Override
    public void pay(Activity activity, String orderInfo) {
        // A missing app and an unsupported API both report code 3 and stop before the order is
        // parsed.
        if (!api.isQqInstalled()) {
            Log.e("QPay", "QPay not install");
            sendResult(3, "QQ not install");
            return;
        }

        if (!api.isSupportApi("")) {
            Log.e("QPay", "QPay not support pay");
            sendResult(3, "QQ not support pay");
            return;
        }

        try {
            // Any missing key throws JSONException, reported below as code 1 with the whole order
            // string as the message.
            JSONObject data = new JSONObject(orderInfo);

            QPayRequest payApi;
            payApi = new QPayRequest();
            payApi.appId        = data.getString("appId");
            payApi.bargainorId = data.getString("bargainorId");
            payApi.nonce      = data.getString("nonce");
            payApi.extraInfo        = data.getString("");
            payApi.tokenId       = data.getString("tokenId");

            payApi.sign           = data.getString("sign");

            // extra params
            payApi.callbackScheme    = "qwallet" + payApi.appId;
            // The callback scheme is "qwallet" plus the order's appId, e.g. "qwallet123";
            // serialNumber is generated here rather than read from the order, and timeStamp is in
            // seconds.
            payApi.serialNumber = createNonceStr();
            payApi.timeStamp      = System.currentTimeMillis() / 1000;
            payApi.signType     = "HMAC-SHA1";

            // A request rejected by checkParams is reported like a parse failure, code 1 with the
            // raw order string.
            if (payApi.checkParams()) {
                Log.d("QPay", "QPay execApi");
                api.execApi(payApi);
            } else {
                Log.e("QPay", "QPay checkParams failed: " + orderInfo);
                sendResult(1, orderInfo);
            }
        } catch (JSONException e) {
            Log.e("QPay", "QPay parse order failed: " + orderInfo, e);
            sendResult(1, orderInfo);
        }
    }

    /**
     * Takes the intent that carries the QPay response; the outcome leaves only through sendResult
     * inside the listener.
     */
    public void handleResponse(Intent intent) {
        api.handleIntent(intent, new QPayResponseListener() {
            @Override
            public void onResponse(QPayBaseResponse baseResponse) {
                if (baseResponse instanceof QPayResponse) {
                    QPayResponse response = (QPayResponse) baseResponse;
                    String resultMsg = baseResponse.resultMsg;

                    if (response.isSuccess()) {
                        // A success whose isPayByWeChat is true is reported as failure, code 1.
                        if (!response.isPayByWeChat()) {
                            Log.d("QPay", "QPay success");
                            sendResult(0, resultMsg);
                        } else {
                            Log.e("QPay", "QPay success but by WeChat: " + resultMsg);
                            sendResult(1, resultMsg);
                        }
                    } else {
                        // A resultCode of -1 is sent as a cancel, code 2; any other failure is
                        // code 1.
                        if (response.resultCode == -1) {
                            Log.d("QPay", "QPay cancel");
                            sendResult(2, resultMsg);
                        } else {
                            Log.e("QPay", "QPay fail: " + resultMsg);
                            sendResult(1, resultMsg);
                        }
                    }
                }
            }
        });
    }
}
