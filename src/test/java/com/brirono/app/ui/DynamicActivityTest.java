/*
 * Tests the community feed, DynamicActivity. Each test signs in through Screens, opens the feed
 * and waits until its loading view is gone. It then reads category 1's list, looked up with
 * Screens.listOf by fragment class and the "id" argument. The tests cover a like counted once, the
 * next page loading when scrolling reaches the end, taps opening a post's details or the release
 * screen, and the add button doing nothing when the server cannot be reached. Counts on the list
 * include one footer row, so a single post counts as 2.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.DynamicCategoryFragment;
import com.brirono.app.ServerRule;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The community feed, opened the way Home's "dynamic" button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        Screens.signIn("feed-user");
    }

    private static DynamicActivity open() {
        final DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        // The loading view turning GONE marks the first load as finished.
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void likeInTheFeedRaisesTheCountOnce() {
        final DynamicActivity activity = open();
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")) == 2); // post 5001 + footer
        View post = Screens.laidOut(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")).getChildAt(0);
        final TextView likes = post.findViewById(R.id.tv_like_num);
        // Post 5001 starts at 3 likes.
        assertEquals("3", likes.getText().toString());
        post.findViewById(R.id.ll_like).performClick();
        ServerRule.awaitRunning(() -> {
            // The list is laid out again inside each poll because the like rebinds the row, and
            // the new count can only be read from a freshly bound child.
            Screens.laidOut(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1"));
            return "4".equals(((TextView) Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1").getChildAt(0).findViewById(R.id.tv_like_num)).getText().toString());
        });
        // Liked already: a second tap sends nothing.
        Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1").getChildAt(0).findViewById(R.id.ll_like).performClick();
        // A new feed reloads from the server. The count 4 and the selected heart show that the
        // server recorded exactly one like despite the second tap.
        DynamicActivity again = open();
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(again, DynamicCategoryFragment.class, "id", "1")) == 2);
        View reloaded = Screens.laidOut(Screens.listOf(again, DynamicCategoryFragment.class, "id", "1")).getChildAt(0);
        assertEquals("4", ((TextView) reloaded.findViewById(R.id.tv_like_num)).getText().toString());
        assertTrue(reloaded.findViewById(R.id.iv_like).isSelected());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Adding 55 posts to post 5001 makes 56 in category 1, more than the first page of 50
        // holds.
        for (int i = 0; i < 55; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "du/postUserCom.php").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The posts are made by another user, so none of them is the signed-in user's own.
            c.setRequestProperty("Authorization", "Bearer someone-else");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("cid=1&content=post" + i).getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response body makes each request complete before the next one starts.
            c.getInputStream().readAllBytes();
        }
        final DynamicActivity activity = open();
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")) == 51); // a full page + footer
        RecyclerView list = Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1");
        // The list jumps to the last row and is laid out, then a one-pixel scroll is stopped at
        // once, so it comes to rest at the bottom.
        list.scrollToPosition(50);
        Screens.laidOut(list);
        list.smoothScrollBy(0, 1);
        list.stopScroll(); // scrolling comes to rest at the bottom
        // The second page brings the remaining 6 posts, making 50 + 6 = 56.
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")) == 57); // 56 posts + footer
    }

    @Test
    public void tapOpensDetailsAndPlusOpensRelease() {
        final DynamicActivity activity = open();
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")) == 2);
        // Tapping the row starts the details screen with the post id 5001 and from set to
        // category.
        Screens.laidOut(Screens.listOf(activity, DynamicCategoryFragment.class, "id", "1")).getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5001", details.getStringExtra("id"));
        assertEquals("category", details.getStringExtra("from"));

        // The add button opens the release screen for the current category, cid 1.
        activity.findViewById(R.id.iv_add).performClick();
        Intent release = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("1", release.getStringExtra("cid"));
    }

    @Test
    public void plusWithNoCategoriesOpensNothing() {
        // Nothing listens on port 1 of the loopback address, so loading fails. The toast marks
        // that failure before the add button is tried.
        System.setProperty("jxly.server", "http://127.0.0.1:1/"); // offline
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        ServerRule.awaitRunning(() -> ShadowToast.shownToastCount() > 0);
        activity.findViewById(R.id.iv_add).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
