/*
 * Declares a configuration-style type with getters for a timestamp, key, code, token, target class
 * and four boolean flags, plus a nested builder for parameter maps and body bytes. Every method
 * body runs throw null, so any call raises a NullPointerException and returns nothing.
 */
package com.brirono.app;

import java.util.Map;

public class AppConfig2 {

    public long getTimestamp() {
        throw null;
    }

    public String getKey() {
        throw null;
    }

    public int getCode() {
        throw null;
    }

    public String getToken() {
        throw null;
    }

    public Class<?> getTargetClass() {
        throw null;
    }

    public boolean isEnabled() {
        throw null;
    }

    public boolean isDebug() {
        throw null;
    }

    public boolean isSecure() {
        throw null;
    }

    public boolean isCached() {
        throw null;
    }

    public static class ParamsBuilder {

        public Map<String, String> buildParams(int region, String deviceId, String accountId, String nonce) {
            throw null;
        }

        public byte[] buildBody(int action, String deviceId, String accountId, String body) {
            throw null;
        }
    }

}
