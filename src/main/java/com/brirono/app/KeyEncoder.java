package com.brirono.app;

/**
 * Turns key bytes into text: lower-case hex, two digits a byte.
 */
final class KeyEncoder {

    private KeyEncoder() {
    }

    static String encode(byte[] data) {
        return Md5Utils.toHex(data);
    }
}
