package com.brirono.app;

/**
 * Changes a resource for a target size. The id takes part in the memory-cache key.
 */
public interface Transformation<T> {
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    String getId();
}
