package com.brirono.app.entity;

/**
 * Common server envelope {code, msg, data}; T is the type of data.
 */
public class ApiResult<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
