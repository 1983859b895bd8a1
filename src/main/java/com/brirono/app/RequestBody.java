package com.brirono.app;

/**
 * The body of a POST: its type, its length in bytes (-1 when unknown) and the bytes themselves.
 */
public abstract class RequestBody {

    public abstract ContentType contentType();

    public abstract long contentLength();

    public abstract void writeTo(DataSink sink);

    public static RequestBody create(final ContentType contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public ContentType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(DataSink sink) {
                sink.write(new DataBuffer().write(content), content.length);
            }
        };
    }
}
