package com.brirono.app;

/**
 * A server's answer: status code and body. The body must be closed once read.
 */
public final class Response {
    private final int code;
    private final ResponseBody body;

    Response(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }

    /** A 2xx status. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
