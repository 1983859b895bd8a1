/*
 * Drives the own-profile screens end to end: each test signs in as profile-user, opens the home
 * page through HomePageActivityTest.open, taps the avatar and runs the UserDataActivity it starts.
 * Results between activities that Robolectric builds one by one are handed over with
 * receiveResult: the rename screen's result goes to UserDataActivity, and UserDataActivity's goes
 * to the home page. Some assertions then read the profile back through ServerRule, so they check
 * that a change was kept and not only shown on screen.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.app.ServerRule;
import com.brirono.app.widget.FlowLayout;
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
 * Editing the own profile from the own home page (avatar tap → UserDataActivity → rename
 * with UpdateRoleNameActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Runs before each test, so every screen built afterwards reads the profile-user token;
     * Screens.signIn also resets toasts, so the toast assertions see only this test's texts.
     */
    @Before
    public void signIn() {
        Screens.signIn("profile-user");
    }

    /**
     * Shared way into the profile screen: the avatar click must start UserDataActivity, and that
     * intent is built into a live activity; waiting for the loading view to be GONE means its data
     * has arrived before a test clicks anything.
     */
    private static UserDataActivity openFrom(HomePageActivity home) {
        home.findViewById(R.id.civ_bg).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDataActivity.class.getName(), intent.getComponent().getClassName());
        final UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class, intent).setup().get();
        ServerRule.awaitRunning(() -> data.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return data;
    }

    @Test
    public void renamedUserShowsTheNewNameOnTheHomePage() {
        HomePageActivity home = HomePageActivityTest.open("");
        final UserDataActivity data = openFrom(home);

        // Tapping the name starts UpdateRoleNameActivity; the same started intent is used to build
        // it and later as the request key for receiveResult.
        data.findViewById(R.id.tv_name).performClick();
        Intent renameIntent = shadowOf(data).getNextStartedActivity();
        UpdateRoleNameActivity rename = Robolectric.buildActivity(UpdateRoleNameActivity.class, renameIntent).setup().get();
        assertEquals("昵称设置", ((TextView) rename.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_content)).setText(" 樱花酱 ");
        rename.findViewById(R.id.tv_submit).performClick();
        // Submitting waits on the server, so the screen is awaited until it finishes before its
        // RESULT_OK is read.
        ServerRule.awaitRunning(rename::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());

        // Delivers the rename result by hand, then waits until the profile's name label shows the
        // new name.
        shadowOf(data).receiveResult(renameIntent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        ServerRule.awaitRunning(() -> "樱花酱".equals(((TextView) data.findViewById(R.id.tv_name)).getText().toString()));

        // Back closes the profile screen with its result; passing that result to the home page is
        // what updates the home page's name label without reopening it.
        data.findViewById(R.id.iv_back).performClick();
        shadowOf(home).receiveResult(new Intent(home, UserDataActivity.class), shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
        assertEquals("樱花酱", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        // The server keeps it: a fresh home page shows it too.
        assertEquals("樱花酱", ((TextView) HomePageActivityTest.open("").findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void emptyNameIsNotSubmitted() {
        // Built directly, without the profile screen, since only the input check is under test.
        UpdateRoleNameActivity rename = Robolectric.buildActivity(UpdateRoleNameActivity.class).setup().get();
        ((EditText) rename.findViewById(R.id.et_content)).setText("   ");
        rename.findViewById(R.id.tv_submit).performClick();
        // Idles the main looper a second so any delayed finish would have run; the screen staying
        // open shows the whitespace-only name was not accepted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(rename.isFinishing());
    }

    @Test
    public void chosenAvatarIsSaved() throws Exception {
        final UserDataActivity data = openFrom(HomePageActivityTest.open(""));
        // Confirming before any avatar is picked must only toast a prompt, not save.
        data.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择头像！！", ShadowToast.getTextOfLatestToast());

        FlowLayout official = data.findViewById(R.id.fl_official);
        // Three official avatars are offered; the one at index 1 is picked and its selection mark
        // must turn visible.
        assertEquals(3, official.getChildCount());
        official.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, official.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        data.findViewById(R.id.tv_confirm).performClick();
        // Saving is asynchronous; the screen finishes once it is done, and its result carries the
        // chosen avatar's URL under avatarUrl.
        ServerRule.awaitRunning(data::isFinishing);
        String url = shadowOf(data).getResultIntent().getStringExtra("avatarUrl");
        // Child index 1 gives avatar_default_2, so the file number is one above the child index.
        assertTrue(url, url.endsWith("img/avatar_default_2.png"));

        assertEquals("更改信息成功！！", ShadowToast.getTextOfLatestToast());

        // The server keeps it: the profile now names that avatar.
        String info = server.get("du/getUserInfo.php", "profile-user");
        assertEquals(url, new org.json.JSONObject(info).getJSONObject("data").getString("avatar"));
    }
}
