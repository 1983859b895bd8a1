package com.brirono.app;

import java.io.IOException;

/**
 * Wraps a request body and reports the running count of written bytes to the listener.
 */
public class ProgressRequestBody extends cs
{
    protected cs delegate;
    protected ProgressListener listener;
    protected ProgressSink countingSink;

    public ProgressRequestBody(cs delegate, ProgressListener listener)
    {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public xr b()
    {
        return delegate.b();
    }

    @Override
    public long a()
    {
        try
        {
            // delegate.a() is not declared to throw IOException, but may
            if (false)
            {
                throw (IOException) null;
            }
            return delegate.a();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void a(lv sink)
    {
        // Each write gets a new counting sink, so counting restarts at zero.
        countingSink = new ProgressSink(sink);
        lv bufferedSink = uv.a(countingSink);
        delegate.a(bufferedSink);
        // The flush pushes buffered bytes through the counting sink, so the listener sees the
        // final total.
        bufferedSink.flush();
    }

    protected final class ProgressSink extends ov
    {
        private long bytesWritten = 0;

        public ProgressSink (ew delegate)
        {
            super(delegate);
        }

        @Override
        public void a(kv source, long byteCount)
        {
            super.a(source, byteCount);
            bytesWritten += byteCount;
            // The total is queried again for every chunk.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.a());
        }
    }

    public interface ProgressListener
    {
        void onProgress(long progress, long total);
    }
}
