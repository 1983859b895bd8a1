package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Event stats: an event whose post fails is kept in files/eventStat.json and goes out with the
 * next upload of the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStatHelperTest {
    @Rule public ServerRule server = new ServerRule();

    private JSONArray received() throws Exception {
        return new JSONObject(server.get("stub/events")).getJSONArray("data");
    }

    @Test
    public void failedEventIsKeptAndSentLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getFilesDir(), "eventStat.json");

        // the server can't be reached: the post fails and the event goes to the cache
        System.setProperty("jxly.server", "http://127.0.0.1:1/");
        EventStatHelper.reportWithProduct(app, "pro_info_order", "store", "coin_60");
        ServerRule.await(() -> cache.length() > 0);
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("coin_60"));
        assertEquals(0, received().length());

        // reachable again: the cached event is uploaded and the cache emptied
        System.setProperty("jxly.server", server.baseUrl());
        EventStatHelper.uploadCached(app);
        ServerRule.await(() -> {
            try {
                return received().length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject event = received().getJSONObject(0);
        assertEquals("/lolicam/eventStat.php", event.getString("path"));
        JSONObject meta = new JSONArray(event.getJSONObject("params").getString("metaJson")).getJSONObject(0);
        assertEquals("pro_info_order", meta.getString("event"));
        assertEquals("coin_60", meta.getString("sku"));
        ServerRule.await(() -> new String(readQuietly(cache), StandardCharsets.UTF_8).equals("[]"));
    }

    private static byte[] readQuietly(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
