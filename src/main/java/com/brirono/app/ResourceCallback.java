package com.brirono.app;

public interface ResourceCallback {
    /**
     * Called on completion with the Target involved.
     */
    void onComplete(Target target);
}
