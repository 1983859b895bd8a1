/*
 * Checks the token check the application schedules: with a stored token the server never issued,
 * moving the main looper's clock past 31 minutes lets the check run, and it clears the token. With
 * LazyApplication ON, the application is created at the first getApplication call in signedOut.
 * Its prefs are cleared there, so each test starts with no token.
 */
package com.brirono.binding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirono.app.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TokenCheckTimerTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        // BindingPrefs keeps its SharedPreferences across tests of one class.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void theAppsTokenCheckLogsOutAnUnknownToken() {
        // A token the server never issued; the check JxlyApplication scheduled runs after its cycle.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", "stale").commit();
        // idleFor moves the looper's clock forward and runs every task due in that span, including
        // the scheduled check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // getString with a "" default also counts a removed key as logged out.
        ServerRule.await(() -> "".equals(BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).getString("token", "")));
    }
}
