package com.brirono.app;

import java.io.IOException;

/**
 * Packs and unpacks a byte array; ProcessorFactory picks the implementation by type code.
 */
public interface Compressor {

    byte[] compress(byte[] data) throws IOException;

    byte[] decompress(byte[] data) throws IOException;
}
