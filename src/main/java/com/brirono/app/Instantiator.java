package com.brirono.app;

import java.lang.reflect.Type;

/**
 * Instantiates a new instance of a certain class type.
 */
public interface Instantiator<T> {

    /**
     * Creates a new object of the specified type.
     *
     * @param type The type to instantiate
     * @return the new instance
     */
    public T instantiate(Type type);
}
