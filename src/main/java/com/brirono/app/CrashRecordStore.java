/*
 * Keeps crash records both in the shared DataCache and on disk through FileCache, and posts them
 * to a server. addRecord fills in missing fields and writes to both stores. getCrashList reads the
 * cache and deletes expired records as it goes. upload runs doUpload now or on the TaskExecutor;
 * doUpload posts one JSON array and, on a 2xx reply, marks or deletes each sent record. addRecord
 * and getCrashList call loadIfNeeded first, so records saved by an earlier run join the cache
 * before it is used. userId and expireMillis are read from CrashReportManager at each call.
 */
package com.brirono.app;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stores crash records (in memory and on disk), drops those older than
 * CrashReportManager.expireMillis, and uploads them as JSON to AppEnv.uploadUrl. Uploaded records
 * are deleted; with no upload address they stay stored.
 */
public final class CrashRecordStore {
    /**
     * getCrashList leaves out STATE_UPLOADED records, and doUpload skips them unless force is set.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_UPLOADED = 1;

    private final int processFlag;
    private final Context context;
    private final DataCache dataCache;
    private final FileCache fileCache;
    private final AppEnv env;
    private final AppConfig2.ParamsBuilder paramsBuilder;
    private final ExtraData extraData;

    public CrashRecordStore(int processFlag, Context context, DataCache dataCache, FileCache fileCache, AppEnv env,
                            AppConfig2.ParamsBuilder paramsBuilder, ExtraData extraData) {
        this.processFlag = processFlag;
        this.context = context;
        this.dataCache = dataCache;
        this.fileCache = fileCache;
        this.env = env;
        this.paramsBuilder = paramsBuilder;
        this.extraData = extraData;
    }

    /**
     * Completes the record (time, version, device, extras) and stores it.
     */
    public void addRecord(ResourceInfo record) {
        if (record == null) {
            return;
        }
        // A negative time counts as unset, while 0 or any later time is kept. getCrashList never
        // expires a record whose time is negative, so stamping it here lets added records expire.
        if (record.createdTime < 0) {
            record.createdTime = System.currentTimeMillis();
        }
        AppConfig3 app = AppConfig3.get();
        // A version the caller set wins. A null or empty one takes versionName, and stays as it is
        // when AppConfig3.get() returns null.
        if (app != null && (record.version == null || record.version.isEmpty())) {
            record.version = app.versionName;
        }
        if (record.params == null) {
            record.params = new HashMap<>();
        }
        // These puts replace any same-named keys the caller put in params, so the known app and
        // user values win.
        if (app != null) {
            record.params.put("deviceId", app.deviceId);
            record.params.put("package", app.packageName);
        }
        if (CrashReportManager.userId != null) {
            record.params.put("userId", CrashReportManager.userId);
        }
        record.params.put("process", String.valueOf(processFlag));
        if (extraData != null) {
            try {
                Map<String, String> extras = extraData.getExtraData(record);
                if (extras != null) {
                    if (record.metadata == null) {
                        record.metadata = new HashMap<>();
                    }
                    record.metadata.putAll(extras);
                }
            } catch (Throwable t) {
                // the extras are optional; the record is kept without them
            }
        }
        // Disk records are merged in before the new one is put, so the cache holds both and the
        // new record replaces any disk copy with the same uuid.
        loadIfNeeded();
        dataCache.put(record);
        fileCache.save(context, record);
    }

