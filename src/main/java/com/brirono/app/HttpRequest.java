package com.brirono.app;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as built: method, URL, headers and (for a POST) the body. The id is handed back
 * to every callback of the request.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final RequestBody body;
    private final int id;

    HttpRequest(String method, String url, Map<String, String> headers, RequestBody body, int id) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.body = body;
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public int getId() {
        return id;
    }
}
