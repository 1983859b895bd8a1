package com.brirono.app;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's uploads of pictures to the store: names new objects and puts files in the background.
 */
public class OssUploadManager {

    public static final String ENDPOINT = "oss-cn-hangzhou.aliyuncs.com";
    public static final String BUCKET = "sakuragamer";
    // Placeholder keys, as in ReleaseActivity; the stand-in store accepts any signature.
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    private static OssUploadManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private OssService service;

    public static synchronized OssUploadManager getInstance() {
        if (instance == null) {
            instance = new OssUploadManager();
        }
        return instance;
    }

    /**
     * A new object key, "jxly/<yyyyMMdd>/<random>.jpg". Keys hold no comma, so a list of them can
     * be joined and split again.
     */
    public String buildObjectKey() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return "jxly/" + day + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    /**
     * Puts the file at path under objectKey; the callback runs on the upload thread.
     */
    public void uploadFile(Context context, final String objectKey, final String path, final RequestCallback callback) {
        final OssService oss = getService(context);
        final UploadRequest request = new UploadRequest(BUCKET, objectKey, path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadResult result = oss.putObject(request);
                    callback.onSuccess(request, result);
                } catch (ClientError e) {
                    callback.onFailure(request, e, null);
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                }
            }
        });
    }

    private synchronized OssService getService(Context context) {
        if (service == null) {
            OssClientConfig conf = new OssClientConfig();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequests(3);
            conf.setMaxRetries(2);
            service = new OssClient(context.getApplicationContext(), ENDPOINT, new OssCredentialProvider() {
                @Override
                public String sign(String content) {
                    return OssSigner.sign(ACCESS_KEY_ID, ACCESS_KEY_SECRET, content);
                }
            }, conf);
        }
        return service;
    }
}
