package com.brirono.app;

import java.io.IOException;

/**
 * The outcome of Call.enqueue, reported on the network thread.
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}
