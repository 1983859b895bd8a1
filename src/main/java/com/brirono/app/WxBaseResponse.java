package com.brirono.app;

/**
 * WeChat's answer to a request (the open SDK's BaseResp): its type (5 is pay) and error code
 * (0 success, -2 cancelled by the user).
 */
public class WxBaseResponse {
    public int errorCode;
    public String errorMessage;
    private final int type;

    WxBaseResponse(int type, int errorCode, String errorMessage) {
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getType() {
        return type;
    }
}
