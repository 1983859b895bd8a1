/*
 * Two @Before steps reset static state that would otherwise leak between tests: stored prefs with
 * AppConfig.appCheck, and FileProvider's cached roots. The test then opens Home as a guest,
 * confirms the update dialog, runs the download service by hand and waits until an install intent
 * is started.
 */
package com.brirono.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brirono.app.AppConfig;
import com.brirono.app.ServerRule;
import com.brirono.app.service.DownLoadService;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's update check: the app (version 1.0) is older than the server's 2.1.0, so Home shows the
 * update dialog; its OK downloads the offered APK, checks its MD5 and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateDialogTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppConfig.appCheck = null;
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots statically, and each test has its own storage folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void homeOffersTheUpdateAndOkInstallsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting this permission up front lets the flow write the downloaded APK without
        // stopping at a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServerRule.guestHome();

        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // The title must name the server's version.
        assertTrue(((TextView) update.findViewById(R.id.txt_tit)).getText().toString().contains("2.1.0"));
        update.findViewById(R.id.umeng_update_id_ok).performClick();

        // Home also started its music service; the download is the service started last.
        Intent download = null;
        // Drains the started-services queue, keeping the last intent. download stays null if no
        // service started.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            download = i;
        }
        assertNotNull(download);
        assertTrue(download.getStringExtra("downloadUrl").endsWith(".apk"));
        // Robolectric does not run the IntentService by itself, so the test builds it from the
        // recorded intent and calls handleIntent directly.
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        ServerRule.await(() -> {
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        // The install intent must carry the APK MIME type so the installer accepts it.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
