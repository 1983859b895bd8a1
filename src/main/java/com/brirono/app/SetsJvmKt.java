package com.brirono.app;

import java.util.Collections;
import java.util.Set;

/**
 * The set helpers that SetsKt builds on.
 */
class SetsJvmKt {

    /**
     * A read-only set holding only element.
     */
    public static <T> Set<T> setOf(T element) {
        return Collections.singleton(element);
    }
}
