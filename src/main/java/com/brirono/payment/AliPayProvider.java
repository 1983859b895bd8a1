/*
 * Pays an order string through the AliPay SDK's PayTask and reports the outcome through
 * BasePayment.sendResult. pay starts an AsyncTask whose doInBackground runs the blocking payV2
 * call off the main thread. onPostExecute then maps the returned resultStatus to a result code on
 * the main thread.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayProvider extends BasePayment {
    private static final String TAG = "AliPay";

    public AliPayProvider(Context context) {
        super(context);
    }

    @Override
    public String getPlatformName() {
        return "AliPay";
    }

    @Override
    public void pay(final Activity activity, final String orderInfo) {
        new AliPayTask().execute(activity,orderInfo);
    }

    private class AliPayTask extends AsyncTask<Object,Void,Map<String,String>>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Map<String, String> doInBackground(Object... objects) {
            // Parameters arrive as plain Objects in the order pay passes them, activity first and
            // order string second, so the casts depend on that order.
            Activity activity = (Activity)objects[0];
            String orderInfo = (String)objects[1];
            Log.d(TAG, "AliPay payV2");
            PayTask payTask = new PayTask(activity);
            return payTask.payV2(orderInfo, true);
        }

        @Override
        protected void onPostExecute(final Map<String, String> resultMap) {
            // A resultStatus of 9000 sends 0, 6001 sends 2 and 5000 sends 4. Anything else,
            // including a missing status, sends 1 with the raw result; TextUtils.equals accepts
            // null on either side.
            String resultStatus = resultMap.get("resultStatus");
            String result = resultMap.get("result");
            if (TextUtils.equals(resultStatus, "9000")) {
                Log.d(TAG, "AliPay success");
                sendResult(0, result);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                Log.d(TAG, "AliPay cancel");
                sendResult(2, result);
            }else if(TextUtils.equals(resultStatus,"5000")){
                Log.d(TAG, "AliPay duplicated");
                sendResult(4, result);
            } else {
                Log.e(TAG, "AliPay failed: " + result);
                sendResult(1, result);
            }
        }
    }
}
