package com.brirono.app;

/**
 * A value computed on first use.
 */
public interface LazyValue<T> {

    T getValue();
}
