package com.brirono.app;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * A readable stream of bytes, such as a response body. Read failures surface as
 * UncheckedIOException.
 */
public class DataSource implements Closeable {
    private InputStream raw;
    private PushbackInputStream in;

    public DataSource(InputStream raw) {
        this.raw = raw;
    }

    protected DataSource() {
    }

    /** Where the bytes come from; a source without a stream of its own gives one here. */
    protected InputStream openStream() {
        return raw;
    }

    /** The stream with a few bytes of push-back, so a byte order mark can be looked at first. */
    final PushbackInputStream pushbackStream() {
        if (in == null) {
            in = new PushbackInputStream(openStream(), 4);
        }
        return in;
    }

    public InputStream inputStream() {
        return pushbackStream();
    }

    /** Reads everything that is left and decodes it. */
    public String readString(Charset charset) {
        try {
            InputStream stream = pushbackStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        pushbackStream().close();
    }
}
