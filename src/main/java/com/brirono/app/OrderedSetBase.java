package com.brirono.app;

/**
 * Adds nothing to nn; it only gives a package-private subtype.
 */
class OrderedSetBase extends nn {}
