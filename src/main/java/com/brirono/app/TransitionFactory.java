package com.brirono.app;

/**
 * Builds the transition for one delivered resource.
 */
public interface TransitionFactory<R> {
    GlideAnimation<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
