package com.brirono.app;

/**
 * Receives the answer as text.
 */
public abstract class StringCallback extends ResultCallback<String> {

    @Override
    public String parseResponse(Response response, int id) {
        return response.body().string();
    }
}
