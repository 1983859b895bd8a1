/*
 * Process-wide entry point for HTTP calls that holds one HttpClient and the Platform used to
 * deliver results. execute enqueues a RequestCall's Call. When a response arrives it checks for
 * cancellation, lets the ResultCallback validate and parse the Response, and routes the outcome
 * through sendSuccess or sendFailure. Both methods post to the platform, so onResponse or onError
 * runs first and onAfter follows with the same request id.
 */
package com.brirono.app;

import java.io.IOException;
import java.util.concurrent.Executor;

public class HttpClientManager {

    private HttpClient okHttpClient;
    private Platform platform;
    private static volatile HttpClientManager instance;

    /**
     * A null client is replaced by a new default HttpClient.
     */
    public HttpClientManager(HttpClient okHttpClient) {
        if (okHttpClient == null) {
            this.okHttpClient = new HttpClient();
        } else {
            this.okHttpClient = okHttpClient;
        }
        this.platform = Platform.get();
    }

    /**
     * Uses double-checked locking on the volatile field. The argument only matters on the first
     * call; later calls ignore it and return the existing instance.
     */
    public static HttpClientManager getInstance(HttpClient okHttpClient) {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager(okHttpClient);
                }
            }
        }
        return instance;
    }

    public static HttpClientManager getDefault() {
        return getInstance(null);
    }

    public Executor getCallbackExecutor() {
        return platform.getCallbackExecutor();
    }


    public HttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static DownloadRequest newGetBuilder() {
        return new DownloadRequest();
    }

    public static PostRequestBuilder newPostBuilder() {
        return new PostRequestBuilder();
    }

    public void execute(RequestCall requestCall, ResultCallback callback) {
        // Falls back to the shared default callback so the handlers below never receive null.
        final ResultCallback finalCallback = callback == null ? ResultCallback.CALLBACK_DEFAULT : callback;
        final int id = requestCall.getRequest().getId();
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call that was cancelled after its response arrived is reported as a
                    // failure instead of being parsed.
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled!"), finalCallback, id);
                        return;
                    }
                    if (!finalCallback.validateResponse(response, id)) {
                        sendFailure(call, new IOException("request failed , reponse's code is : " + response.code()), finalCallback, id);
                        return;
                    }
                    Object o = finalCallback.parseResponse(response, id);
                    sendSuccess(o, finalCallback, id);

                } catch (Exception e) {
                    // Exceptions from validation, parsing or sendSuccess are reported as failures
                    // carrying the same id.
                    sendFailure(call, e, finalCallback, id);
                } finally {
                    // The body is closed on every path, including the early returns, so
                    // parseResponse must read everything it needs before it returns.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public void sendFailure(final Call call, final Exception e, final ResultCallback callback, final int id) {
        if (callback == null) return;
        // onAfter runs after onError in the same task, which gives callers one completion hook for
        // both outcomes.
        platform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    public void sendSuccess(final Object object, final ResultCallback callback, final int id) {
        if (callback == null) return;
        platform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }


}
