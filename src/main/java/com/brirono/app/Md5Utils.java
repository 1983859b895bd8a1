/*
 * Computes MD5 digests and renders them as lower-case hex. getFileMd5 streams the file through
 * newDigest in 8 KB chunks and hands the digest to toHex.
 */
package com.brirono.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    private Md5Utils() {
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = newDigest();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                digest.update(chunk, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return "";
        }
    }

    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must support MD5, so this path is not expected to run.
            throw new AssertionError(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf undoes sign extension. Byte 0xAB (-85) shifts to -6 and masks to
            // 10, giving 'a'; the low nibble 11 gives 'b'.
            out.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return out.toString();
    }
}
