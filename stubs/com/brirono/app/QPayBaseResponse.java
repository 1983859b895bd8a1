package com.brirono.app;

/**
 * Stand-in for the QQ wallet SDK's BaseResponse: the message of any answer from QQ.
 */
public class QPayBaseResponse {
    public String resultMsg;
}
