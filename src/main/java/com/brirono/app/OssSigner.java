/*
 * Produces the Authorization value for store uploads: OssUploadManager's credential provider calls
 * sign with its key pair and each string-to-sign it is given.
 */
package com.brirono.app;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The upload store's request signature: "OSS " + access key id + ":" + Base64(HMAC-SHA1(secret,
 * string-to-sign)).
 */
public class OssSigner {

    public static String sign(String accessKeyId, String accessKeySecret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on a single line, which a header value needs.
            return "OSS " + accessKeyId + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure while creating or keying the Mac, a null secret included, comes out as
            // an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }
    }
}
