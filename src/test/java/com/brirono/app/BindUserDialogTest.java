package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bind prompt (BindingPrefs.showBindingPrompt), shown after purchases, shares and on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class BindUserDialogTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        ServerRule.forgetBindingPrefs();
        AppConfig.bindPromptShowing = false;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guestWithTokenIsAskedToBindAndGoesToLogin() {
        BindingPrefs.saveToken(host, "guest-token");
        BindingPrefs.showBindingPrompt(host);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof BindUserDialog);
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_login).performClick();
        assertFalse(prompt.isShowing());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("setting_switch", started.getStringExtra("from"));
    }

    @Test
    public void noPromptWithoutTokenOrWhenBound() {
        BindingPrefs.showBindingPrompt(host);
        assertNull(ShadowDialog.getLatestDialog());

        BindingPrefs.saveToken(host, "token");
        BindingPrefs.saveBindingState(host, "true");
        BindingPrefs.showBindingPrompt(host);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
