/*
 * Collects a url, headers and params through chained setters that return the builder. build() then
 * form-encodes the params into a UTF-8 body and wraps it, with the headers, in a POST HttpRequest
 * inside a RequestCall. The setters store the maps as given, so changes made to a map before
 * build() still show up.
 */
package com.brirono.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds a POST whose params are sent as an application/x-www-form-urlencoded body.
 */
public class PostRequestBuilder {
    private static final ContentType FORM = ContentType.Companion.parse("application/x-www-form-urlencoded");

    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;

    public PostRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostRequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        // No params give an empty body rather than no body; e.g. {a=1, b=x y} becomes "a=1&b=x+y",
        // in the map's iteration order.
        byte[] form = params == null ? new byte[0] : formEncode(params).getBytes(StandardCharsets.UTF_8);
        return new RequestCall(new HttpRequest("POST", url, headers, RequestBody.create(FORM, form), 0));
    }

    /** "k1=v1&k2=v2", each key and value URL-encoded as UTF-8; null values are sent as "". */
    static String formEncode(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are left out; e.g. {null=1, a=2} gives "a=2".
                if (entry.getKey() == null) {
                    continue;
                }
                // The separator goes before every pair after the first, so no & leads or trails
                // even when skipped keys come first.
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch cannot be reached.
            throw new AssertionError(e);
        }
        return out.toString();
    }
}
