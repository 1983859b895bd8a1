package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sakuragamer.jxly.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JxlyApplicationTest {
    @Test
    public void applicationStartsFromTheManifest() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, JxlyApplication.instance);
        assertEquals("Jxly", JxlyApplication.instance.getString(R.string.setting_app_folder));
        // Umeng's init completes (it needs the asms library).
        assertTrue(UMConfigure.getInitStatus());
        // Nor does it find the share SDK too old: its version toast would come from a thread that init starts.
        Thread.sleep(1000);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
