package com.brirono.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Crash reporting: an uncaught exception is recorded on the device, and the upload queued at the
 * next start sends it to the server's du/crashReport.php.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportManagerTest {
    @Rule public ServerRule server = new ServerRule();

    private String crashUploads() throws Exception {
        JSONArray events = new JSONObject(server.get("stub/events")).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("path").endsWith("du/crashReport.php")) {
                out.append(events.getJSONObject(i).getJSONObject("params").getString("records"));
            }
        }
        return out.toString();
    }

    @Test
    public void crashRecordReachesServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashReportManager manager = CrashReportManager.init(0, app, false, null, null, null);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            manager.startCrashMonitor(null);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("dress list was empty"));

            // the next start queues the upload of what is stored
            manager.scheduleCrashUpload(0);
            ServerRule.await(() -> {
                try {
                    return crashUploads().contains("dress list was empty");
                } catch (Exception e) {
                    return false;
                }
            });
            String records = crashUploads();
            assertTrue(records.contains("java.lang.IllegalStateException"));
            assertTrue(records.contains(AppConfig3.get().deviceId));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
