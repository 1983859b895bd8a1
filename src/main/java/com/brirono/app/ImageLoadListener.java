package com.brirono.app;

/**
 * Hears how a load ends, before the target does. Returning true means the event was handled and
 * the target is not told.
 */
public interface ImageLoadListener<T, R> {
    boolean onException(Exception e, T model, ImageTarget<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, ImageTarget<R> target, boolean isFromMemoryCache,
                            boolean isFirstResource);
}
