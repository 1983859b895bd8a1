/*
 * Exercises the invite screen with two players told apart by token: the one the screen is logged
 * in as, and a second whose requests go straight to the server rule. open stores a token, launches
 * the screen from a bare host and waits until the shown invite code starts with "JX", so every
 * test begins after the first load has finished. Codes are typed into the exchange dialog, and
 * outcomes are read from toasts, dialogs and the reward step buttons. Each opened screen is
 * recorded so its carousel can be stopped after the test.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.app.ExchangeDialog;
import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.sakuragamer.jxly.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The invite screen as Home opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * One entry per call to open; reachedStepClaimedOnce opens twice and so leaves two screens
     * here, both of which are stopped.
     */
    private final List<InviteActivity> opened = new ArrayList<>();

    /** The cover carousel's timer thread outlives the test otherwise. */
    @After
    public void stopCarousels() {
        for (InviteActivity activity : opened) {
            activity.stopAutoScroll();
        }
    }

    private InviteActivity open(String token) {
        // The token is stored before the screen is built so its first request already carries it.
        logIn(token);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InviteActivity.start(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        opened.add(activity);
        final TextView code = activity.findViewById(R.id.tv_code);
        // Waiting on the JX prefix ties the return to the server's reply being on screen; callers
        // read tv_code straight after.
        ServerRule.await(() -> code.getText().toString().startsWith("JX"));
        return activity;
    }

    /** Another player, talking to the server directly: returns that player's invite code. */
    private String otherPlayersCode(String token, String acceptCode) throws Exception {
        // Without a code to accept, the other player only fetches their own info; with one, they
        // accept it. Both replies are searched for the same field.
        String path = acceptCode == null ? "du/getUserInviteInfo.php" : "du/acceptInvite.php?inviteCode=" + acceptCode;
        // The pattern takes the quoted value after "inviteCode", allowing spaces around the colon:
        // {"inviteCode" : "JX12"} yields JX12.
        Matcher m = Pattern.compile("\"inviteCode\"\\s*:\\s*\"([^\"]+)\"").matcher(server.get(path, token));
        // null when the reply carries no inviteCode field.
        return m.find() ? m.group(1) : null;
    }

    private ExchangeDialog enterCode(InviteActivity activity, String code) {
        activity.findViewById(R.id.tv_exchange).performClick();
        // The cast assumes the exchange tap showed its dialog synchronously; any other latest
        // dialog throws here.
        ExchangeDialog dialog = (ExchangeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    @Test
    public void friendsCodeAcceptedUnknownRefused() throws Exception {
        // Fetched first so the friend already has a code on the server when the user enters it.
        String friendCode = otherPlayersCode("invite-friend", null);
        InviteActivity activity = open("invite-user");

        ExchangeDialog first = enterCode(activity, "NOSUCHCODE");
        ServerRule.await(() -> "邀请码不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the dialog open, which lets the same dialog be reused for the
        // correct code below.
        assertTrue(first.isShowing());

        ((EditText) first.findViewById(R.id.et_code)).setText(friendCode);
        first.findViewById(R.id.btn_confirm).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        // An accepted code closes the dialog and brings up the award instead.
        assertFalse(first.isShowing());
    }

    @Test
    public void ownCodeRefused() {
        InviteActivity activity = open("invite-user");
        String own = ((TextView) activity.findViewById(R.id.tv_code)).getText().toString();
        enterCode(activity, own);
        ServerRule.await(() -> "不能填写自己的邀请码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reachedStepClaimedOnce() throws Exception {
        InviteActivity activity = open("invite-user");
        String own = ((TextView) activity.findViewById(R.id.tv_code)).getText().toString();
        // Finished before the friend accepts, so the second open below loads the updated progress
        // from scratch.
        activity.finish();
        // The returned code is not needed; the friend accepting the user's code is what reaches
        // step one.
        otherPlayersCode("invite-friend", own);

        activity = open("invite-user");
        final Button step1 = activity.findViewById(R.id.btn_get_1);
        // Progress arrives asynchronously, so the test waits for the button rather than checking
        // it right after open.
        ServerRule.await(step1::isEnabled);
        assertEquals("领取奖励", step1.getText().toString());
        // One accepted invite reaches only the first step.
        assertFalse(((Button) activity.findViewById(R.id.btn_get_2)).isEnabled());

        step1.performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // A second press on the same step gives a toast instead of another award.
        step1.performClick();
        ServerRule.await(() -> "奖励已领取".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Stores the logged-in token where the app reads it (BindingPrefs keeps its preferences across tests). */
    private static void logIn(String token) {
        // The same token goes into both stores, so code reading either one finds this login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", token).commit();
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit();
    }
}
