/*
 * Decodes a Jce buffer field by field. Each typed read first calls skipToTag, which peeks heads
 * through a duplicate and skips whole lower-tagged fields, recursing for maps, lists and structs.
 * requireHead then consumes the matching head, and the read method decodes the payload, accepting
 * any narrower number width the writer may have chosen. The buffer position is shared by all
 * reads. A search stops at the first larger tag and consumes the fields it skipped, so a struct's
 * fields must be read in ascending tag order.
 */
package com.brirono.app;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads values in the Jce tagged binary format (see JceStruct). Each read looks for its tag among
 * the fields ahead, skipping unknown ones; a missing field gives the default passed in (or null
 * for objects), or a DecodeException when it is required. Maps, lists and structs are read after
 * a prototype: a map's first entry and a list's first element give the types to decode into.
 */
public class JceInputStream {
    /**
     * Null until wrap is called; until then skipToTag reports every field as missing.
     */
    private ByteBuffer buffer;
    /**
     * Passed to Charset.forName on each string read, so it must match the charset the bytes were
     * written in.
     */
    private String charset = "UTF-8";

    /**
     * One decoded field head: the type comes from the low four bits, and the tag from the high
     * four bits or from the escape byte.
     */
    private static final class Head {
        byte type;
        int tag;
    }

    public JceInputStream() {
    }

    public JceInputStream(byte[] bytes) {
        wrap(bytes);
    }

    public void wrap(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the bytes the head took: 1, or 2 when the high nibble is 15 and the real tag (0–255)
     * follows. For example, F2 14 is type 2, tag 20.
     */
    private static int readHead(Head head, ByteBuffer bb) {
        byte b = bb.get();
        head.type = (byte) (b & 0x0F);
        head.tag = (b & 0xF0) >> 4;
        if (head.tag == 15) {
            head.tag = bb.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    private void readHead(Head head) {
        readHead(head, buffer);
    }

    /**
     * The duplicate shares content but has its own position, so the main buffer stays put; the
     * returned length lets skipToTag step over the head afterwards.
     */
    private int peekHead(Head head) {
        return readHead(head, buffer.duplicate());
    }

    private void skip(int len) {
        buffer.position(buffer.position() + len);
    }

    /**
     * Moves to the head of the field with this tag; false (at the first later field or the
     * struct's end) when there is none.
     */
    private boolean skipToTag(int tag) {
        if (buffer == null) {
            return false;
        }
        try {
            Head head = new Head();
            while (buffer.hasRemaining()) {
                int len = peekHead(head);
                // Fields come in ascending tag order, so a larger tag or the struct end means the
                // wanted field is absent; that head stays unconsumed for the next read.
                if (head.type == JceStruct.STRUCT_END || tag < head.tag) {
                    return false;
                }
                // Returns with the position still on the matching head, for requireHead to
                // consume.
                if (tag == head.tag) {
                    return true;
                }
                // Steps over a lower-tagged field that was not asked for: first its head, then its
                // payload.
                skip(len);
                skipField(head.type);
            }
        } catch (BufferUnderflowException e) {
            // Running out of bytes partway through a field is turned into a DecodeException.
            throw new DecodeException(e);
        }
        return false;
    }

    /**
     * Consumes heads and payloads up to and including the STRUCT_END head; skipField does nothing
     * for that head, and the loop then ends.
     */
    private void skipToStructEnd() {
        Head head = new Head();
        do {
            readHead(head);
            skipField(head.type);
        } while (head.type != JceStruct.STRUCT_END);
    }

    private void skipField(byte type) {
        Head head = new Head();
        switch (type) {
            case JceStruct.BYTE:
                skip(1);
                break;
            case JceStruct.SHORT:
                skip(2);
                break;
            case JceStruct.INT:
            case JceStruct.FLOAT:
                skip(4);
                break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE:
                skip(8);
                break;
            case JceStruct.STRING1:
                // A STRING1 length is one unsigned byte (0–255), hence the mask; a STRING4 length
                // is a four-byte int.
                skip(buffer.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(buffer.getInt());
                break;
            case JceStruct.MAP: {
                // The entry count is itself an int field under tag 0. Each entry is a key field
                // and a value field, hence size * 2 fields.
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    readHead(head);
                    skipField(head.type);
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    readHead(head);
                    skipField(head.type);
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                // A byte array is a BYTE head, then its length as an int field under tag 0, then
                // raw bytes; no other element type is handled.
                readHead(head);
                if (head.type != JceStruct.BYTE) {
                    throw new DecodeException("simple list of type " + head.type);
                }
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceStruct.STRUCT_END:
            // These heads carry no payload.
            case JceStruct.ZERO_TAG:
                break;
            default:
                throw new DecodeException("invalid type " + type);
        }
    }

    /**
     * Returns the consumed head, or null when the field is absent and optional; a required field
     * that is absent throws.
     */
    private Head requireHead(int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw new DecodeException("require field not exist, tag " + tag);
            }
            return null;
        }
        Head head = new Head();
        readHead(head);
        return head;
    }

    private static DecodeException typeMismatch(Head head) {
        return new DecodeException("type mismatch, tag " + head.tag + " type " + head.type);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        // Booleans travel as a byte: 0 is false and any other value is true.
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public boolean readBoolean(int tag, boolean isRequire) {
        return read(false, tag, isRequire);
    }

    public byte read(byte b, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return b;
        }
        switch (head.type) {
            // ZERO_TAG has no payload and stands for 0, which the writer uses for every zero whole
            // number.
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return buffer.get();
            default:
                throw typeMismatch(head);
        }
    }

    public short read(short n, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return n;
        }
        switch (head.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return buffer.get();
            case JceStruct.SHORT:
                return buffer.getShort();
            default:
                throw typeMismatch(head);
        }
    }

    public int read(int n, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return n;
        }
        // Accepts any width up to INT because the writer stores each whole number in the smallest
        // width that holds it: 300 arrives as SHORT, 5 as BYTE and 0 as ZERO_TAG.
        switch (head.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return buffer.get();
            case JceStruct.SHORT:
                return buffer.getShort();
            case JceStruct.INT:
                return buffer.getInt();
            default:
                throw typeMismatch(head);
        }
    }

    public long read(long n, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return n;
        }
        // Narrower payloads widen to long with their sign kept; LONG adds the eight-byte case.
        switch (head.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return buffer.get();
            case JceStruct.SHORT:
                return buffer.getShort();
            case JceStruct.INT:
                return buffer.getInt();
            case JceStruct.LONG:
                return buffer.getLong();
            default:
                throw typeMismatch(head);
        }
    }

