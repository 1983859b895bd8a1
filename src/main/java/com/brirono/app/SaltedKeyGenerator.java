/*
 * Concatenates the prefix (skipped when null), number, suffix and a fixed salt, and keeps the
 * eight characters at indices 1 to 8. For example, prefix "ab", number 12 and suffix "cd" give a
 * seed starting "b12cd". It returns the bytes of KeyEncoder.encode applied to that seed.
 */
package com.brirono.app;

public final class SaltedKeyGenerator {
    public SaltedKeyGenerator() {
    }

    public static byte[] generateKey(String prefix, int number, String suffix) {
        StringBuffer buffer = new StringBuffer();
        if(prefix!= null) {
            buffer.append(prefix);
        }
        buffer.append(number);
        buffer.append(suffix);
        buffer.append("SALT_PLACEHOLDER");
        String seed = buffer.toString();
        seed = seed.substring(1, 9);
        return KeyEncoder.encode(seed.getBytes()).getBytes();
    }
}
