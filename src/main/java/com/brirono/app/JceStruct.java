package com.brirono.app;

/**
 * A struct in the Jce tagged binary format: each field is written and read under its own numeric
 * tag, so fields may be added later and old readers skip what they don't know. The constants are
 * the field types of the format's one-byte head (type in the low four bits, tag in the high four,
 * tags from 15 on in a second byte).
 */
public abstract class JceStruct {
    public static final byte BYTE = 0;
    public static final byte SHORT = 1;
    public static final byte INT = 2;
    public static final byte LONG = 3;
    public static final byte FLOAT = 4;
    public static final byte DOUBLE = 5;
    public static final byte STRING1 = 6;
    public static final byte STRING4 = 7;
    public static final byte MAP = 8;
    public static final byte LIST = 9;
    public static final byte STRUCT_BEGIN = 10;
    public static final byte STRUCT_END = 11;
    public static final byte ZERO_TAG = 12;
    public static final byte SIMPLE_LIST = 13;

    public abstract void writeTo(JceOutputStream output);

    public abstract void readFrom(JceInputStream input);
}
