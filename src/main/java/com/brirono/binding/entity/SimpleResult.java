package com.brirono.binding.entity;

/**
 * A bare server answer whose code is numeric: 0 means success.
 */
public class SimpleResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
