package com.brirono.app;

/**
 * An upload that failed on the client side: no connection, a timeout, or a file that could not
 * be read.
 */
public class ClientError extends Exception {

    public ClientError(String message) {
        super(message);
    }

    public ClientError(String message, Throwable cause) {
        super(message, cause);
    }
}
