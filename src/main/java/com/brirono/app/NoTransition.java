/*
 * A transition that never animates: transition always returns false. One shared instance and one
 * shared factory serve every type R through unchecked casts, which works because neither holds
 * anything tied to R.
 */
package com.brirono.app;

public class NoTransition<R> implements GlideAnimation<R> {
    private static final NoTransition<?> instance = new NoTransition<>();
    private static final TransitionFactory<?> factory = new NoTransition.NoTransitionFactory<>();

    public NoTransition() {
    }

    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) factory;
    }

    public static <R> GlideAnimation<R> getInstance() {
        return (GlideAnimation<R>) instance;
    }

    @Override
    public boolean transition(R current, GlideAnimation.ViewAdapter adapter) {
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public GlideAnimation<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
            // Ignores both flags, so every call returns the same shared instance.
            return NoTransition.getInstance();
        }
    }
}
