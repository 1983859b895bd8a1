package com.brirono.app;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

/**
 * Bytes held in memory: written at the tail, read (and so removed) from the head.
 */
public final class DataBuffer extends DataSource {
    private byte[] data = new byte[256];
    private int head;
    private int tail;

    public DataBuffer write(byte[] bytes) {
        return write(bytes, 0, bytes.length);
    }

    public DataBuffer write(byte[] bytes, int offset, int count) {
        if (tail + count > data.length) {
            // Compacts first, then grows when the bytes still do not fit.
            int size = tail - head;
            byte[] target = size + count > data.length ? new byte[Math.max(data.length * 2, size + count)] : data;
            System.arraycopy(data, head, target, 0, size);
            data = target;
            head = 0;
            tail = size;
        }
        System.arraycopy(bytes, offset, data, tail, count);
        tail += count;
        return this;
    }

    public DataBuffer writeString(String text, Charset charset) {
        return write(text.getBytes(charset));
    }

    public long size() {
        return tail - head;
    }

    /** Removes up to count bytes from the head into sink; -1 when empty. */
    public int read(byte[] sink, int offset, int count) {
        if (head == tail) {
            return -1;
        }
        int n = Math.min(count, tail - head);
        System.arraycopy(data, head, sink, offset, n);
        head += n;
        return n;
    }

    /** Base64 of the bytes held, which stay in the buffer. */
    public String base64() {
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, head, tail));
    }

    @Override
    protected InputStream openStream() {
        return new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return DataBuffer.this.read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                return DataBuffer.this.read(b, off, len);
            }

            @Override
            public int available() {
                return (int) size();
            }
        };
    }
}
