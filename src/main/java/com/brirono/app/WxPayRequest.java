package com.brirono.app;

/**
 * A WeChat pay order as the server signed it; WxPayApi.sendRequest turns it into the open SDK's
 * PayReq.
 */
public class WxPayRequest extends WxBaseRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
