/*
 * Runs DownLoadService's update download from start to finish. setUp clears FileProvider's static
 * root cache and listens for the service's local download_action broadcasts, collecting each
 * download_state string in states. updateOffer asks the server for the offered APK's url and MD5.
 * download starts the service, runs its queued intent on the test thread and waits until the start
 * state has been broadcast and no notification is left. The two tests then check the outcome:
 * either an install VIEW intent for a content URI plus a file named after the MD5, or no
 * completion, no install and no file.
 */
package com.brirono.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brirono.app.ServerRule;
import com.brirono.app.entity.CommConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The update download: the APK the server names is fetched, checked against its MD5 and handed to
 * the installer through the FileProvider; a wrong MD5 is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    @Rule public ServerRule server = new ServerRule();

    private Application app;
    /**
     * Collects every download_state received. It is only checked with contains, so order and
     * duplicates do not matter.
     */
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and each test has its own storage folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Registered before any download starts, so the first state is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("download_state"));
            }
        }, new IntentFilter("download_action"));
    }

    /** What du/update.php offers an old version: {url, md5, ...}. */
    private JSONObject updateOffer() throws Exception {
        // Version 1.0 is sent as the old app version; the offer sits under the data key.
        return new JSONObject(server.get("du/update.php?appversion=1.0")).getJSONObject("data");
    }

    private void download(String url, String md5) {
        DownLoadService.startDownload(app, url, md5, true);
        // startDownload only queues an intent, and Robolectric records it instead of running the
        // service. The intent is taken here and handed to buildIntentService, whose handleIntent
        // runs the download on this thread.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildIntentService(DownLoadService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // onBefore posts the progress notification; the end of the download removes it
        ServerRule.await(() -> states.contains("开始下载...") && shadowOf(nm).size() == 0);
    }

    @Test
    public void matchingMd5IsInstalled() throws Exception {
        JSONObject offer = updateOffer();
        download(offer.getString("url"), offer.getString("md5"));

        assertTrue(states.contains("下载完成..."));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The saved APK is named after its MD5 and kept in CommConfig's directory.
        assertTrue(new File(CommConfig.getDir(), offer.getString("md5") + ".apk").isFile());
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        JSONObject offer = updateOffer();
        // Well-formed as 32 hex digits, but not the offered hash.
        String wrong = "0123456789abcdef0123456789abcdef";
        download(offer.getString("url"), wrong);

        assertFalse(states.contains("下载完成..."));
        assertNull(shadowOf(app).getNextStartedActivity());
        // No file may remain under the wrong MD5's name.
        assertFalse(new File(CommConfig.getDir(), wrong + ".apk").exists());
    }
}
