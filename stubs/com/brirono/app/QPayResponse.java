package com.brirono.app;

/**
 * Stand-in for the QQ wallet SDK's PayResponse: result code 0 is paid, -1 cancelled by the
 * user; pay channel 1 means the order was paid through WeChat.
 */
public class QPayResponse extends QPayBaseResponse {
    public int resultCode = -9999999;
    public int payChannelType;

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public boolean isPayByWeChat() {
        return payChannelType == 1;
    }
}
