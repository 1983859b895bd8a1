/*
 * Tests the lottery screen with a user logged in and the screen opened through launch from a bare
 * host before each test; setup waits until the single-draw badge is visible, which marks the draw
 * count as loaded. Tests press the single and five-draw buttons and the pool link and check which
 * dialog appears: an award after a draw, a purchase dialog when draws fall short, and the prize
 * pool. Teardown stops the cover carousel, dismisses every shown dialog and runs the main looper
 * so nothing carries into the next test.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.LotteryPoolDialog;
import com.brirono.app.PayDialog;
import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.sakuragamer.jxly.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lottery screen as Home opens it, against the stand-in server (the user starts with one draw).
 */
@RunWith(RobolectricTestRunner.class)
public class Lottery2ActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Lottery2Activity activity;

    @Before
    public void open() {
        logIn("lottery-user");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Lottery2Activity.launch(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(Lottery2Activity.class, intent).setup().get();
        final TextView badge = activity.findViewById(R.id.tv_get_one_badge);
        // Tests that read the badge's text rely on this wait having seen the count arrive.
        ServerRule.await(() -> badge.getVisibility() == View.VISIBLE);
    }

    /** The cover carousel's timer thread and the open dialogs outlive the test otherwise. */
    @After
    public void close() {
        activity.stopAutoScroll();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Runs work posted by the dismissals before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneDrawLowersDrawsLeftAndShowsPrize() {
        TextView badge = activity.findViewById(R.id.tv_get_one_badge);
        // The user starts with one draw, so the badge reads 1.
        assertEquals("1", badge.getText().toString());

        // A finger on the covers (which stops their timer) has moved them on one card.
        ViewPager covers = activity.findViewById(R.id.view_pager);
        // No ACTION_UP follows, so the pager stays touched for the rest of the test.
        covers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The position is set directly rather than by scrolling; the final assertion compares
        // against this same number.
        covers.setCurrentItem(3001);

        activity.findViewById(R.id.btn_get_one).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        // The badge disappears once the only draw is spent, the count going from 1 to 0.
        ServerRule.await(() -> badge.getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refresh after the draw leaves the covers where they are.
        long settled = System.currentTimeMillis() + 1500;
        // Waits 1.5 seconds of wall time so a refresh triggered by the draw has had time to land
        // before the position is checked.
        ServerRule.await(() -> System.currentTimeMillis() > settled);
        assertEquals(3001, covers.getCurrentItem());
    }

    @Test
    public void drawWithNoneLeftOpensPurchase() {
        // The first draw spends the single draw; the award is dismissed so the dialog checked next
        // is the new one.
        activity.findViewById(R.id.btn_get_one).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        ShadowDialog.getLatestDialog().dismiss();
        final TextView badge = activity.findViewById(R.id.tv_get_one_badge);
        ServerRule.await(() -> badge.getVisibility() == View.GONE);

        activity.findViewById(R.id.btn_get_one).performClick();
        // No wait here: with no draws left, the purchase dialog must appear on the click itself.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertTrue(pay.isShowing());
    }

    @Test
    public void fiveDrawsWithOneLeftSellTheFivePack() {
        // With one draw left a five-draw cannot be covered, so the pack purchase opens at once,
        // without waiting.
        activity.findViewById(R.id.btn_get_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }

    @Test
    public void poolOpensWithTheServersPrizes() {
        activity.findViewById(R.id.tv_pool).performClick();
        // The pool waits because it opens only after the server's prize list arrives.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof LotteryPoolDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Stores the logged-in token where the app reads it (BindingPrefs keeps its preferences across tests). */
    private static void logIn(String token) {
        // The same token goes into both stores, so code reading either one finds this login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", token).commit();
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit();
    }
}
