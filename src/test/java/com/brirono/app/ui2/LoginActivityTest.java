/*
 * Covers three ways through the login screen: a stored token skips straight to Home, the guest
 * button is blocked until the agreement is ticked, and SMS login enables the code button only for
 * a full-length number and logs in with the code the server issued. Binding preferences are
 * cleared before each test, so only storedTokenGoesStraightToHome starts with a token, which it
 * writes itself.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        // BindingPrefs keeps its SharedPreferences across tests of one class.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Empty string rather than null when nothing is stored, so callers can test isEmpty directly.
     */
    private static String token() {
        return BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).getString("token", "");
    }

    @Test
    public void storedTokenGoesStraightToHome() {
        // Written before the activity is built, because the redirect is checked right after setup
        // with no clicks.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", "t1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login screen finishes as well as starting Home, so it does not stay beneath it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestNeedsTheAgreementTicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.btn_guest).performClick();
        assertEquals("请勾选同意下方的协议", ShadowToast.getTextOfLatestToast());
        // Nothing is started: the guest path stops at the toast while the agreement is unticked.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsLoginRefusesAShortNumberAndLogsInWithTheSentCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        EditText phone = login.findViewById(R.id.edt_phone);
        // Ten digits leave get-code disabled and the eleven-digit number below enables it, so the
        // button follows the length of what is typed.
        phone.setText("1380013800");
        assertFalse(login.findViewById(R.id.tv_get_code).isEnabled());

        phone.setText("13800138000");
        assertTrue(login.findViewById(R.id.tv_get_code).isEnabled());
        login.findViewById(R.id.tv_get_code).performClick();
        ServerRule.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        String code = smsCode("13800138000");
        ((EditText) login.findViewById(R.id.edt_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // A token appears only once the server accepts the code, so its arrival marks a finished
        // login; Home is checked after that.
        ServerRule.await(() -> !token().isEmpty());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private String smsCode(String phone) throws Exception {
        // The rule's smsCode stub reports the code issued for the number; the pattern accepts it
        // quoted or bare, so "smscode":"4821" and "smscode":4821 both give 4821.
        Matcher m = Pattern.compile("\"smscode\"\\s*:\\s*\"?(\\d+)").matcher(server.get("stub/smsCode?phone=" + phone));
        // Fails here if no code was issued, rather than typing an empty code later.
        assertTrue(m.find());
        return m.group(1);
    }
}
