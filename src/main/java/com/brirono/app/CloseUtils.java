package com.brirono.app;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class CloseUtils {
    private CloseUtils() {
    }

    /**
     * Closes after a block ends. With a cause (the block failed), a failure to close is added to it
     * as suppressed; without one, it is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
