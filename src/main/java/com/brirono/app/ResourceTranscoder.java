package com.brirono.app;

/**
 * Turns a resource Z into a resource R, e.g. a bitmap into a drawable.
 */
public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> toTranscode);

    String getId();
}
