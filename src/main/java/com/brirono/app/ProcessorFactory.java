package com.brirono.app;

/**
 * Static factory that maps an integer type code to a Compressor.
 */
public final class ProcessorFactory
{
    // Type 1 and 2 select an implementation; any other type yields null
    public static Compressor create(int type)
    {
        Compressor compressor = null;

        if(type == 1)
        {
            compressor = new ZipCompressor();
        }
        else if(type == 2)
        {
            compressor = new AlternateCompressor();
        }

        return compressor;
    }
}
