package com.brirono.app;

/**
 * Computes the value of a {@link LazyValue}.
 */
public interface Initializer<T> {

    T invoke();
}
