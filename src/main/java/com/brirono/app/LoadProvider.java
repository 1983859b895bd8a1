/*
 * Chains the types: the loader maps A to T, the decoder T to Z, and the transcoder Z to R.
 */
package com.brirono.app;

public interface LoadProvider<A, T, Z, R> extends ResourceDecoder2<T, Z> {
    ModelLoader<A, T> getModelLoader();

    ResourceTranscoder<Z, R> getTranscoder();
}
