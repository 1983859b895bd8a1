package com.brirono.app;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets the HTTP layer decodes text with.
 */
public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private TextCharsets() {
    }
}
