/*
 * Holds the settings OssUploadManager fills in before it builds its OssClient: connection and
 * socket timeouts in milliseconds, the number of concurrent requests and the retry count. A new
 * instance starts at 15 s timeouts, 5 concurrent requests and 2 retries.
 */
package com.brirono.app;

/**
 * Connection settings of an OssClient.
 */
public class OssClientConfig {

    /**
     * 15 * 1000 ms is 15 seconds; the setters store any value, zero or negative included, without
     * a check.
     */
    private int connectionTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    private int maxConcurrentRequests = 5;
    private int maxRetries = 2;

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequests(int maxConcurrentRequests) {
        this.maxConcurrentRequests = maxConcurrentRequests;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
