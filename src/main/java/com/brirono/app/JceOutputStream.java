/*
 * Encodes values into a growing byte buffer as Jce fields, each a head of type and tag followed by
 * its payload. Whole numbers narrow step by step (long to int to short to byte to ZERO_TAG). The
 * Object overload dispatches on runtime type, so maps, lists and structs recurse into their
 * contents. Fields are appended in call order, so a struct's writeTo must write in ascending tag
 * order for JceInputStream to find every field.
 */
package com.brirono.app;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Writes values in the Jce tagged binary format (see JceStruct). Whole numbers take the smallest
 * width that holds them (0 takes no bytes at all); strings are written in the set charset
 * (UTF-8 unless changed).
 */
public class JceOutputStream {
    /**
     * reserve swaps in a larger copy when space runs short, so a buffer taken from getBuffer
     * before later writes may not hold them.
     */
    private ByteBuffer buffer;
    private String charset = "UTF-8";

    public JceOutputStream() {
        this(128);
    }

    public JceOutputStream(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * The buffer written so far; its position is the written length.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    private void reserve(int len) {
        if (buffer.remaining() < len) {
            // Grows to twice the old capacity plus the need, and at least 128: capacity 128 with 2
            // bytes left and a need of 4 becomes 264. The bytes written so far are copied over.
            int capacity = Math.max((buffer.capacity() + len) * 2, 128);
            ByteBuffer bigger = ByteBuffer.allocate(capacity);
            bigger.put(buffer.array(), 0, buffer.position());
            buffer = bigger;
        }
    }

    public void writeHead(byte type, int tag) {
        // A tag above 255 cannot fit in the single escape byte.
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag is out of range: " + tag);
        }
        reserve(2);
        // Tags 0–14 share one byte with the type: tag 3 with type INT gives 0x32. Tag 20 gives F2
        // then 0x14, with 15 in the high nibble marking the escape.
        if (tag < 15) {
            buffer.put((byte) ((tag << 4) | type));
        } else {
            buffer.put((byte) (0xF0 | type));
            buffer.put((byte) tag);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        // Zero is written as a bare ZERO_TAG head with no payload.
        if (b == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else {
            writeHead(JceStruct.BYTE, tag);
            reserve(1);
            buffer.put(b);
        }
    }

    public void write(short n, int tag) {
        // Values in the narrower range go to the next smaller writer: 300 fails the byte range
        // check and is written as SHORT with two bytes, while 100 goes on to write(byte).
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead(JceStruct.SHORT, tag);
            reserve(2);
            buffer.putShort(n);
        }
    }

    public void write(int n, int tag) {
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead(JceStruct.INT, tag);
            reserve(4);
            buffer.putInt(n);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            reserve(8);
            buffer.putLong(n);
        }
    }

    public void write(float n, int tag) {
        // Floats and doubles always take full width, and zero is not shortened.
        writeHead(JceStruct.FLOAT, tag);
        reserve(4);
        buffer.putFloat(n);
    }

    public void write(double n, int tag) {
        writeHead(JceStruct.DOUBLE, tag);
        reserve(8);
        buffer.putDouble(n);
    }

    public void write(String s, int tag) {
        byte[] bytes = s.getBytes(Charset.forName(charset));
        // The length counts encoded bytes, not chars. Up to 255 fits STRING1, whose length byte is
        // read back unsigned: 200 is stored as (byte) -56 and read as 200.
        if (bytes.length > 255) {
            writeHead(JceStruct.STRING4, tag);
            reserve(4 + bytes.length);
            buffer.putInt(bytes.length);
        } else {
            writeHead(JceStruct.STRING1, tag);
            reserve(1 + bytes.length);
            buffer.put((byte) bytes.length);
        }
        buffer.put(bytes);
    }

    public void write(byte[] bytes, int tag) {
        // Writes the layout readBytes expects: a SIMPLE_LIST head, a BYTE head, the length as an
        // int under tag 0, then raw bytes.
        writeHead(JceStruct.SIMPLE_LIST, tag);
        writeHead(JceStruct.BYTE, 0);
        write(bytes.length, 0);
        reserve(bytes.length);
        buffer.put(bytes);
    }

    /**
     * A map: its size under tag 0, then each key under tag 0 and value under tag 1.
     */
    public <K, V> void write(Map<K, V> map, int tag) {
        writeHead(JceStruct.MAP, tag);
        // A null map is written as an empty one.
        write(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<K, V> e : map.entrySet()) {
                // Entries follow the map's iteration order. Keys and values go through the Object
                // overload, so each may be any supported type, nested maps included.
                write((Object) e.getKey(), 0);
                write((Object) e.getValue(), 1);
            }
        }
    }

    /**
     * A list: its size under tag 0, then each element under tag 0.
     */
    public <T> void write(Collection<T> list, int tag) {
        writeHead(JceStruct.LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (T item : list) {
                write((Object) item, 0);
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        struct.writeTo(this);
        // This end head under tag 0 closes the struct; JceInputStream's skipToStructEnd consumes
        // it.
        writeHead(JceStruct.STRUCT_END, 0);
    }

    /**
     * Writes any value the format holds: boxed numbers and booleans, strings, byte arrays, maps,
     * lists and structs. Sets have no order to keep and are refused.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Map) {
            write((Map) o, tag);
        } else if (o instanceof Set) {
            throw new IllegalArgumentException("can not support Set");
        } else if (o instanceof Collection) {
            write((Collection) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // A null value also ends up here.
            throw new IllegalArgumentException("write object error: unsupported type "
                    + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
