/*
 * Helpers for byte streams: detecting a byte order mark to choose the charset for decoding, and
 * closing a resource while dropping checked close errors.
 */
package com.brirono.app;

import java.io.Closeable;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Consumes a byte order mark at the start of the source and returns the charset it names; with
     * no mark nothing is consumed and the given charset is returned.
     */
    public static Charset readBomAsCharset(DataSource source, Charset defaultCharset) {
        PushbackInputStream in = source.pushbackStream();
        try {
            byte[] head = new byte[3];
            int n = 0;
            // Reads up to three bytes one at a time and stops at end of stream, so a source
            // shorter than a UTF-8 mark leaves n below 3.
            while (n < 3) {
                int b = in.read();
                if (b < 0) break;
                head[n++] = (byte) b;
            }
            if (n == 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
                return StandardCharsets.UTF_8;
            }
            if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
                // Only the two mark bytes stay consumed, and a third byte already read goes back:
                // FE FF 41 returns 41 to the stream.
                in.unread(head, 2, n - 2);
                return StandardCharsets.UTF_16BE;
            }
            if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
                in.unread(head, 2, n - 2);
                return StandardCharsets.UTF_16LE;
            }
            // With no mark, all n bytes go back, so the next read starts at the source's first
            // byte.
            in.unread(head, 0, n);
            return defaultCharset;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}
