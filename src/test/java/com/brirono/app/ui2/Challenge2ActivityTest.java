/*
 * Exercises the challenge map and its levels through the editor, all as the player challenge-user.
 * open logs in, starts the map from a bare activity and waits until tv_total reads 2, the sign
 * that the map has loaded; tests needing later levels first mark levels passed with pass, which
 * calls the challenge endpoint directly. playFirstOpenLevel follows the app from a level button
 * through the description dialog into MainActivity, where a submit's outcome shows up as the
 * latest dialog: AwardDialog on a pass, ChallengeFailDialog on a fail. Bamboo and prize checks
 * read the server's state back with the same token.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.widget.Button;
import android.widget.TextView;

import com.brirono.app.AppPrefs;
import com.brirono.app.ChallengeDescDialog;
import com.brirono.app.ChallengeFailDialog;
import com.brirono.app.ChallengeGuideDialog;
import com.brirono.app.DressCache;
import com.brirono.app.PrizeDialog;
import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui.MainActivityTest;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.app.widget.LDImageView;
import com.sakuragamer.jxly.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The chapter map as Home opens it, against the stand-in server (chapter 1 holds levels 11 and 12).
 */
@RunWith(RobolectricTestRunner.class)
public class Challenge2ActivityTest {
    private static final String TOKEN = "challenge-user";

    @Rule
    public ServerRule server = new ServerRule();

