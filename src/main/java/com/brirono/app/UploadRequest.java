/*
 * Holds one upload's bucket, object key and content. Each constructor sets exactly one content
 * source, a file path or a byte array, and leaves the other null.
 */
package com.brirono.app;

/**
 * One object to put into the upload store: bucket, object key, and the bytes, given directly or
 * as a file to read.
 */
public class UploadRequest {

    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private final byte[] uploadData;
    /**
     * No setter or constructor changes this, so every request reports image/jpeg.
     */
    private String contentType = "image/jpeg";

    public UploadRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
        // Null here marks the request as file-based, so a reader checks which of the two getters
        // is non-null to pick the source.
        this.uploadData = null;
    }

    public UploadRequest(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = null;
        this.uploadData = uploadData;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public String getContentType() {
        return contentType;
    }
}
