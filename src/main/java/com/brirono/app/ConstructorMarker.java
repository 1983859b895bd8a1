package com.brirono.app;

/**
 * Marks the constructors that take default-argument masks; it is always passed as null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
