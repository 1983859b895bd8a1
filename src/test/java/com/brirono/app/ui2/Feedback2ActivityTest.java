/*
 * Drives the feedback form through its real launch path: a bare host activity calls launch, and
 * the intent it starts builds the screen. Each test fills the content and contact fields and
 * presses commit. Results come from the toasts, the commit button's enabled state, whether the
 * screen is finishing, and what the server rule recorded under stub/feedback.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirono.app.ServerRule;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/**
 * The feedback form as the settings screen opens it (Feedback2Activity.launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Feedback2ActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Feedback2Activity screen;

    @Before
    public void setUp() throws Exception {
        // Runs before the host is built, so the screen opens with no binding state left by an
        // earlier test.
        ServerRule.forgetBindingPrefs();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Feedback2Activity.launch(host);
        // Building from the intent the host actually started keeps whatever extras launch put on
        // it.
        Intent started = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(Feedback2Activity.class, started).setup().get();
    }

    /**
     * Returns the server rule's record for the feedback stub; tests only search it with contains,
     * so an empty record simply means nothing arrived.
     */
    private String received() throws Exception {
        return server.get("stub/feedback");
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        ((EditText) screen.findViewById(R.id.feedback_edt_content)).setText("");
        screen.findViewById(R.id.commit).performClick();
        assertEquals(screen.getString(R.string.feedback_desc_tit), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.feedback_edt_content)).setText("   ");
        screen.findViewById(R.id.commit).performClick();
        // Whitespace-only content gets a different toast from empty content, so the two cases are
        // told apart rather than both trimmed to empty.
        assertEquals(screen.getString(R.string.feedback_desc_tit_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refused press may reach the server, so the record must not contain a content
        // field.
        assertFalse("nothing was sent", received().contains("content"));
    }

    @Test
    public void filledFeedbackReachesTheServerAndCloses() throws Exception {
        ((EditText) screen.findViewById(R.id.feedback_edt_content)).setText("换装 好玩");
        ((EditText) screen.findViewById(R.id.feedback_edt_contact)).setText("13800000000");
        screen.findViewById(R.id.commit).performClick();
        // Disabled at once, before any reply, so a second press cannot send the same feedback
        // twice while the request is in flight.
        assertFalse(screen.findViewById(R.id.commit).isEnabled());

        ServerRule.await(() -> screen.isFinishing());
        String got = received();
        // The app URL-encodes the content before sending it.
        assertTrue(got, URLDecoder.decode(got, "UTF-8").contains("换装 好玩"));
        assertTrue(got, got.contains("13800000000"));
    }

    @Test
    public void feedbackThatCouldNotBeSentCanBeSentAgain() {
        ((EditText) screen.findViewById(R.id.feedback_edt_content)).setText("换装 好玩");
        // Set before the click so this first send goes to a port where nothing listens and fails.
        System.setProperty("jxly.server", "http://127.0.0.1:1/"); // offline
        screen.findViewById(R.id.commit).performClick();
        ServerRule.await(() -> screen.getString(R.string.feedback_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Restored only after the failure toast, so the retry below reaches the rule's server.
        System.setProperty("jxly.server", server.baseUrl());
        // A failed send must enable commit again, or the retry click would do nothing.
        assertTrue(screen.findViewById(R.id.commit).isEnabled());
        screen.findViewById(R.id.commit).performClick();
        ServerRule.await(() -> screen.isFinishing());
    }
}
