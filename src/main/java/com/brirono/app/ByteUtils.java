/*
 * Static helpers: equality tests for ints, longs, booleans and objects, and a copy of the bytes
 * written so far into a ByteBuffer.
 */
package com.brirono.app;

import java.nio.ByteBuffer;

public final class ByteUtils {
    static {
        byte[] hexDigit = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
        byte[] charHigh = new byte[256];
        byte[] charLow = new byte[256];

        for (int i = 0; i < 256; ++i) {
            charHigh[i] = hexDigit[i >>> 4];
            charLow[i] = hexDigit[i & 15];
        }

    }
    public static boolean equalsInt(int first, int second){
        return first == second;
    }

    public static boolean equalsObject(Object first, Object second) {
        // Throws NullPointerException when first is null; second may be null.
        return first.equals(second);
    }

    public static boolean equalsBool(boolean first, boolean second) {
        return first == second;
    }

    public static boolean equalsLong(long first, long second) {
        return first  == second;
    }

    public static byte[] toByteArray(ByteBuffer buffer) {
        // Copies indices 0 to position-1, so after five puts the result has five bytes; array()
        // requires an array-backed, writable buffer.
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }
}
