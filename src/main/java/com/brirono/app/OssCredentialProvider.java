package com.brirono.app;

/**
 * Signs an upload's string-to-sign; the answer goes into the request's Authorization header.
 */
public interface OssCredentialProvider {

    String sign(String content);
}
