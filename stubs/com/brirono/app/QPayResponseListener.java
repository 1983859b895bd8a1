package com.brirono.app;

/**
 * Stand-in for the QQ wallet SDK's IOpenApiListener: receives QQ's answer to a payment.
 */
public interface QPayResponseListener {
    void onResponse(QPayBaseResponse response);
}
