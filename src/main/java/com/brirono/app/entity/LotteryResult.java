package com.brirono.app.entity;

/**
 * Answer of du/getLottery.php as read by the home screen.
 */
public class LotteryResult {
    private String code;
    private String msg;
    private LotteryInfo data;

    public String getCode() {
        return code;
    }

    public LotteryInfo getData() {
        return data;
    }
}
