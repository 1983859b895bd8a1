/*
 * Wraps another request body to report upload progress. Content type and length are forwarded from
 * the delegate, while writeTo sends the delegate's output through a buffer into a counting sink
 * whose every write reports the running byte total and the length to the listener.
 */
package com.brirono.app;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody
{
    protected RequestBody delegate;
    protected ProgressListener listener;
    protected ProgressSink countingSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener)
    {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public ContentType contentType()
    {
        return delegate.contentType();
    }

    @Override
    public long contentLength()
    {
        // Returns -1 instead of propagating when the delegate's length lookup throws an
        // IOException.
        try
        {
            // delegate.a() is not declared to throw IOException, but may
            if (false)
            {
                throw (IOException) null;
            }
            return delegate.contentLength();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void writeTo(DataSink sink)
    {
        // A new counting sink is made per call, so each writeTo (for instance a repeated send)
        // counts from zero.
        countingSink = new ProgressSink(sink);
        DataSink bufferedSink = DataSink.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Pushes any bytes still held in the buffer through the counting sink, so the last
        // progress report reaches the full total.
        bufferedSink.flush();
    }

    protected final class ProgressSink extends ForwardingSink
    {
        private long bytesWritten = 0;

        public ProgressSink (DataSink delegate)
        {
            super(delegate);
        }

        @Override
        public void write(DataBuffer source, long byteCount)
        {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The total is looked up again on every write and is -1 when the delegate's length
            // cannot be read.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.contentLength());
        }
    }

    public interface ProgressListener
    {
        void onProgress(long progress, long total);
    }
}
