package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sakuragamer.jxly.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JxlyApplicationTest {
    @Test
    public void applicationStartsFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, JxlyApplication.instance);
        assertEquals("Jxly", JxlyApplication.instance.getString(R.string.setting_app_folder));
        // Umeng's init completes (it needs the asms library); an event the app tracks reaches the SDK's store.
        assertTrue(UMConfigure.getInitStatus());
        Analytics.trackEvent(app, "app_started");
        // The SDK takes it on its own thread and writes what it holds when the process ends.
        ServerRule.await(() -> {
            MobclickAgent.onKillProcess(app);
            try (SQLiteDatabase store = SQLiteDatabase.openDatabase(app.getDatabasePath("ua.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                return DatabaseUtils.queryNumEntries(store, "__et", "__e = ?", new String[] {"app_started"}) == 1;
            }
        });
    }
}
