/*
 * Declares a cancellable request that runs synchronously through execute or asynchronously through
 * enqueue with a Callback.
 */
package com.brirono.app;

public interface Call extends Cloneable {

    interface Factory {
    }

    Response execute();

    void enqueue(Callback callback);

    boolean isCanceled();
}
