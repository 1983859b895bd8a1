/*
 * Predicate pair that tests either a Key or a Class for a match.
 */
package com.brirono.app;

public interface TypeFilter {
    boolean matches(Key key);

    boolean matches(Class<?> clazz);
}
