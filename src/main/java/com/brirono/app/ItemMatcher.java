/*
 * Predicate that decides whether a given DelayedTask fits some test.
 */
package com.brirono.app;

public interface ItemMatcher {
    boolean matches(DelayedTask delayedTask);
}
