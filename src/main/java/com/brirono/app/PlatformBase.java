package com.brirono.app;

/**
 * Common base of the platform classes; DefaultBase takes it as it is.
 */
class PlatformBase {

    PlatformBase() {
    }
}
