/*
 * Turns HttpRequest objects into Calls that run on HttpURLConnection, either blocking through
 * execute or on a shared daemon pool through enqueue. Before connecting, the URL goes through
 * resolveUrl, which may redirect ".example" hosts, and then canonicalUrl, which percent-encodes
 * characters a URL can't hold. execute sends the headers and any body, reads the error stream for
 * status 400 or above, and wraps the stream in a Response; an IOException leaves it as
 * UncheckedIOException, and enqueue turns that back into onFailure.
 */
package com.brirono.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes calls over HttpURLConnection. Every connection of the app goes through resolveUrl, which
 * sends the placeholder ".example" hosts to the server named by the system property jxly.server.
 */
public class HttpClient implements Call.Factory {
    /** The system property naming the server that stands for the ".example" hosts, e.g. "http://127.0.0.1:8123/". */
    public static final String SERVER_PROPERTY = "jxly.server";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * The cached pool makes a thread per concurrent call and reuses idle ones; daemon threads do
     * not keep the process alive.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "http-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Call newCall(HttpRequest request) {
        return new ConnectionCall(request);
    }

    /**
     * A URL whose host ends in ".example" goes to the jxly.server server, keeping path and query,
     * when that property is set; any other URL is returned as it is.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // With no URL, or a blank or unset property, the URL is returned unchanged.
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int start = scheme + 3;
        int end = start;
        // The authority runs up to the first '/', '?' or '#', or to the end.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        // User info before '@' and a port after the last ':' are removed before the host is
        // compared.
        host = host.substring(host.lastIndexOf('@') + 1);
        if (host.lastIndexOf(':') >= 0) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        if (!host.toLowerCase(Locale.US).endsWith(".example")) {
            return url;
        }
        String rest = url.substring(end);
        if (rest.indexOf('#') >= 0) {
            rest = rest.substring(0, rest.indexOf('#'));
        }
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        String base = server.trim();
        // Trailing slashes are trimmed so that joining with rest, which starts with '/', leaves a
        // single slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + rest;
    }

    /** Percent-encodes the characters a URL can't carry as they are (spaces, quotes, braces, non-ASCII). */
    static String canonicalUrl(String url) {
        StringBuilder out = new StringBuilder(url.length());
        // Characters are encoded as UTF-8 bytes, so "é" becomes "%C3%A9" and a space becomes
        // "%20".
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // '%' passes through unchanged, so a URL that is already encoded is not encoded twice.
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append('%').append(String.format(Locale.US, "%02X", c));
            }
        }
        return out.toString();
    }

    /**
     * The callback of HttpUtil.sendRequest: the status code and body text, or the failure.
     */
    public interface ResponseCallback {
        void onFailure(IOException e);

        void onResponse(int statusCode, String content);
    }

    /**
     * One request over one HttpURLConnection. A call runs once.
     */
    static final class ConnectionCall implements Call {
        private final HttpRequest request;
        private boolean executed;

        ConnectionCall(HttpRequest request) {
            this.request = request;
        }

        @Override
        public Response execute() {
            // The synchronized check-and-set lets only one caller get past, even when two threads
            // call execute at once.
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already Executed");
                }
                executed = true;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(canonicalUrl(resolveUrl(request.getUrl()))).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setRequestMethod(request.getMethod());
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    // Headers whose name or value is null are skipped.
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                RequestBody body = request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    if (body.contentType() != null) {
                        conn.setRequestProperty("Content-Type", body.contentType().toString());
                    }
                    // With a known length the body is streamed with a fixed length; otherwise
                    // HttpURLConnection chooses how to send it.
                    if (body.contentLength() >= 0) {
                        conn.setFixedLengthStreamingMode(body.contentLength());
                    }
                    DataSink sink = DataSink.buffer(DataSink.of(conn.getOutputStream()));
                    try {
                        body.writeTo(sink);
                    } catch (Throwable t) {
                        try {
                            sink.close();
                        } catch (Throwable closeError) {
                            t.addSuppressed(closeError);
                        }
                        conn.disconnect();
                        throw t;
                    }
                    sink.close();
                }
                int code = conn.getResponseCode();
                // Status 400 or above reads the error stream, which may be null; an empty stream
                // then stands in so the response always has a body.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in == null) {
                    in = new ByteArrayInputStream(new byte[0]);
                }
                ResponseBody responseBody = ResponseBody.Companion.create(new DataSource(in),
                        ContentType.Companion.parse(conn.getContentType()), conn.getContentLengthLong());
                return new Response(code, responseBody);
            } catch (IOException e) {
                // Checked failures leave as UncheckedIOException so that enqueue can hand back the
                // original IOException.
                throw new UncheckedIOException(e);
            }
        }

        /** Runs on the network executor; the callback is called there. */
        @Override
        public void enqueue(final Callback callback) {
            NETWORK.execute(new Runnable() {
                @Override
                public void run() {
                    Response response;
                    try {
                        response = execute();
                    } catch (UncheckedIOException e) {
                        callback.onFailure(ConnectionCall.this, e.getCause());
                        return;
                    } catch (RuntimeException e) {
                        callback.onFailure(ConnectionCall.this, new IOException(e));
                        return;
                    }
                    callback.onResponse(ConnectionCall.this, response);
                }
            });
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }
}
