package com.brirono.app;

import android.text.TextUtils;

/**
 * Stand-in for the QQ wallet SDK's PayApi request: the signed order fields QPayment fills in.
 */
public class QPayRequest {
    public String appId;
    public String bargainorId;
    public String nonce;
    public String extraInfo;
    public String tokenId;
    public String sign;
    public String callbackScheme;
    public String serialNumber;
    public String signType;
    public long timeStamp;

    /**
     * Every field QQ needs to open the payment must be set: app id, merchant id, nonce, token,
     * signature and its type, callback scheme, serial number and a positive time stamp.
     */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(tokenId)
                && !TextUtils.isEmpty(sign)
                && !TextUtils.isEmpty(signType)
                && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(serialNumber)
                && timeStamp > 0;
    }
}