    public float read(float n, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return n;
        }
        // Only FLOAT or ZERO_TAG is accepted; an integer head under this tag is a type mismatch.
        switch (head.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.FLOAT:
                return buffer.getFloat();
            default:
                throw typeMismatch(head);
        }
    }

    public double read(double n, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return n;
        }
        switch (head.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            // A double field also accepts a FLOAT payload, widened to double.
            case JceStruct.FLOAT:
                return buffer.getFloat();
            case JceStruct.DOUBLE:
                return buffer.getDouble();
            default:
                throw typeMismatch(head);
        }
    }

    public String readString(int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return null;
        }
        int len;
        switch (head.type) {
            case JceStruct.STRING1:
                len = buffer.get() & 0xFF;
                break;
            case JceStruct.STRING4:
                len = buffer.getInt();
                // The four-byte length must be non-negative and fit in the remaining bytes,
                // checked before the array is allocated.
                if (len < 0 || len > buffer.remaining()) {
                    throw new DecodeException("string too long: " + len);
                }
                break;
            default:
                throw typeMismatch(head);
        }
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        return new String(bytes, Charset.forName(charset));
    }

    public byte[] readBytes(int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return null;
        }
        // Expects the layout JceOutputStream writes for a byte[]: a SIMPLE_LIST head, a BYTE head,
        // the length as an int under tag 0, then raw bytes.
        if (head.type != JceStruct.SIMPLE_LIST) {
            throw typeMismatch(head);
        }
        Head inner = new Head();
        readHead(inner);
        if (inner.type != JceStruct.BYTE) {
            throw typeMismatch(inner);
        }
        int size = read(0, 0, true);
        // The length is checked against the remaining bytes before allocating.
        if (size < 0 || size > buffer.remaining()) {
            throw new DecodeException("byte array too long: " + size);
        }
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Reads a value of the prototype's type: boxed numbers and booleans, strings, byte arrays,
     * maps, lists and structs.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object read(Object proto, int tag, boolean isRequire) {
        if (proto instanceof Byte) {
            // skipToTag is checked first because the primitive read would return its default 0 for
            // a missing optional field; this way the result is null. When the field is required,
            // the primitive read runs and throws if the field is absent.
            return skipToTag(tag) || isRequire ? Byte.valueOf(read((byte) 0, tag, isRequire)) : null;
        } else if (proto instanceof Boolean) {
            return skipToTag(tag) || isRequire ? Boolean.valueOf(read(false, tag, isRequire)) : null;
        } else if (proto instanceof Short) {
            return skipToTag(tag) || isRequire ? Short.valueOf(read((short) 0, tag, isRequire)) : null;
        } else if (proto instanceof Integer) {
            return skipToTag(tag) || isRequire ? Integer.valueOf(read(0, tag, isRequire)) : null;
        } else if (proto instanceof Long) {
            return skipToTag(tag) || isRequire ? Long.valueOf(read(0L, tag, isRequire)) : null;
        } else if (proto instanceof Float) {
            return skipToTag(tag) || isRequire ? Float.valueOf(read(0f, tag, isRequire)) : null;
        } else if (proto instanceof Double) {
            return skipToTag(tag) || isRequire ? Double.valueOf(read(0d, tag, isRequire)) : null;
        } else if (proto instanceof String) {
            // Strings, byte arrays and containers already return null for a missing optional
            // field.
            return readString(tag, isRequire);
        } else if (proto instanceof byte[]) {
            return readBytes(tag, isRequire);
        } else if (proto instanceof Map) {
            return readMap((Map) proto, tag, isRequire);
        } else if (proto instanceof List) {
            return readList((List) proto, tag, isRequire);
        } else if (proto instanceof JceStruct) {
            return readStruct((JceStruct) proto, tag, isRequire);
        }
        // A null prototype also ends up here, since instanceof is false for null.
        throw new DecodeException("read object error: unsupported type "
                + (proto == null ? "null" : proto.getClass().getName()));
    }

    private <K, V> Map<K, V> readMap(Map<K, V> proto, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return null;
        }
        if (head.type != JceStruct.MAP) {
            throw typeMismatch(head);
        }
        // The size is an int field under tag 0, directly after the MAP head.
        int size = read(0, 0, true);
        Map<K, V> map = new HashMap<>();
        // An empty prototype gives no types to decode into, so every entry is skipped and an empty
        // map is returned; the position still ends after the map for the fields that follow.
        if (proto.isEmpty()) {
            for (int i = 0; i < size * 2; i++) {
                Head h = new Head();
                readHead(h);
                skipField(h.type);
            }
            return map;
        }
        // Only the prototype's first entry is used: its key and value are the templates for every
        // entry, with keys under tag 0 and values under tag 1. The result is a HashMap, so entry
        // order is not kept and a duplicate key keeps its last value.
        Map.Entry<K, V> first = proto.entrySet().iterator().next();
        for (int i = 0; i < size; i++) {
            @SuppressWarnings("unchecked")
            K key = (K) read((Object) first.getKey(), 0, true);
            @SuppressWarnings("unchecked")
            V value = (V) read((Object) first.getValue(), 1, true);
            map.put(key, value);
        }
        return map;
    }

    private <T> List<T> readList(List<T> proto, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return null;
        }
        if (head.type != JceStruct.LIST) {
            throw typeMismatch(head);
        }
        int size = read(0, 0, true);
        List<T> list = new ArrayList<>();
        // An empty prototype: every element is skipped and an empty list is returned.
        if (proto.isEmpty()) {
            for (int i = 0; i < size; i++) {
                Head h = new Head();
                readHead(h);
                skipField(h.type);
            }
            return list;
        }
        // Element 0 of the prototype is the template for all elements, each read under tag 0.
        Object elementProto = proto.get(0);
        for (int i = 0; i < size; i++) {
            @SuppressWarnings("unchecked")
            T item = (T) read(elementProto, 0, true);
            list.add(item);
        }
        return list;
    }

    private JceStruct readStruct(JceStruct proto, int tag, boolean isRequire) {
        Head head = requireHead(tag, isRequire);
        if (head == null) {
            return null;
        }
        if (head.type != JceStruct.STRUCT_BEGIN) {
            throw typeMismatch(head);
        }
        JceStruct struct;
        try {
            // Creates a new instance of the prototype's runtime class through its no-argument
            // constructor; if reflection cannot call one, the failure comes out as a
            // DecodeException.
            struct = proto.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new DecodeException(e);
        }
        // readFrom reads the fields it knows. skipToStructEnd then skips any further fields and
        // consumes the STRUCT_END head, leaving the position after the struct.
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }
}
