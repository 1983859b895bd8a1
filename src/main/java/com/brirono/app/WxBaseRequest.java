package com.brirono.app;

/**
 * A request WeChat sends to the app (the open SDK's BaseReq), or the base of one the app sends.
 */
public class WxBaseRequest {
    public int type;
    public String transaction;

    public WxBaseRequest() {
    }

    WxBaseRequest(int type, String transaction) {
        this.type = type;
        this.transaction = transaction;
    }
}
