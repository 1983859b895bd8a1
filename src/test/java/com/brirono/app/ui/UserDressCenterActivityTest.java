/*
 * Checks the dress center that UserDressCenterActivity.start opens: picking an unlocked item and
 * starting the editor with it, the reward tab, and the empty-state links to the shop and the
 * challenge map. Each test saves a token and binding state through BindingPrefs on a bare host
 * activity, calls start, and builds the started intent into a live activity. The first test buys
 * product p3 with coins on the server beforehand, so its unlocked list has something to pick.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirono.app.AppConfig;
import com.brirono.app.ServerRule;
import com.brirono.app.ui2.Challenge2Activity;
import com.brirono.app.ui2.StoreActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDressCenterActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void useOpensTheEditorWithTheItemOn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindingPrefs.saveToken(host, "dress-center-user");
        BindingPrefs.saveBindingState(host, "true");
        // Buys p3 directly on the server; code 0 in the JSON reply marks success, and the reply
        // becomes the message if the check fails.
        String bought = server.get("du/payWithCoin.php?productId=p3", "dress-center-user");
        assertTrue(bought, bought.contains("\"code\":0"));

        // The router's userCenter link opens the legacy dress center.
        UserDressCenterActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        UserDressCenterActivity center = Robolectric.buildActivity(UserDressCenterActivity.class, intent).setup().get();
        final RecyclerView rows = center.findViewById(R.id.rl_unlock);
        // The list is nested: each row of rl_unlock holds its own RecyclerView item_rl of cells,
        // so the test waits for more than one item and a bound first row, then for that row's
        // first cell, before clicking it.
        ServerRule.awaitRunning(() -> rows.getAdapter().getItemCount() > 1 && rows.findViewHolderForAdapterPosition(0) != null);
        final RecyclerView cells = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl);
        ServerRule.awaitRunning(() -> cells.findViewHolderForAdapterPosition(0) != null);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With a cell picked, begin must open MainActivity carrying the pick in dressData, which
        // must contain 905.
        center.findViewById(R.id.btn_begin).performClick();

        Intent editor = shadowOf(center).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("dressData"), editor.getStringExtra("dressData").contains("905"));

        // The other tab drops the pick: "begin" then opens nothing.
        center.findViewById(R.id.btn_prize).performClick();
        // getNextStartedActivity consumes each intent it returns, so null here means begin started
        // nothing new after the tab switch.
        center.findViewById(R.id.btn_begin).performClick();
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void emptyListsLinkToTheShopAndToTheChallenge() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindingPrefs.saveToken(host, "empty-center-user");
        BindingPrefs.saveBindingState(host, "true");
        // The server's challenge switch, as the start-up config stores it.
        AppConfig.setFlag(host, AppConfig.CHALLENGE_ENABLE_KEY, true);
        UserDressCenterActivity.start(host);
        UserDressCenterActivity center = Robolectric.buildActivity(UserDressCenterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // A user with nothing unlocked gets the no-unlock view once the list has loaded; its shop
        // link must open StoreActivity.
        final View noUnlock = center.findViewById(R.id.view_stub_no_unlock);
        ServerRule.awaitRunning(() -> noUnlock.getVisibility() == View.VISIBLE);
        noUnlock.findViewById(R.id.tv_go_shop).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // The reward tab shows its no-reward view at once, without a wait; its challenge link must
        // open Challenge2Activity, with the challenge flag set above in place.
        center.findViewById(R.id.btn_prize).performClick();
        View noReward = center.findViewById(R.id.view_stub_no_reward);
        assertEquals(View.VISIBLE, noReward.getVisibility());
        noReward.findViewById(R.id.tv_go_challenge).performClick();
        assertEquals(Challenge2Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
