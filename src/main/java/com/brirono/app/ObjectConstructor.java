package com.brirono.app;

/**
 * Makes a new, empty instance of one type for an adapter to fill.
 */
public interface ObjectConstructor<T> {

    T construct();
}
