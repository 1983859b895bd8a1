package com.brirono.app;

/**
 * Adds nothing to LinkedHashSet; it only gives a package-private subtype.
 */
class OrderedSetBase extends java.util.LinkedHashSet {}
