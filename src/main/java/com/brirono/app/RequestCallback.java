package com.brirono.app;

/**
 * Completion of an upload started by OssUploadManager.uploadFile. Called on the upload thread.
 * On failure exactly one of clientError and serviceException is set.
 */
public interface RequestCallback {

    void onSuccess(UploadRequest request, UploadResult result);

    void onFailure(UploadRequest request, ClientError clientError, ServiceException serviceException);
}
