package com.brirono.app;

import java.io.IOException;
import java.util.Map;

public final class HttpUtil {
    private HttpUtil() {
    }

    /**
     * POSTs params as a form and hands the status code and body text, or the failure, to the
     * callback on the main thread. Any status counts as an answer.
     */
    public static void sendRequest(String url, Map<String, String> params, final HttpClient.ResponseCallback callback) {
        HttpClientManager.newPostBuilder().url(url).params(params).build().getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Platform.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final String content;
                try {
                    content = response.body().string();
                } catch (RuntimeException e) {
                    onFailure(call, e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e));
                    return;
                }
                Platform.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response.code(), content);
                    }
                });
            }
        });
    }
}
