/*
 * Parses a Content-Type header value into its trimmed full text and an optional charset parameter,
 * and resolves that name to a Charset only when asked, with a fallback. Parsing goes through the
 * Companion singleton, and charset$default lets a caller leave the fallback out.
 */
package com.brirono.app;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A media type such as "text/plain; charset=utf-8".
 */
public final class ContentType {
    public static final ContentTypeCompanion Companion = new ContentTypeCompanion();

    private final String value;
    /**
     * Charset name as written in the header with surrounding quotes removed, or null when there is
     * no charset parameter; it is resolved only in charset().
     */
    private final String charsetName;

    private ContentType(String value, String charsetName) {
        this.value = value;
        this.charsetName = charsetName;
    }

    /** The charset the type names, or defaultValue when it names none (or an unknown one). */
    public Charset charset(Charset defaultValue) {
        if (charsetName == null) {
            return defaultValue;
        }
        try {
            // Charset.forName throws subclasses of IllegalArgumentException for both illegal and
            // unsupported names, so both cases fall back.
            return Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /** charset(defaultValue), where bit 1 of mask means the argument was omitted (null). */
    public static Charset charset$default(ContentType contentType, Charset defaultValue, int mask, Object unused) {
        if ((mask & 1) != 0) {
            defaultValue = null;
        }
        return contentType.charset(defaultValue);
    }

    @Override
    public String toString() {
        return value;
    }

    public static final class ContentTypeCompanion {
        private ContentTypeCompanion() {
        }

        /** Null for a missing or blank value. */
        public ContentType parse(String value) {
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            String charsetName = null;
            String[] parts = value.split(";");
            // Index 0 is the media type itself and is skipped. Parameter names match
            // case-insensitively, and a later charset overrides an earlier one, so "text/html;
            // Charset=\"UTF-8\"" yields UTF-8.
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    charsetName = part.substring("charset=".length()).trim();
                    // The length check keeps a lone quote character from being treated as a quoted
                    // pair.
                    if (charsetName.length() > 1 && charsetName.startsWith("\"") && charsetName.endsWith("\"")) {
                        charsetName = charsetName.substring(1, charsetName.length() - 1);
                    }
                }
            }
            return new ContentType(value.trim(), charsetName);
        }
    }
}
