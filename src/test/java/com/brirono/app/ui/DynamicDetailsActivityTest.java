/*
 * Tests DynamicDetailsActivity, the page of a single post. After signIn has stored the
 * details-user token, open builds the page for a post id with from set to category and waits for
 * the loading view to go. The tests cover likes on the post and on a comment, a trimmed comment
 * being sent, a blank one being refused, and follow on another user's post. They also cover
 * deleting an own post made with a raw POST, the server's message for a missing post, and the
 * avatar leading to the author's home page. Reopening the page reloads it from the server, which
 * is how several tests check what the server kept.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * A post's page, opened the way the feed opens it (extras "id" and "from").
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        Screens.signIn("details-user");
    }

    private DynamicDetailsActivity open(String comId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailsActivity.class)
                .putExtra("id", comId).putExtra("from", "category");
        final DynamicDetailsActivity activity = Robolectric.buildActivity(DynamicDetailsActivity.class, intent).setup().get();
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The cast throws if the id does not name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void likeRaisesTheCountOnce() {
        final DynamicDetailsActivity activity = open("5001");
        // Post 5001 begins with 3 likes.
        assertEquals("3", text(activity, R.id.tv_like_num));
        activity.findViewById(R.id.ll_like).performClick();
        // The selected heart is awaited as the sign that the like went through, and the count is
        // checked after it.
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.iv_like).isSelected());
        assertEquals("4", text(activity, R.id.tv_like_num));

        // A second tap sends nothing: the count stays, here and on the server.
        activity.findViewById(R.id.ll_like).performClick();
        // A freshly loaded page still shows 4, so the second tap sent no like.
        DynamicDetailsActivity again = open("5001");
        assertEquals("4", text(again, R.id.tv_like_num));
        assertTrue(again.findViewById(R.id.iv_like).isSelected());
    }

    @Test
    public void commentShowsUnderThePost() {
        final DynamicDetailsActivity activity = open("5001");
        final FlowLayout comments = activity.findViewById(R.id.fl_comment);
        // Post 5001 begins with one comment.
        assertEquals(1, comments.getChildCount());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("  真好看  ");
        activity.findViewById(R.id.tv_send).performClick();
        ServerRule.awaitRunning(() -> comments.getChildCount() == 2);
        assertEquals("真好看", ((TextView) comments.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        // The header count follows the new comment, going from one comment to 2.
        assertEquals("全部2条评论", text(activity, R.id.tv_num));
    }

    @Test
    public void emptyCommentIsNotSent() {
        final DynamicDetailsActivity activity = open("5001");
        // Resetting first means a dialog left over from opening the page cannot be mistaken for
        // one caused by the send.
        ShadowDialog.reset();
        ((EditText) activity.findViewById(R.id.et_comment)).setText("   ");
        activity.findViewById(R.id.tv_send).performClick();
        // No request: no loading dialog, and the post still has its one comment.
        assertNull(ShadowDialog.getLatestDialog());
        // A freshly loaded page still has a single comment, so nothing reached the server.
        assertEquals(1, ((FlowLayout) open("5001").findViewById(R.id.fl_comment)).getChildCount());
    }

    @Test
    public void commentLikeRaisesItsCount() {
        final DynamicDetailsActivity activity = open("5001");
        final View row = ((FlowLayout) activity.findViewById(R.id.fl_comment)).getChildAt(0);
        // The first comment starts at 1 like and should reach 2.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString());
        row.findViewById(R.id.ll_like).performClick();
        ServerRule.awaitRunning(() -> row.findViewById(R.id.iv_like).isSelected());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString());
    }

    @Test
    public void someoneElsesPostOffersFollowAndNoDelete() {
        // Post 5002 belongs to another user: there is no more menu, and the follow button gives
        // way to the followed label once following succeeds.
        final DynamicDetailsActivity activity = open("5002");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nfollow).getVisibility());
        activity.findViewById(R.id.tv_nfollow).performClick();
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.tv_isfollow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nfollow).getVisibility());
    }

    @Test
    public void ownPostCanBeDeleted() throws Exception {
        // A raw POST made with details-user's token creates a post that is their own; the
        // response's data.comId gives its id.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "du/postUserCom.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer details-user");
        c.getOutputStream().write("cid=1&content=mine".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String comId = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getJSONObject("data").getString("comId");

        // The own home page opens it without "from".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailsActivity.class).putExtra("id", comId);
        final DynamicDetailsActivity activity = Robolectric.buildActivity(DynamicDetailsActivity.class, intent).setup().get();
        ServerRule.awaitRunning(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nfollow).getVisibility());
        // The more button shows the delete panel, and rl_clean confirms the delete, after which
        // the page finishes with RESULT_OK.
        activity.findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_clean_bg).getVisibility());
        activity.findViewById(R.id.rl_clean).performClick();
        ServerRule.awaitRunning(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reopening the deleted post shows the server's not-found message as a toast.
        open(comId);
        assertEquals("动态不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPostShowsTheServerMessage() {
        // No post has the id 404404, so the page shows the server's message as a toast.
        open("404404");
        assertEquals("动态不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorAvatarOpensTheAuthorsHomePage() {
        DynamicDetailsActivity activity = open("5002");
        // The avatar on post 5002 starts HomePageActivity with the author's id, 9002, as fuid.
        activity.findViewById(R.id.civ_avatar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9002", next.getStringExtra("fuid"));
    }
}
