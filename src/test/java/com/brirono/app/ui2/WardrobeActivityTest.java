/*
 * Checks the wardrobe screen for three users: one who bought a package, one who won a challenge
 * prize, and one who owns nothing. Each test logs in on a plain host Activity through BindingPrefs
 * and sets up what the user owns by calling the server directly with server.get. It then starts
 * WardrobeActivity and builds it from the intent Robolectric recorded. Selecting a cell and
 * pressing btn_begin must open MainActivity with the selection in the "dressData" extra, and with
 * nothing selected no activity starts.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.BitmapHolderDrawable;
import com.brirono.app.ServerRule;
import com.brirono.app.ui.MainActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class WardrobeActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void useOpensTheEditorWithTheItemOn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindingPrefs.saveToken(host, "wardrobe-user");
        // A bound account: no binding prompt over the screens.
        BindingPrefs.saveBindingState(host, "true");
        // The user owns the background package pk3 (product p3, item 905), bought with coins.
        String bought = server.get("du/payWithCoin.php?productId=p3", "wardrobe-user");
        // The response itself is the assertion message, so a failed purchase prints what the
        // server answered.
        assertTrue(bought, bought.contains("\"code\":0"));

        WardrobeActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, intent).setup().get();
        final RecyclerView rows = wardrobe.findViewById(R.id.rl_unlock);
        // Each wardrobe row holds its own RecyclerView of cells, so row 0 must be bound before its
        // inner grid can be reached.
        ServerRule.awaitRunning(() -> rows.getAdapter().getItemCount() > 1 && rows.findViewHolderForAdapterPosition(0) != null);

        final RecyclerView cells = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl);
        ServerRule.awaitRunning(() -> cells.findViewHolderForAdapterPosition(0) != null);
        // Selecting comes first; btn_begin only passes on what is already selected.
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        wardrobe.findViewById(R.id.btn_begin).performClick();

        Intent editor = shadowOf(wardrobe).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // intentFrom tells the editor which screen opened it; from the wardrobe it is "clothes".
        assertEquals("clothes", editor.getStringExtra("intentFrom"));
        assertTrue(editor.getStringExtra("dressData"), editor.getStringExtra("dressData").contains("905"));
    }

    @Test
    public void aWonPrizeShowsAndOpensTheEditorWithItOn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindingPrefs.saveToken(host, "prize-user");
        BindingPrefs.saveBindingState(host, "true");
        // Level 11 passed with a top: its prize is the 水手服 (302).
        String json = "[{\"dressupId\":\"301\",\"categoryId\":\"3\"}]";
        // The JSON holds quotes, brackets and braces, so it is URL-encoded for the query. The
        // UTF-8 overload declares a checked exception, hence throws Exception on the test.
        assertTrue(server.get("du/challenge.php?challengeId=11&dressupJson=" + URLEncoder.encode(json, "UTF-8"), "prize-user")
                .contains("\"isSuccess\":\"1\""));

        WardrobeActivity.start(host);
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // btn_prize switches the screen to the rl_prize list of won items.
        wardrobe.findViewById(R.id.btn_prize).performClick();
        final RecyclerView prizes = wardrobe.findViewById(R.id.rl_prize);
        // The wait is until the first prize's image holds a BitmapHolderDrawable, not merely until
        // the row exists.
        ServerRule.awaitRunning(() -> prizes.findViewHolderForAdapterPosition(0) != null && ((ImageView) prizes
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img)).getDrawable() instanceof BitmapHolderDrawable);
        prizes.findViewHolderForAdapterPosition(0).itemView.performClick();
        wardrobe.findViewById(R.id.btn_begin).performClick();

        Intent editor = shadowOf(wardrobe).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // Matching "\"302\"" with quotes means the id must appear as a whole JSON string, so a
        // longer number containing 302 would not pass.
        assertTrue(editor.getStringExtra("dressData"), editor.getStringExtra("dressData").contains("\"302\""));
    }

    @Test
    public void beginWithNothingSelectedStaysInTheWardrobe() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh token that has bought nothing, so the wardrobe loads empty.
        BindingPrefs.saveToken(host, "empty-wardrobe");
        // A bound account: no binding prompt over the screens.
        BindingPrefs.saveBindingState(host, "true");
        WardrobeActivity.start(host);
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final View empty = wardrobe.findViewById(R.id.view_stub_no_unlock);
        // Waiting for the empty-state view ensures loading has finished. Otherwise no started
        // activity could mean only that the list was not loaded yet.
        ServerRule.awaitRunning(() -> empty.getVisibility() == View.VISIBLE);

        wardrobe.findViewById(R.id.btn_begin).performClick();
        // getNextStartedActivity gives null when nothing was started since the last read.
        assertEquals(null, shadowOf(wardrobe).getNextStartedActivity());
    }
}
