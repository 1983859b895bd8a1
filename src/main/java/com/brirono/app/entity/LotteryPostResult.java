/*
 * Wraps the outcome of one draw in the usual code, msg and data envelope. data holds the prizes
 * won and the draws left.
 */
package com.brirono.app.entity;

/**
 * Answer of du/lottery.php; code "1" is an error.
 */
public class LotteryPostResult {
    private String code;
    private String msg;
    private LotteryPostInfo data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LotteryPostInfo getData() {
        return data;
    }
}
