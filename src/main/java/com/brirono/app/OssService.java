package com.brirono.app;

/**
 * The upload store: puts an object and answers once it is stored.
 */
public interface OssService {

    UploadResult putObject(UploadRequest request) throws ClientError, ServiceException;
}
