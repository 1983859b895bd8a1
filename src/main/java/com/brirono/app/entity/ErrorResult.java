package com.brirono.app.entity;

/**
 * A bare server answer {code, msg}; code "0" means success.
 */
public class ErrorResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
