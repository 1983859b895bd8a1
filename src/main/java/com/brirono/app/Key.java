package com.brirono.app;

/**
 * What a TypeFilter can match besides a class. No member of it is read.
 */
public interface Key {
}
