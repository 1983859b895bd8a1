package com.brirono.app;

import java.io.IOException;

/**
 * Decodes data T into a resource Z; null when the data holds no such resource.
 */
public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T source, int width, int height) throws IOException;

    String getId();
}
