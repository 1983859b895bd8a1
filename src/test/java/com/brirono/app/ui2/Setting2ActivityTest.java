/*
 * Drives the settings screen launched from a bare host, with binding preferences cleared and music
 * switched on before each test. The music test reads the services started and stopped on the
 * application: the screen starts the background music service on opening while music is enabled,
 * and switching the toggle off stops it and records the setting, so a second opening starts
 * nothing. Other tests check that the watermark toggle is saved, that WeChat binding with no app
 * present changes nothing, and which buttons lead to the login screen. No server rule is used.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.brirono.app.AccountManager;
import com.brirono.app.ServerRule;
import com.brirono.app.service.BGMService;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The settings screen as Home's user page opens it (Setting2Activity.launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Setting2ActivityTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        ServerRule.forgetBindingPrefs();
        // Forced on, since the setting is kept and the music test turns it off.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).setMusicEnabled(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Setting2Activity open() {
        Setting2Activity.launch(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Asserted in the helper so any test fails early if launch starts another screen.
        assertEquals(Setting2Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Setting2Activity.class, started).setup().get();
    }

    /**
     * Consumes the whole queue of started services and returns the last one matching the class, or
     * null; because the queue is emptied, a later call sees only services started after this one.
     */
    private static Intent drainStarted(Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent found = null;
        Intent next;
        while ((next = app.getNextStartedService()) != null) {
            // Later matches overwrite earlier ones, so the last start of the service is the one
            // returned.
            if (next.getComponent().getClassName().equals(service.getName())) found = next;
        }
        return found;
    }

    @Test
    public void musicOffStopsTheServiceAndStaysOffAfterRestart() {
        Setting2Activity screen = open();
        // Besides checking the start, this empties the queue so the second open is judged on its
        // own.
        assertNotNull("music on: the screen starts the music", drainStarted(BGMService.class));
        ToggleButton bgm = screen.findViewById(R.id.toggle_bgm);
        assertTrue(bgm.isChecked());

        bgm.setChecked(false);
        // Read with no wait: switching the toggle off stops the service synchronously.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BGMService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(AccountManager.getInstance(screen).isMusicEnabled());
        // The first screen is finished before the second opens, so they do not run together.
        screen.finish();

        Setting2Activity again = open();
        // The queue was emptied above, so a match here could only come from this second opening.
        assertNull("music off: nothing starts it again", drainStarted(BGMService.class));
        assertFalse(((ToggleButton) again.findViewById(R.id.toggle_bgm)).isChecked());
    }

    @Test
    public void watermarkToggleIsKept() {
        Setting2Activity screen = open();
        ((ToggleButton) screen.findViewById(R.id.toggle_watermark)).setChecked(false);
        assertFalse(AccountManager.getInstance(screen).isWatermarkEnabled());
        // Set back on because the setting is kept beyond this test.
        AccountManager.getInstance(screen).setWatermarkEnabled(true);
    }

    @Test
    public void weChatBindWithoutTheAppLeavesTheAccountUnbound() {
        Setting2Activity screen = open();
        screen.findViewById(R.id.btn_login_wx).performClick();
        // Runs anything the click posted, so the checks below see its settled outcome.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty binding state means the account stayed unbound.
        assertEquals("", BindingPrefs.getBindingState(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void phoneLoginOpensTheLoginScreen() {
        Setting2Activity screen = open();
        screen.findViewById(R.id.btn_login_user).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void boundAccountShowsSwitchAccount() {
        // Saved before opening, so the screen is built already bound and its switch button
        // applies.
        BindingPrefs.saveBindingState(RuntimeEnvironment.getApplication(), "true");
        Setting2Activity screen = open();
        screen.findViewById(R.id.btn_switch).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
