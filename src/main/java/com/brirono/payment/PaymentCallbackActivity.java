/*
 * Receives payment callback intents, passes each one to a handler, then finishes itself. onCreate
 * and onNewIntent both go through dispatchIntent. It sends intents whose scheme starts with
 * qwallet to a QPayment, and all others, including intents without a scheme, to a WxPayment. Each
 * handler is created on first use and reused while the activity lives.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentCallbackActivity extends Activity {

    private WxPayment genericHandler;
    private QPayment qwalletHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        dispatchIntent(intent);
    }

    private void dispatchIntent(Intent intent) {
        if (intent.getScheme() != null && intent.getScheme().startsWith("qwallet")) {
            handleQWalletIntent(intent);
        } else {
            handleGenericIntent(intent);
        }
    }

    private void handleGenericIntent(Intent intent) {
        if (genericHandler == null) {
            genericHandler = new WxPayment(this);
        }
        genericHandler.handleResponse(intent);
        finish();
    }

    private void handleQWalletIntent(Intent intent) {
        if (qwalletHandler == null) {
            qwalletHandler = new QPayment(this);
        }
        qwalletHandler.handleResponse(intent);
        finish();
    }
}
