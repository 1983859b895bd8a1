package com.brirono.app;

/**
 * Thrown by {@link JsonParser} when a text is not JSON or does not fit the type asked for.
 */
public class JsonParseException extends RuntimeException {

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
