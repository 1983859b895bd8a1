/*
 * Walks the legacy settings chain against ServerRule's server: each screen is built from the
 * intent the previous one started, so every hop also checks which class was targeted. setUp resets
 * binding prefs and turns music on, giving the music-off tap a state to change. The feedback form
 * is checked first empty, then with text.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brirono.app.AccountManager;
import com.brirono.app.ServerRule;
import com.brirono.app.service.BGMService;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Legacy screens: ProfileActivity (reached only through its manifest entry) opens the old
 * SettingActivity, which opens the old FeedbackActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        ServerRule.forgetBindingPrefs();
        // Music starts enabled, so the later assertFalse shows that the off tap changed the
        // setting.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).setMusicEnabled(true);
    }

    @Test
    public void legacySettingsTurnMusicOffAndSendFeedback() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.tv_setting).performClick();
        Intent settingIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();

        setting.findViewById(R.id.tv_bg_music_off).performClick();
        assertFalse(AccountManager.getInstance(setting).isMusicEnabled());
        // The off tap must also stop the background music service; getNextStoppedService returns
        // the intent passed to that stop.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BGMService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(setting.findViewById(R.id.tv_bg_music_off).isSelected());

        setting.findViewById(R.id.tv_feedback).performClick();
        Intent feedbackIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedbackIntent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup().get();
        // With empty content, commit only shows the feedback_desc_tit toast and the form stays
        // open.
        feedback.findViewById(R.id.commit).performClick();
        assertEquals(feedback.getString(R.string.feedback_desc_tit), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_edt_content)).setText("old form");
        feedback.findViewById(R.id.commit).performClick();
        // With text, commit sends the feedback and the screen finishes, so the test polls until it
        // is finishing.
        ServerRule.await(() -> feedback.isFinishing());
    }
}
