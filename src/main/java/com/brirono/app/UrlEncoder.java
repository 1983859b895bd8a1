package com.brirono.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes free text (UTF-8) before it goes into a signed request, e.g. feedback content.
 */
public final class UrlEncoder {
    private UrlEncoder() {
    }

    /** The UTF-8 URL encoding of text; "" for null. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
