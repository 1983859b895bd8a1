package com.brirono.app;

import java.nio.charset.StandardCharsets;

/**
 * Request signatures: the lower-case hex MD5 of the string the caller joins (e.g. appId + ts +
 * appSecret).
 */
public final class SignUtil2 {
    private SignUtil2() {
    }

    public static String sign(String text) {
        return Md5Utils.toHex(Md5Utils.newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
