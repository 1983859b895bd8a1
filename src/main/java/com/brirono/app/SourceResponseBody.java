/*
 * Concrete ResponseBody that returns the source, content type and length passed to its constructor
 * unchanged; the companion factories in ResponseBody create it. The length is whatever the caller
 * supplied and is not checked against the source.
 */
package com.brirono.app;

public final class SourceResponseBody extends ResponseBody {
    final long contentLength;
    final ContentType contentType;
    final DataSource source;

    SourceResponseBody(DataSource source, ContentType contentType, long contentLength) {
        this.source = source;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    @Override
    public ContentType contentType() {
        return this.contentType;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public DataSource source() {
        return this.source;
    }
}
