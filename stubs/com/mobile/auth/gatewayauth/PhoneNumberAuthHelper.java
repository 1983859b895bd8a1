package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK's PhoneNumberAuthHelper (the SDK is not
 * served). One-key sign-in needs the carrier's gateway over a mobile data connection, which is not
 * here: the environment check fails (600007), and so does a token request (600011), so
 * LoginActivity falls back to SMS sign-in. Answers go to the current listener on the main thread.
 */
public class PhoneNumberAuthHelper {
    public static final String CODE_ENV_UNAVAILABLE = "600007";
    public static final String CODE_TOKEN_FAILED = "600011";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String authSdkInfo;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper(Context context) {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context);
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        this.authSdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    /**
     * Checks whether one-key sign-in can run; the answer goes to the listener.
     */
    public void checkEnvAvailable(int type) {
        fail(TokenRet.of(CODE_ENV_UNAVAILABLE, "no mobile network for one-key sign-in"));
    }

    /**
     * Would open the one-key sign-in page and get a token within the timeout.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        fail(TokenRet.of(CODE_TOKEN_FAILED, "one-key sign-in is not available"));
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void fail(final TokenRet ret) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = listener;
                if (l != null) {
                    l.onTokenFailed(ret.toJsonString());
                }
            }
        });
    }
}
