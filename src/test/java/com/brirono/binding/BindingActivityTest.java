/*
 * Opens BindingActivity with a "type" extra and drives the dialog it shows through the QQ and
 * WeChat buttons. setUp clears the stored binding prefs and marks AppConfig.bindPromptShowing as
 * true. It also gives both platforms no profile through UMShareAPI's test hook, and a test that
 * wants a signed-in QQ user installs one before opening. Each test ends by checking that the
 * screen finished and bindPromptShowing went back to false.
 */
package com.brirono.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.brirono.app.AppConfig;
import com.brirono.app.ServerRule;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * BindingActivity, reached only through its manifest entry (extra "type"), hosting BindDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        ServerRule.forgetBindingPrefs();
        AppConfig.bindPromptShowing = true;
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, null);
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.WEIXIN, null);
    }

    private BindingActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingActivity.class);
        intent.putExtra(BindingActivity.typeKey, type);
        // setup() runs onCreate, which shows the dialog, so getLatestDialog right after open
        // returns it.
        return Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
    }

    @Test
    public void qqSignedInIsBoundOnTheServer() {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "qq-42");
        profile.put("name", "Momo");
        // The avatar URL points at the rule's own server, so any icon fetch is answered locally.
        profile.put("iconurl", server.baseUrl() + "img/a.png");
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, profile);
        BindingActivity screen = open(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_qq).performClick();

        // Binding completes asynchronously after the click; the stored state turning "true" marks
        // the end.
        ServerRule.await(() -> "true".equals(BindingPrefs.getBindingState(screen)));
        assertEquals("Momo", BindingPrefs.getBindingName(screen));
        // Binding must also leave a non-empty second token.
        assertFalse("".equals(BindingPrefs.getToken2(screen)));
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.bindPromptShowing);
    }

    @Test
    public void weChatWithoutTheAppStaysUnbound() {
        BindingActivity screen = open(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_wechat).performClick();
        // Idling the main looper runs every task the WeChat click posted, so the unbound state is
        // checked after they have all run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", BindingPrefs.getBindingState(screen));
        assertFalse(screen.isFinishing());

        // Cancelling is what closes the screen and clears the prompt flag.
        dialog.findViewById(R.id.igv_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.bindPromptShowing);
    }
}
