package com.brirono.app;

/**
 * Passes every call on to another sink; subclasses look at the writes on the way.
 */
public abstract class ForwardingSink implements DataSink {
    private final DataSink delegate;

    public ForwardingSink(DataSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void write(DataBuffer source, long byteCount) {
        delegate.write(source, byteCount);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
