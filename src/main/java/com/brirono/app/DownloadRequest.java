/*
 * Collects the url, headers and params through chained setters and turns them into a GET
 * RequestCall with no body.
 */
package com.brirono.app;

import java.util.Map;

/**
 * Builds a GET (a page or a file to download); params go into the query string.
 */
public class DownloadRequest {
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadRequest params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            // Appends with & when the url already has a query: "a?x=1" with params gives "a?x=1&"
            // plus the encoded pairs. The url must be set before build.
            fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + PostRequestBuilder.formEncode(params);
        }
        return new RequestCall(new HttpRequest("GET", fullUrl, headers, null, 0));
    }
}
