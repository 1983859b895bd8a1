package com.brirono.app;

/**
 * A built request, ready to run through HttpClientManager.
 */
public class RequestCall {
    private final HttpRequest request;
    private Call call;

    RequestCall(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public synchronized Call getCall() {
        if (call == null) {
            call = HttpClientManager.getDefault().getOkHttpClient().newCall(request);
        }
        return call;
    }

    /**
     * onBefore runs at once on the calling thread; the rest of the callbacks follow on the main
     * thread. A null callback is allowed.
     */
    public void execute(ResultCallback callback) {
        if (callback != null) {
            callback.onBefore(request, request.getId());
        }
        HttpClientManager.getDefault().execute(this, callback);
    }
}
