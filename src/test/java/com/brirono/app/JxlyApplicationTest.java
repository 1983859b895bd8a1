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

@RunWith(RobolectricTestRunner.class)
public class JxlyApplicationTest {
    @Test
    public void applicationStartsFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, JxlyApplication.instance);
        assertEquals("Jxly", JxlyApplication.instance.getString(R.string.setting_app_folder));
        // Umeng's init completes (it needs the asms library).
        assertTrue(UMConfigure.getInitStatus());
    }
}
