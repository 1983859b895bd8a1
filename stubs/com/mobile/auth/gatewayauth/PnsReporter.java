package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK's PnsReporter: switches the SDK's logging.
 */
public class PnsReporter {
    private boolean loggerEnabled;

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }
}
