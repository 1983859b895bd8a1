/*
 * Wraps any resource as a no-op transformation: transform hands back the resource it was given and
 * ignores the requested width and height.
 */
package com.brirono.app;

/**
 * The transformation that changes nothing.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every T, because the class keeps no state and never reads or
     * builds a T.
     */
    private static final UnitTransformation<?> TRANSFORMATION = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> get() {
        return (UnitTransformation<T>) TRANSFORMATION;
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
