package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK's AuthUIConfig: how the one-key sign-in page
 * looks (privacy box state, screen orientation).
 */
public class AuthUIConfig {
    private final boolean privacyState;
    private final int screenOrientation;

    private AuthUIConfig(Builder builder) {
        this.privacyState = builder.privacyState;
        this.screenOrientation = builder.screenOrientation;
    }

    public static class Builder {
        private boolean privacyState;
        private int screenOrientation = -1;

        public Builder setPrivacyState(boolean checked) {
            this.privacyState = checked;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            this.screenOrientation = orientation;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
