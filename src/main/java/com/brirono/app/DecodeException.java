package com.brirono.app;

/**
 * Jce data that can't be decoded: a required tag missing, a type that doesn't match, or a
 * truncated buffer.
 */
public class DecodeException extends RuntimeException {

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(Throwable cause) {
        super(cause);
    }
}
