package com.brirono.app;

/**
 * The callbacks of one request, run through HttpClientManager: onBefore on the calling thread,
 * then on the main thread either onResponse with the parsed answer or onError, and onAfter last.
 * parseResponse runs on the network thread.
 */
public abstract class ResultCallback<T> {

    /** Stands in for a missing callback; drops every outcome. */
    public static final ResultCallback CALLBACK_DEFAULT = new ResultCallback() {
        @Override
        public Object parseResponse(Response response, int id) {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };

    public void onBefore(HttpRequest request, int id) {
    }

    public void onAfter(int id) {
    }

    /** Download progress: progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Only a 2xx answer is parsed; any other becomes onError. */
    public boolean validateResponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
