/*
 * Tests HomePageActivity, a user's profile page. open builds the page for a fuid and waits until
 * the header name is filled. Tests reach the post list through Screens.listOf as the
 * CommentListFragment with type 1. Another user's page offers follow, which flips on and off and
 * moves the fans count between 0 and 1, and it lists that user's posts. The own page offers
 * settings and an add tile in front of its posts. The like helper taps a row and waits for its
 * count text to change, and one test waits on the picture gallery's auto-scroll.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.ServerRule;
import com.brirono.app.widget.RoundMyAdGallery;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's home page, opened with the "fuid" extra (empty for the own page).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        Screens.signIn("home-user");
    }

    static HomePageActivity open(String fuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("fuid", fuid);
        final HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // Loaded once the header shows the user's name (the fragments hold loading views too).
        ServerRule.awaitRunning(() -> ((TextView) activity.findViewById(R.id.tv_name)).getText().length() > 0);
        return activity;
    }

    @Test
    public void followFlipsTheButton() {
        final HomePageActivity activity = open("9001");
        assertEquals("小樱花", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_fans)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_follow).getVisibility());
        // Another user's page hides settings and shows follow, not yet selected.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_setting).getVisibility());
        assertFalse(activity.findViewById(R.id.iv_follow).isSelected());

        activity.findViewById(R.id.iv_follow).performClick();
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.iv_follow).isSelected());
        // The top follow button flips together with the main one.
        assertTrue(activity.findViewById(R.id.iv_follow_top).isSelected());
        // A freshly opened page shows 1 fan, so the server recorded the follow. The next tap
        // unfollows and the count returns to 0.
        assertEquals("1", ((TextView) open("9001").findViewById(R.id.tv_fans)).getText().toString());

        activity.findViewById(R.id.iv_follow).performClick();
        ServerRule.awaitRunning(() -> !activity.findViewById(R.id.iv_follow).isSelected());
        assertEquals("0", ((TextView) open("9001").findViewById(R.id.tv_fans)).getText().toString());
    }

    @Test
    public void otherUsersPostsAreListedAndOpenTheirDetails() {
        final HomePageActivity activity = open("9001");
        // User 9001 has a single post, counted as 2 together with the footer.
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, CommentListFragment.class, "type", "1")) == 2);
        View post = Screens.laidOut(Screens.listOf(activity, CommentListFragment.class, "type", "1")).getChildAt(0);
        assertEquals("今天的春日穿搭", ((TextView) post.findViewById(R.id.tv_content)).getText().toString());
        post.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("id"));
    }

    @Test
    public void anotherPlayersPicturesScrollOnTheirOwn() throws Exception {
        final RoundMyAdGallery pictures = open("9002").findViewById(R.id.adGallery);
        // The current picture, from which two steps are counted.
        final int first = pictures.getSelectedItemPosition();
        // Two ticks of its 2.5 s auto-scroll, each of which asks the gallery's context whether the screen is finishing.
        try {
            // Two ticks of 2.5 s each mean at least 5 s pass before the position is two further
            // on.
            ServerRule.runUntil(() -> pictures.getSelectedItemPosition() == first + 2);
        } finally {
            // Stopping in finally keeps the auto-scroll from running on after the test, whether it
            // passed or failed.
            pictures.stopAutoScroll();
        }
    }

    /** A like shows the new count on the liked row: another player's posts, and one's own behind the add tile. */
    @Test
    public void aLikeShowsTheNewCountOnItsRow() {
        // An own post for home-user is created first, so the own page has a post behind its add
        // tile. Post 0 of user 9001 goes from 3 to 4 likes, and the new own post goes to 1.
        server.get("du/postUserCom.php?content=mine", "home-user");
        assertEquals("4", like(open("9001"), 0));
        assertEquals("1", like(open(""), 1));
    }

    private static String like(HomePageActivity activity, final int row) {
        // Waits for row + 2 items: the rows up to and including row, plus the footer. That is 2 on
        // 9001's page and 3 on the own page, where the add tile comes first.
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, CommentListFragment.class, "type", "1")) == row + 2);
        final RecyclerView list = Screens.listOf(activity, CommentListFragment.class, "type", "1");
        final String before = likes(list, row);
        Screens.laidOut(list).getChildAt(row).findViewById(R.id.ll_like).performClick();
        // Waiting for a change rather than a fixed value lets the helper work from any starting
        // count.
        ServerRule.awaitRunning(() -> !before.equals(likes(list, row)));
        return likes(list, row);
    }

    private static String likes(RecyclerView list, int row) {
        // The list is laid out again on each read, so the child reflects the latest binding.
        return ((TextView) Screens.laidOut(list).getChildAt(row).findViewById(R.id.tv_like_num)).getText().toString();
    }

    @Test
    public void ownPageOffersSettingsAndTheAddTile() {
        final HomePageActivity activity = open("");
        // The own page, with an empty fuid, shows settings instead of follow.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_follow).getVisibility());
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(activity, CommentListFragment.class, "type", "1")) == 2);
        // Row 0 on the own page is the add tile, which leads to the release screen.
        Screens.laidOut(Screens.listOf(activity, CommentListFragment.class, "type", "1")).getChildAt(0).performClick();
        // The fragment starts it for a result; the activity's shadow records it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), next.getComponent().getClassName());
    }
}
