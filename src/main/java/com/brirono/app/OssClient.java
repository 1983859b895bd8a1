/*
 * Uploads one object per call with a signed HTTP PUT. putObject reads the body once through
 * readBody, then loops over put. put builds the URL from storeUrl, bucket and key, signs a string
 * made of the content type, the httpDate timestamp and the resource, and sends the bytes. Only
 * IOExceptions are retried; a non-2xx status leaves as ServiceException.
 */
package com.brirono.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Puts objects into the upload store with signed HTTP PUTs. The store's address is the
 * placeholder storeUrl (like ApiClient.baseUrl, routed by HttpClient.resolveUrl); the region
 * endpoint is sent with each request. Calls block: run them off the main thread.
 */
public class OssClient implements OssService {

    /** The upload store's placeholder address; objects live at storeUrl + bucket + "/" + key. */
    public static String storeUrl = "https://oss.example/oss/";

    /**
     * The endpoint is sent only as the x-oss-endpoint header and takes no part in the URL or the
     * signature.
     */
    private final String endpoint;
    /**
     * This may be null, in which case requests go out without an Authorization header.
     */
    private final OssCredentialProvider credentialProvider;
    private final OssClientConfig config;

    public OssClient(Context context, String endpoint, OssCredentialProvider credentialProvider, OssClientConfig config) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.config = config == null ? new OssClientConfig() : config;
    }

    /**
     * Tries once plus config.getMaxRetries() more times on client errors; a store error is final.
     */
    @Override
    public UploadResult putObject(UploadRequest request) throws ClientError, ServiceException {
        // The body is read before the loop, so every attempt sends the same bytes and a missing
        // file fails at once without retries.
        byte[] body = readBody(request);
        ClientError last = null;
        // With getMaxRetries() of 2, attempts 0, 1 and 2 run, so there are at most three tries.
        for (int attempt = 0; attempt <= config.getMaxRetries(); attempt++) {
            try {
                return put(request, body);
            } catch (IOException e) {
                last = new ClientError("upload failed: " + e.getMessage(), e);
            }
        }
        throw last;
    }

    private UploadResult put(UploadRequest request, byte[] body) throws IOException, ServiceException {
        // One timestamp feeds both the Date header and the signed string, so the two agree.
        String date = httpDate();
        String resource = "/" + request.getBucketName() + "/" + request.getObjectKey();
        // Aliyun's string-to-sign: verb, Content-MD5 (empty), Content-Type, Date, resource.
        String toSign = "PUT\n\n" + request.getContentType() + "\n" + date + "\n" + resource;
        URL url = new URL(HttpClient.resolveUrl(storeUrl + request.getBucketName() + "/" + request.getObjectKey()));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(config.getConnectionTimeout());
            conn.setReadTimeout(config.getSocketTimeout());
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Fixed-length mode sends Content-Length up front and streams the body without the
            // connection buffering it again.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", request.getContentType());
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("x-oss-endpoint", endpoint);
            if (credentialProvider != null) {
                conn.setRequestProperty("Authorization", credentialProvider.sign(toSign));
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ServiceException(code, "upload store answered " + code);
            }
            // ETag is whatever header the store returned, and it is null when the header is
            // absent.
            return new UploadResult(code, conn.getHeaderField("ETag"));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readBody(UploadRequest request) throws ClientError {
        // In-memory data takes precedence over a file path when both are set.
        if (request.getUploadData() != null) {
            return request.getUploadData();
        }
        String path = request.getUploadFilePath();
        if (path == null || !new File(path).isFile()) {
            throw new ClientError("no file to upload: " + path);
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ClientError("cannot read " + path, e);
        }
    }

    private static String httpDate() {
        // A new formatter is made each call, since SimpleDateFormat is not thread-safe. Locale.US
        // keeps the day and month names in English for the HTTP date.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