    private Challenge2Activity open() {
        // The token is stored before the map is built, so its requests go out as this player.
        logIn(TOKEN);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Challenge2Activity.start(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Challenge2Activity activity = Robolectric.buildActivity(Challenge2Activity.class, intent).setup().get();
        final TextView total = activity.findViewById(R.id.tv_total);
        ServerRule.await(() -> "2".equals(total.getText().toString()));
        return activity;
    }

    /**
     * Finds a level button among the chapter layout's direct children by its label; 1-1 is
     * challenge 11 and 1-2 is challenge 12.
     */
    private Button level(Activity activity, String label) {
        ConstraintLayout chapter = activity.findViewById(R.id.layout_chapter);
        for (int i = 0; i < chapter.getChildCount(); i++) {
            if (chapter.getChildAt(i) instanceof Button && label.equals(((Button) chapter.getChildAt(i)).getText().toString())) {
                return (Button) chapter.getChildAt(i);
            }
        }
        throw new AssertionError("no level " + label);
    }

    /** Passes a level for this player as the editor would submit it (an item of the level's category). */
    private void pass(String challengeId, String dressupId, String categoryId) throws Exception {
        // The outfit JSON is URL-encoded into the query; isSuccess 1 in the reply means the server
        // recorded the pass for TOKEN.
        String json = "[{\"dressupId\":\"" + dressupId + "\",\"categoryId\":\"" + categoryId + "\"}]";
        assertTrue(server.get("du/challenge.php?challengeId=" + challengeId
                + "&dressupJson=" + URLEncoder.encode(json, "UTF-8"), TOKEN).contains("\"isSuccess\":\"1\""));
    }

    @Test
    public void mapListsTheServersChaptersAndOpensTheFirstOpenLevel() {
        Challenge2Activity activity = open();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_cur)).getText().toString());
        Button first = level(activity, "1-1");
        Button second = level(activity, "1-2");
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
        // The second level must sit further right than the first on the map.
        assertTrue(((ConstraintLayout.LayoutParams) second.getLayoutParams()).leftMargin
                > ((ConstraintLayout.LayoutParams) first.getLayoutParams()).leftMargin);

        first.performClick();
        // Tapping an open level shows the description dialog; confirming it opens the editor in
        // challenge mode for level 11 with required category 3.
        ChallengeDescDialog desc = (ChallengeDescDialog) ShadowDialog.getLatestDialog();
        desc.findViewById(R.id.btn_confirm).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("actionChallenge", editor.getStringExtra("intentFrom"));
        assertEquals("11", editor.getStringExtra("challengeId"));
        assertEquals("3", editor.getStringExtra("challengeCategoryId"));
    }

    @Test
    public void passedLevelShowsPassedOnReturn() throws Exception {
        Challenge2Activity activity = open();
        level(activity, "1-1").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        pass("11", "302", "3");
        // Returns the editor's result with challengeRefresh true so the map reloads; 1-2 turning
        // enabled shows the pass took effect, and 1-1 stays enabled but no longer clickable.
        shadowOf(activity).receiveResult(editor, 9507, new Intent().putExtra("challengeRefresh", true));
        ServerRule.await(() -> level(activity, "1-2").isEnabled());
        assertTrue(level(activity, "1-1").isEnabled());
        assertFalse(level(activity, "1-1").hasOnClickListeners());
    }

    /** Opens the first open level from the map and starts the editor on it, as the app does. */
    private MainActivity playFirstOpenLevel(Challenge2Activity map, String label) {
        level(map, label).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent editorIntent = shadowOf(map).getNextStartedActivity();
        // The cached default outfit and catalogue of an earlier test point at that test's server; start afresh.
        DressCache.writeNormalDressList(new ArrayList<>());
        DressCache.writeDressList(new ArrayList<>());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, editorIntent).setup().get();
        // Waits until the editor can submit and no dialog is showing, so the next latest dialog is
        // the submit outcome.
        ServerRule.await(() -> editor.findViewById(R.id.iv_post).isEnabled());
        ServerRule.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The default outfit is on the canvas.
        LDImageView canvas = editor.findViewById(R.id.iv_ld);
        // An item of category 2 on the canvas is the sign that the default outfit has been put on.
        ServerRule.await(() -> wears(canvas, "2"));
        return editor;
    }

    private static boolean wears(LDImageView canvas, String categoryId) {
        // True when any layer on the canvas has the given category id, compared as strings.
        return canvas.getListDrawableBean().stream().anyMatch(b -> categoryId.equals(b.getCategoryId()));
    }

    private String bambooOnServer() throws Exception {
        return server.get("du/getbambooInfo.php", TOKEN);
    }

    @Test
    public void levelSubmittedWithTheRequiredItemPasses() {
        // Level 1-1 asks for a top (category 3); the default outfit wears one.
        Challenge2Activity map = open();
        MainActivity editor = playFirstOpenLevel(map, "1-1");
        assertTrue(wears(editor.findViewById(R.id.iv_ld), "3"));
        // Submitting posts the outfit; an AwardDialog means the server accepted it.
        editor.findViewById(R.id.iv_post).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
    }

    @Test
    public void levelSubmittedWithoutTheRequiredItemFails() throws Exception {
        // Level 1-2 asks for a bottom (category 4), which the default outfit lacks.
        pass("11", "302", "3");
        Challenge2Activity map = open();
        MainActivity editor = playFirstOpenLevel(map, "1-2");
        assertFalse(wears(editor.findViewById(R.id.iv_ld), "4"));
        editor.findViewById(R.id.iv_post).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof ChallengeFailDialog);
    }

    @Test
    public void levelsRequiredItemIsDressedAndPasses() throws Exception {
        // Level 1-2 asks for a bottom; with the editor's first label every bottom is listed.
        pass("11", "302", "3");
        MainActivity editor = playFirstOpenLevel(open(), "1-2");
        MainActivityTest.dress(editor, "4", 1); // 百褶裙
        // The tap applies the bottom asynchronously, so the test waits until category 4 is on the
        // canvas before submitting.
        ServerRule.awaitRunning(() -> wears(editor.findViewById(R.id.iv_ld), "4"));
        editor.findViewById(R.id.iv_post).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
    }

    @Test
    public void tipSpentLowersTheBambooCount() throws Exception {
        // Chapter 2's level asks 1 bamboo for its tip; a new player holds 2.
        pass("11", "302", "3");
        pass("12", "402", "4");
        Challenge2Activity map = open();
        assertEquals("2", ((TextView) map.findViewById(R.id.tv_cur)).getText().toString());
        MainActivity editor = playFirstOpenLevel(map, "2-1");
        // The server still holds 2 bamboo before the tip; the dialog shows that count, and
        // confirming spends 1, which AppPrefs.intSlotI records.
        assertTrue(bambooOnServer().contains("\"propsNum\":\"2\""));

        editor.findViewById(R.id.img_challenge_tips).performClick();
        ChallengeGuideDialog tip = (ChallengeGuideDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) tip.findViewById(R.id.tv_num)).getText().toString());
        tip.findViewById(R.id.btn_confirm).performClick();
        assertEquals(1, AppPrefs.intSlotI);
        // bambooOnServer throws a checked exception the lambda cannot pass on, so it is rethrown
        // as an AssertionError.
        ServerRule.await(() -> {
            try {
                return bambooOnServer().contains("\"propsNum\":\"1\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void chapterPrizeClaimedOnceThenRefused() throws Exception {
        pass("11", "302", "3");
        pass("12", "402", "4");
        Challenge2Activity activity = open();
        // Both levels passed: the map opens on chapter 2; go back to chapter 1.
        activity.findViewById(R.id.btn_left).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_cur)).getText().toString());

        // The chapter box opens PrizeDialog; a successful claim shows AwardDialog, then the claim
        // button is disabled and relabelled 已领取.
        activity.findViewById(R.id.btn_box).performClick();
        PrizeDialog prize = (PrizeDialog) ShadowDialog.getLatestDialog();
        Button claim = prize.findViewById(R.id.btn_confirm);
        assertTrue(claim.isEnabled());
        claim.performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        assertFalse(claim.isEnabled());
        assertEquals("已领取", claim.getText().toString());

        // A second claim of the same chapter is refused by the server.
        claim.performClick();
        // The refusal arrives as a toast; String.valueOf keeps the comparison from failing while
        // no toast has appeared yet.
        ServerRule.await(() -> "奖励已领取".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Stores the logged-in token where the app reads it (BindingPrefs keeps its preferences across tests). */
    private static void logIn(String token) {
        // Same steps as Screens.signIn, without the toast reset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", token).commit();
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit();
    }
}
