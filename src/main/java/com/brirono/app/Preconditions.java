/*
 * Argument checks that throw a message-less NullPointerException for a null value or an
 * IllegalArgumentException for a false condition. requireNonNull returns its argument when it
 * passes.
 */
package com.brirono.app;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
