/*
 * Wraps the com.brirono.payment SDK for a single Activity. pay() first makes sure a token exists
 * through BindingPrefs. createOrder then posts a signed order request and, when the reply code is
 * 0, passes the raw response to the SDK together with a platform number. The SDK reports back
 * through paymentListener, which shows toasts for some results, sets RESULT_OK on success and
 * forwards every result to the caller's PaymentCallback. The host Activity must forward
 * onActivityResult, and setCallback must be called before pay for failures and results to reach
 * the caller.
 */
package com.brirono.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brirono.binding.BindingPrefs;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentManager {

    /**
     * The only context held; getContext returns it, and callers cast it back to Activity to start
     * payments and set results.
     */
    private Activity activity;
    private String appId = null;
    private String appSecret = null;
    private com.brirono.payment.PaymentManager paymentSdk;
    private PaymentCallback callback;

    /**
     * onFailure is called when the token check or the order request fails, onComplete after each
     * order response, and onPaymentResult for each result the SDK reports.
     */
    public interface PaymentCallback {

        public void onFailure();
        public void onPaymentResult(int payType, int result, String description);
        public void onComplete();
    }

    private com.brirono.payment.PaymentManager.PaymentCallback paymentListener = new com.brirono.payment.PaymentManager.PaymentCallback() {

        @Override
        public void onPaymentResult(int payType, int result, String description) {

            // Result 3 shows a string resource chosen by pay type (2 or 3), result 0 sets
            // RESULT_OK on a live activity, and result 4 shows the already-purchased message; all
            // other results show nothing.
            if (result == 3) {
                switch (payType) {
                    case 2:
                        Toast.makeText(getContext(), R.string.qpay_invalid, Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(getContext(), R.string.wxpay_invalid, Toast.LENGTH_SHORT).show();
                        break;
                }

            } else if (result == 0) {

                Activity act = (Activity)getContext();
                if (act != null && !act.isFinishing()) {
                    act.setResult(Activity.RESULT_OK);
                }

            } else if (result == 4) {
                Toast.makeText(getContext(), R.string.already_purchased, Toast.LENGTH_SHORT).show();
            }

            // Results are forwarded only while the activity exists and is not finishing.
            if (callback != null && isActivityAlive()) {
                callback.onPaymentResult(payType, result, description);
            }
        }
    };

    public PaymentManager(Activity activity) {
        this.activity = activity;
        init();
    }

    private Context getContext() {
        return activity;
    }

    private void init() {

        String baseHost = ApiClient.baseUrl;
        // appId and appSecret come from string resources; both go into the order signature, and
        // appId is also sent as a parameter.
        appId = getContext().getResources().getString(R.string.app_id);
        appSecret = getContext().getResources().getString(R.string.app_secret);
        paymentSdk = new com.brirono.payment.PaymentManager();

        // The listener is registered once, at construction, so every SDK result for this instance
        // passes through paymentListener.
        paymentSdk.register(getContext(), paymentListener);
    }

    /**
     * Returns whatever the SDK reports; the host activity passes its own onActivityResult
     * arguments straight through.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){

        return paymentSdk.onActivityResult(requestCode, resultCode, data);
    }

    private void createOrder(final int payType, final String productId) {

        if (!isActivityAlive()) {
            return;
        }

        String baseUrl = "https://pay.example/getMutilPay.php";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(getContext()));

        String ts = getTimestamp();

        Map<String, String> hash = new HashMap<String, String>();
        // Common parameters are filled first, so the keys put afterwards replace any of the same
        // name.
        PaymentUtils.fillRequestParams(getContext(), hash);
        hash.put("appId", appId);
        hash.put("ts", ts);
        hash.put("productId", productId);
        hash.put("payType", payType + "");

        hash.put("version", JxlyApplication.getAppVersion());
        hash.put("device", JxlyApplication.getInstance().getUuid());

        // The signature covers appId, productId, payType, version, device uuid, ts and appSecret,
        // concatenated in exactly this order; the secret itself is not sent as a parameter.
        hash.put("sign", SignUtil2.sign(appId + productId + payType + JxlyApplication.getAppVersion() + JxlyApplication.getInstance().getUuid() + ts + appSecret));

        ApiClient.request(baseUrl, headers, hash, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("payment", "payment create order failed: " + e);
                if (callback != null){
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(String response, int id) {

                if (!isActivityAlive()) {
                    return;
                }

                // code starts at 0, so if parsing fails before the code is read, the payment below
                // still starts with the raw response.
                int code = 0;
                try {

                    JSONObject jo = new JSONObject(response);
                    code = jo.getInt("code");
                    String msg = jo.getString("msg");
                    if (code == 1 && msg != null) {
                        Log.e("payment", "createOrder failed: " + msg);
                        Toast.makeText(getContext(), msg + "", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e("payment", "payment failed: " + e);
                }

                // onComplete runs after every response that arrives while the activity is alive,
                // whatever the code, and before the SDK payment starts.
                if (callback != null) {
                    callback.onComplete();
                }

                if (code == 0) {
                    // app pay types 2 and 3 map to SDK platforms 3 and 2
                    switch (payType) {
                        case 1:
                            paymentSdk.startPayment((Activity)getContext(), 1, response);
                            break;
                        case 2:
                            paymentSdk.startPayment((Activity)getContext(), 3, response);
                            break;
                        case 3:
                            paymentSdk.startPayment((Activity)getContext(), 2, response);
                            break;
                    }
                }
            }
        });
    }

    public void pay(final int payType, final String productId) {

        // Only pay types 1, 2 and 3 are handled; any other value returns without a request or a
        // callback.
        switch (payType) {

        case 1:
            BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                @Override
                public void onSuccess() {
                    createOrder(1, productId);
                }

                @Override
                public void onFailure() {

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            break;
        case 2:
            BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                @Override
                public void onSuccess() {
                    createOrder(2, productId);
                }

                @Override
                public void onFailure() {

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            break;

        case 3:
            BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                @Override
                public void onSuccess() {
                    createOrder(3, productId);
                }

                @Override
                public void onFailure() {

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            break;
        }
    }

    /**
     * The activity counts as alive when it is non-null and not finishing.
     */
    private boolean isActivityAlive() {
        return (getContext() != null && !((Activity)getContext()).isFinishing());
    }

    // current time in seconds
    private String getTimestamp() {
        // Dropping the last three digits of the millisecond count truncates to whole seconds, for
        // example "1234567890123" becomes "1234567890".
        String time = System.currentTimeMillis() + "";
        return time.substring(0, time.length() - 3);
    }

    /**
     * Returns this so the callback can be set in the same expression as the constructor call.
     */
    public PaymentManager setCallback(PaymentCallback callback) {
        this.callback = callback;
        return this;
    }
}
