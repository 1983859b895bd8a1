/*
 * Computes the MD5 of the first signing certificate of an installed package, as lowercase hex, and
 * compares it with an expected string. A package that cannot be found, or a digest that cannot be
 * made, returns an empty string instead of throwing.
 */
package com.brirono.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignatureVerifier {

    public static boolean verifySignature(Context ctx, String packageName, String signMD5) {

        String sign = getSignatureMd5(ctx, packageName);

        // The comparison is case-sensitive, so the expected value must be given in lowercase hex.
        return sign.equals(signMD5);
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureMd5(Context ctx, String packageName) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature of the package is hashed.
            Signature signature = pi.signatures[0];
            return md5Hex(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    private static String md5Hex(byte[] data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(data);
            return toHex(instance.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length);
        for (byte b : data) {
            String hex = Integer.toHexString(b & 0xFF);
            // Single-digit values are padded with a leading 0, for example 0x0A becomes "0a", so a
            // 16-byte digest always yields 32 characters.
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }

        return builder.toString().toLowerCase(Locale.getDefault());
    }
}
