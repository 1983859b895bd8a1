/*
 * Entry point of the payment module: startPayment validates its arguments, gets or creates the
 * channel for a platform number and calls its pay method, and the outcome comes back later as a
 * local broadcast that the inner receiver decodes and passes to the registered PaymentCallback.
 * register must run before a result is sent, or that result never reaches the callback; unregister
 * detaches the receiver and releases the cached channels. The host activity forwards
 * onActivityResult here so a channel can claim it.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

public class PaymentManager {
    private PaymentCallback callback;
    private PaymentResultReceiver receiver = new PaymentResultReceiver();
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * One channel per platform number, created on first use and kept for the manager's life.
     */
    private SparseArray<BasePayment> channels;

    public PaymentManager() {
        intentFilter.addAction("app.intent.action.PAYMENT");
        channels = new SparseArray<>();
    }

    // platform: 1 = "", 2 = QPay, 3 = WxPay, 4 = AndroidPay
    public BasePayment getChannel(Activity activity, int platform) {
        // A cached channel is returned even when a different activity is passed; the activity is
        // only used to build a new one.
        BasePayment channel = channels.get(platform);
        if (channel != null) {
            return channel;
        }

        switch (platform){
            case 3:
                channel = new WxPayment(activity);
                break;
            case 2:
                channel = new QPayment(activity);
                break;
            case 1:
                channel = new AliPayProvider(activity);
                break;
            case 4:
                channel = new AndroidPayProvider(activity);
                break;
            default:
                throw new IllegalArgumentException("platform is invalid: " + platform);
        }
        // Only reached if the constructor returned, so a channel whose config lookup threw is not
        // cached and is built again on the next call.
        channels.put(platform, channel);
        return channel;
    }

    public void startPayment(Activity activity, int platform, String orderInfo) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }
        if (platform < 1 || platform > 4) {
            throw new IllegalArgumentException("platform is invalid: " + platform);
        }
        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("orderInfo can not be null or empty");
        }

        BasePayment channel = getChannel(activity, platform);
        // pay returns nothing; QPayment and WxPayment report even early failures, such as a
        // missing app, through sendResult and this class's receiver.
        channel.pay(activity, orderInfo);
    }

    public void register(Context context, PaymentCallback callback) {
        Log.d("Payment", "Payment register receiver.");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        this.callback = callback;
    }

    public void unregister(Context context) {
        Log.d("Payment", "Payment unregister receiver.");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        callback = null;

        // Each channel gets release() but stays in the cache, so a later startPayment reuses those
        // same instances.
        releaseChannels();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        int size = channels.size();
        // SparseArray keeps keys sorted, so channels are asked in platform order starting at 1,
        // and only channels created so far are asked.
        for (int i=0; i<size; i++) {
            int key = channels.keyAt(i);
            BasePayment channel = channels.get(key);
            if (channel != null) {
                if(channel.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void releaseChannels() {
        int size = channels.size();
        for (int i=0; i<size; i++) {
            int key = channels.keyAt(i);
            BasePayment channel = channels.get(key);
            if (channel != null) {
                channel.release();
            }
        }
    }

    private class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"app.intent.action.PAYMENT".equals(intent.getAction())) {
                return;
            }
            // With no callback registered the result is dropped before its extras are checked.
            if (callback == null) {
                return;
            }
            if (!intent.hasExtra("extra_platform")) {
                throw new RuntimeException("Payment result not contains extra_platform");
            }
            if (!intent.hasExtra("extra_result_code")) {
                throw new RuntimeException("Payment result not contains extra_result_code");
            }
            if (!intent.hasExtra("extra_result_msg")) {
                throw new RuntimeException("Payment result not contains extra_result_msg");
            }

            // Maps the name from getPlatformName back to the number getChannel uses, e.g. "WxPay"
            // becomes 3; -1 marks an unknown name.
            int platform = -1;
            String platformStr = intent.getStringExtra("extra_platform");
            if ("AliPay".equals(platformStr)) {
                platform = 1;
            } else if ("QPay".equals(platformStr)) {
                platform = 2;
            } else if ("WxPay".equals(platformStr)) {
                platform = 3;
            } else if ("AndroidPay".equals(platformStr)) {
                platform = 4;
            }
            if (platform == -1) {
                throw new IllegalArgumentException("Payment platform is invalid: " + platformStr);
            }

            // -1 is also the default for a missing or non-int extra, so a channel must not send -1
            // as its code.
            int resultCode = intent.getIntExtra("extra_result_code", -1);
            if (resultCode == -1) {
                throw new IllegalArgumentException("Payment resultCode is invalid: " + resultCode);
            }

            String resultMsg = intent.getStringExtra("extra_result_msg");

            if (callback != null ) {
                Log.d("Pay", "onPaymentResult: " + platform + ", " + resultCode + ", " + resultMsg);
                callback.onPaymentResult(platform, resultCode, resultMsg);

            }
        }
    }

    /**
     * platform is 1 to 4 as in getChannel, and resultCode uses the codes listed above
     * BasePayment.sendResult.
     */
    public interface PaymentCallback {
        void onPaymentResult(int platform, int resultCode, String resultMsg);
    }
}
