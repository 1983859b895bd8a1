/*
 * Sinks take bytes out of a DataBuffer. buffer() gathers them and forwards them to another sink in
 * batches, while of() copies them to an OutputStream. Both read the source in chunks of at most
 * 8192 bytes.
 */
package com.brirono.app;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Where bytes are written to, such as a request body's connection. Write failures surface as
 * UncheckedIOException.
 */
public interface DataSink {

    /** Moves byteCount bytes from the head of source into this sink. */
    void write(DataBuffer source, long byteCount);

    void flush();

    void close();

    /** A sink that collects writes and passes them on in chunks, and all at once on flush. */
    static DataSink buffer(final DataSink sink) {
        return new DataSink() {
            private final DataBuffer pending = new DataBuffer();

            @Override
            public void write(DataBuffer source, long byteCount) {
                // A byteCount of 0 makes an empty chunk, and the loop never runs.
                byte[] chunk = new byte[(int) Math.min(byteCount, 8192)];
                long left = byteCount;
                while (left > 0) {
                    int n = source.read(chunk, 0, (int) Math.min(left, chunk.length));
                    // The source ran dry: bytes already moved stay pending, and the exception is
                    // thrown.
                    if (n == -1) {
                        throw new IllegalArgumentException("source has fewer than " + byteCount + " bytes");
                    }
                    pending.write(chunk, 0, n);
                    left -= n;
                }
                // Forwards everything pending once 8192 bytes are held. For example, three writes
                // of 3000 hold 6000 after the second, then send all 9000 at once.
                if (pending.size() >= 8192) {
                    sink.write(pending, pending.size());
                }
            }

            @Override
            public void flush() {
                // The remainder goes out before the wrapped sink is flushed, so nothing stays
                // held.
                if (pending.size() > 0) {
                    sink.write(pending, pending.size());
                }
                sink.flush();
            }

            @Override
            public void close() {
                // Flushing first keeps pending bytes from being lost on close.
                flush();
                sink.close();
            }
        };
    }

    /** A sink writing to a stream. */
    static DataSink of(final OutputStream out) {
        return new DataSink() {
            @Override
            public void write(DataBuffer source, long byteCount) {
                byte[] chunk = new byte[(int) Math.min(byteCount, 8192)];
                long left = byteCount;
                try {
                    while (left > 0) {
                        int n = source.read(chunk, 0, (int) Math.min(left, chunk.length));
                        // Thrown as is, not wrapped, since only IOException is caught. Bytes
                        // already copied stay written to the stream.
                        if (n == -1) {
                            throw new IllegalArgumentException("source has fewer than " + byteCount + " bytes");
                        }
                        out.write(chunk, 0, n);
                        left -= n;
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
