package com.brirono.app;

/**
 * Receives what WeChat sends back through WxPayApi.handleIntent.
 */
public interface WxEventHandler {
    void onRequest(WxBaseRequest request);

    void onResponse(WxBaseResponse response);
}