    /**
     * The stored records not yet uploaded and not expired; expired ones are deleted.
     */
    public List<ResourceInfo> getCrashList() {
        loadIfNeeded();
        long now = System.currentTimeMillis();
        List<ResourceInfo> list = new ArrayList<>();
        for (ResourceInfo r : dataCache.list()) {
            // With an expireMillis of 86400000, a record made 25 hours ago is deleted from memory
            // and disk. One made 23 hours ago is returned unless it is uploaded. Removing inside
            // the loop works because list() returns a copy.
            if (r.createdTime >= 0 && now - r.createdTime > CrashReportManager.expireMillis) {
                remove(r);
            } else if (r.state != STATE_UPLOADED) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Uploads the records. timeoutMillis bounds the connection (0: 30 s); async runs it on the
     * TaskExecutor instead of this thread; keepUploaded keeps uploaded records (marked uploaded)
     * instead of deleting them; force sends records already marked uploaded too.
     */
    public void upload(final List<ResourceInfo> records, final long timeoutMillis, boolean async,
                       final boolean keepUploaded, final boolean force) {
        if (records == null || records.isEmpty()) {
            return;
        }
        // When async is set, this returns at once, and the records change state or storage later
        // on the executor's thread.
        if (async) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    doUpload(records, timeoutMillis, keepUploaded, force);
                }
            });
        } else {
            doUpload(records, timeoutMillis, keepUploaded, force);
        }
    }

    private void doUpload(List<ResourceInfo> records, long timeoutMillis, boolean keepUploaded, boolean force) {
        // With no address the records stay as they are, neither marked nor deleted.
        String url = env.uploadUrl;
        if (url == null || url.isEmpty()) {
            return;
        }
        List<ResourceInfo> batch = new ArrayList<>();
        for (ResourceInfo r : records) {
            if (force || r.state != STATE_UPLOADED) {
                batch.add(r);
            }
        }
        if (batch.isEmpty()) {
            return;
        }
        // The value bounds both the connect and the read, so one try can take about twice as long:
        // 5000 gives 5 s each, and 0 or a negative value gives 30000.
        int timeout = (int) (timeoutMillis > 0 ? timeoutMillis : 30000L);
        HttpURLConnection conn = null;
        try {
            AppConfig3 app = AppConfig3.get();
            String deviceId = app != null ? app.deviceId : "";
            String json = toJson(batch).toString();
            byte[] body;
            Map<String, String> headers = null;
            // With a params builder, its headers (made with a new random UUID per upload) and its
            // body replace the plain UTF-8 JSON.
            if (paramsBuilder != null) {
                headers = paramsBuilder.buildParams(processFlag, deviceId, CrashReportManager.userId,
                        UUID.randomUUID().toString());
                body = paramsBuilder.buildBody(1, deviceId, CrashReportManager.userId, json);
            } else {
                body = json.getBytes(StandardCharsets.UTF_8);
            }
            conn = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Only a 2xx status changes the batch. Any other code leaves every record stored for a
            // later try, with nothing logged.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                for (ResourceInfo r : batch) {
                    // A kept record is saved again so its uploaded state survives on disk.
                    if (keepUploaded) {
                        r.state = STATE_UPLOADED;
                        fileCache.save(context, r);
                    } else {
                        remove(r);
                    }
                }
            }
        } catch (Throwable t) {
            // upload failed: the records stay stored for the next try
            LogUtil.logError("crash upload failed: " + t);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Fields go out under other keys: summary as message, note as stack, name as thread. org.json
     * drops a key whose value is null, so unset fields are left out.
     */
    private static JSONArray toJson(List<ResourceInfo> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (ResourceInfo r : records) {
            JSONObject o = new JSONObject();
            o.put("uuid", r.uuid);
            o.put("type", r.type);
            o.put("title", r.title);
            o.put("message", r.summary);
            o.put("stack", r.note);
            o.put("thread", r.name);
            o.put("time", r.createdTime);
            o.put("version", r.version);
            if (r.params != null) {
                o.put("params", new JSONObject(r.params));
            }
            if (r.metadata != null) {
                o.put("extras", new JSONObject(r.metadata));
            }
            array.put(o);
        }
        return array;
    }

    /**
     * Reads the disk only while the cache is not marked loaded.
     */
    private void loadIfNeeded() {
        if (!dataCache.isLoaded()) {
            dataCache.load(fileCache.loadAll(context));
        }
    }

    /**
     * Deleting from both stores keeps the record from coming back on a later load.
     */
    private void remove(ResourceInfo record) {
        dataCache.remove(record);
        fileCache.delete(context, record);
    }
}
