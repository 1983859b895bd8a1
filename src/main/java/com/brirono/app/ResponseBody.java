/*
 * Abstract HTTP response body backed by a DataSource, with helpers to read it as a stream or as
 * text and factories to build one from bytes, a string or a source. string reads the whole source
 * using the charset chosen by IoUtils.readBomAsCharset, given the content type's charset or UTF-8,
 * and closes the source afterwards. Every factory path ends in a SourceResponseBody holding the
 * given source, type and length.
 */
package com.brirono.app;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class ResponseBody implements Closeable {

    public static final ResponseBodyCompanion Companion = new ResponseBodyCompanion(null);

    public abstract ContentType contentType();

    public abstract long contentLength();

    public abstract DataSource source();

    /**
     * Returns the source's stream without closing anything, so the caller owns it.
     */
    public final InputStream byteStream() {
        return source().inputStream();
    }

    public final String string() {
        DataSource source = source();
        String result;
        // On failure the source is closed with the original error passed along, and the same
        // throwable is rethrown; on success it is closed with no error.
        try {
            result = source.readString(IoUtils.readBomAsCharset(source, charset()));
        } catch (Throwable e) {
            try {
                throw e;
            } catch (Throwable rethrown) {
                CloseUtils.closeFinally(source, e);
                throw rethrown;
            }
        }
        CloseUtils.closeFinally(source, null);
        return result;
    }

    private Charset charset() {
        Charset charset;
        ContentType contentType = contentType();
        // Falls back to UTF-8 when there is no content type or the type carries no charset.
        return (contentType == null || (charset = contentType.charset(StandardCharsets.UTF_8)) == null) ? StandardCharsets.UTF_8 : charset;
    }

    @Override
    public void close() {
        IoUtils.closeQuietly((Closeable) source());
    }

    public static final class ResponseBodyCompanion {
        private ResponseBodyCompanion() {
        }

        public ResponseBodyCompanion(ConstructorMarker marker) {
            this();
        }

        /**
         * Mask bit 1 means the caller left out contentType, which then defaults to null.
         */
        public static ResponseBody create$default(ResponseBodyCompanion companion, byte[] bytes, ContentType contentType, int mask, Object unused) {
            if ((mask & 1) != 0) {
                contentType = null;
            }
            return companion.create(bytes, contentType);
        }

        public final ResponseBody create(byte[] bytes, ContentType contentType) {
            NullChecks.checkParameterNotNull(bytes, "$this$toResponseBody");
            // The length comes from the array, so an empty array gives a length of 0.
            return create(new DataBuffer().write(bytes), contentType, bytes.length);
        }

        public final ResponseBody create(DataSource source, ContentType contentType, long contentLength) {
            NullChecks.checkParameterNotNull(source, "$this$asResponseBody");
            return new SourceResponseBody(source, contentType, contentLength);
        }

        public final ResponseBody create(String text, ContentType contentType) {
            Charset resolvedCharset;
            NullChecks.checkParameterNotNull(text, "$this$toResponseBody");
            ContentType finalContentType = contentType;
            Charset charset = StandardCharsets.UTF_8;
            // When the type names no charset, the text is encoded as UTF-8 and the type is
            // re-parsed with "; charset=utf-8" appended so the header matches the bytes. For
            // example, a type whose text is text/plain becomes text/plain; charset=utf-8.
            if (contentType != null) {
                resolvedCharset = ContentType.charset$default(contentType, (Charset) null, 1, (Object) null);
                if (resolvedCharset == null) {
                    charset = StandardCharsets.UTF_8;
                    finalContentType = ContentType.Companion.parse(contentType + "; charset=utf-8");
                } else {
                    charset = resolvedCharset;
                }
            }
            DataBuffer buffer = new DataBuffer().writeString(text, charset);
            // The content length is the encoded byte count, not the string's character count.
            return create(buffer, finalContentType, buffer.size());
        }

        /**
         * Takes the same arguments as create(String, ContentType) in the opposite order and
         * follows the same path.
         */
        public final ResponseBody create(ContentType contentType, String content) {
            NullChecks.checkParameterNotNull(content, "content");
            return create(content, contentType);
        }
    }

    public static final ResponseBody create(ContentType contentType, String content) {
        return Companion.create(contentType, content);
    }
}
