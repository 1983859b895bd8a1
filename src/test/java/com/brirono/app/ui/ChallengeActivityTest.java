/*
 * Walks the single challenge flow. After logIn stores a token, ChallengeActivity is started by
 * component name and the test waits for its begin button to enable. Begin then starts MainActivity
 * with the challenge's extras. MainActivity is built from that same intent with an empty dress
 * list cached, and its post button sends the dress. The test ends once either the award dialog or
 * the challenge-fail dialog appears.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brirono.app.ChallengeFailDialog;
import com.brirono.app.DressCache;
import com.brirono.app.ServerRule;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The older single challenge, which nothing in the app starts; started through its manifest
 * entry as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void loadsTheChallengeAndPostsADressToIt() {
        logIn("single-user");
        // The activity is named by a string, as a manifest entry names it, rather than by a class
        // literal.
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.brirono.app.ui.ChallengeActivity"));
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
        // The begin button turning enabled is taken as the sign that the challenge has loaded.
        ServerRule.await(() -> activity.findViewById(R.id.btn_begin).isEnabled());
        assertEquals("开学日", ((TextView) activity.findViewById(R.id.challenge_name)).getText().toString());

        activity.findViewById(R.id.btn_begin).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // intentFrom tells the editor it is in challenge mode, and challengeId tells it which
        // challenge, here 11.
        assertEquals("actionChallenge", editor.getStringExtra("intentFrom"));
        assertEquals("11", editor.getStringExtra("challengeId"));

        // A dress posted from the editor reaches the server as that challenge.
        DressCache.writeNormalDressList(new ArrayList<>());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        assertEquals("开学日", ((TextView) main.findViewById(R.id.challenge_name)).getText().toString());
        ServerRule.await(() -> main.findViewById(R.id.iv_post).isEnabled());
        main.findViewById(R.id.iv_post).performClick();
        // Either dialog counts, because the test checks that the post completes, not whether the
        // dress wins.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog
                || ShadowDialog.getLatestDialog() instanceof ChallengeFailDialog);
    }

    /** Stores the logged-in token where the app reads it (BindingPrefs keeps its preferences across tests). */
    private static void logIn(String token) {
        // commit, not apply, so both stores hold the token before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", token).commit();
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit();
    }
}
