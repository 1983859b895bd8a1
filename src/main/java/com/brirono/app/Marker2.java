/*
 * Declares an empty interface with no methods or constants.
 */
package com.brirono.app;

public interface Marker2 {}
