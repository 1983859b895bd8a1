package com.brirono.app;

/**
 * Only marks the constructor overloads that take a bit mask of the arguments left to their
 * defaults; no instance is ever made, so null is always passed.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
