package com.brirono.app;

/**
 * Gives the decoder that turns source data T into a resource Z.
 */
public interface ResourceDecoder2<T, Z> {
    ResourceDecoder<T, Z> getSourceDecoder();
}
