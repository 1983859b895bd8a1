package com.brirono.app;

/**
 * The store's answer to a put: HTTP status and the stored object's ETag.
 */
public class UploadResult {

    private final int statusCode;
    private final String eTag;

    public UploadResult(int statusCode, String eTag) {
        this.statusCode = statusCode;
        this.eTag = eTag;
    }
}
