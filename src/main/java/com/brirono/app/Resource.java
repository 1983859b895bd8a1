package com.brirono.app;

/**
 * A loaded resource with its size in bytes. recycle() gives its memory back once nobody uses it.
 */
public interface Resource<Z> {
    Z get();

    int getSize();

    void recycle();
}
