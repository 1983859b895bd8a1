/*
 * Opens the store screen the way Home launches it and walks three purchases through its views: a
 * coin-bought package that then shows in the wardrobe, a package too dear for a new user that
 * leads to the recharge dialog, and a single item bought from the SKU grid. Before each test,
 * logIn stores a token and a bound state in BindingPrefs on a plain host Activity. Then openStore
 * takes the launch intent and builds the StoreActivity from it. Loading happens asynchronously, so
 * each step waits with ServerRule.awaitRunning for rows or dialogs before it clicks or asserts.
 */
package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirono.app.InsufficientDialog;
import com.brirono.app.MaterialSkuAdapter;
import com.brirono.app.MatterPackageAdapter;
import com.brirono.app.MatterPackageDialog;
import com.brirono.app.PayDialog;
import com.brirono.app.ServerRule;
import com.brirono.app.SuitDialog;
import com.brirono.app.WardrobeAdapter;
import com.brirono.app.entity.UserUnlockBean;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Plain host Activity. It holds the login prefs and is the context that launches the store,
     * and openStore reads the intent it recorded.
     */
    private Activity home;

    @Before
    public void logIn() {
        // setup() runs create, start and resume, so the host is a live context for the prefs
        // writes below.
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is stored before the store is launched, so the store finds the user already
        // logged in when it loads.
        BindingPrefs.saveToken(home, "store-user");
        // A bound account: no binding prompt over the screens.
        BindingPrefs.saveBindingState(home, "true");
    }


    /** The store as Home opens it (its store button: StoreActivity.launch(this, "home")). */
    private StoreActivity openStore() {
        StoreActivity.launch(home, "home");
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // StoreActivity from that intent and keeps whatever extras launch put in it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // A position has no view holder until it is bound and laid out, so this returns null until
        // then and callers wait for a non-null row before using it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void packageBoughtWithCoinsShowsUnlockedInStoreThenInWardrobe() {
        StoreActivity store = openStore();
        final RecyclerView list = store.findViewById(R.id.rl_matter_shop);
        // A count above zero is not enough on its own, because row 0 may still be unlaid, so the
        // wait also needs its view.
        ServerRule.awaitRunning(() -> list.getAdapter().getItemCount() > 0 && row(list, 0) != null);
        final MatterPackageAdapter adapter = (MatterPackageAdapter) list.getAdapter();
        assertEquals("pk1", adapter.getItem(0).getPackageId());
        // pk1 starts locked ("0") with its pay button visible; these are the before-purchase
        // values the end of the test compares against.
        assertEquals("0", adapter.getItem(0).getIsUnlock());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_pay).getVisibility());

        row(list, 0).findViewById(R.id.ll_pay).performClick();
        // Pay only opens the SuitDialog, and the purchase goes through its ll_confirm, so the
        // dialog must be showing before the confirm click.
        ServerRule.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof SuitDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm).performClick();

        // The list reloads with the package unlocked, and the award dialog offers the wardrobe.
        ServerRule.awaitRunning(() -> "1".equals(adapter.getItem(0).getIsUnlock()) && row(list, 0) != null
                && row(list, 0).findViewById(R.id.fl_btn_go_to_edit).getVisibility() == View.VISIBLE);
        // Once unlocked, the row hides its pay button and shows the go-to-edit button the wait
        // above looked for.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_pay).getVisibility());
        // The latest dialog is now the award dialog shown after the purchase, not the SuitDialog.
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award.isShowing());
        award.findViewById(R.id.btn_confirm).performClick();

        // Confirming the award starts WardrobeActivity, which again is only recorded, so the test
        // builds it from that intent.
        Intent toWardrobe = shadowOf(store).getNextStartedActivity();
        assertEquals(WardrobeActivity.class.getName(), toWardrobe.getComponent().getClassName());
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, toWardrobe).setup().get();
        final RecyclerView unlocked = wardrobe.findViewById(R.id.rl_unlock);
        ServerRule.awaitRunning(() -> unlocked.getAdapter().getItemCount() > 0);
        WardrobeAdapter rows = (WardrobeAdapter) unlocked.getAdapter();
        // Keeps the last bean whose package is pk1. If none matches, bought stays null and the
        // size check below throws, failing the test.
        UserUnlockBean bought = null;
        for (UserUnlockBean bean : rows.getItems()) {
            if ("pk1".equals(bean.getPackageId())) bought = bean;
        }
        assertEquals(3, bought.getData().size());
    }

    @Test
    public void buyingWithoutEnoughCoinsOpensTheRechargeDialog() {
        StoreActivity store = openStore();
        final RecyclerView list = store.findViewById(R.id.rl_matter_shop);
        // Position 1 is used here, so the wait needs at least two items and a laid-out second row.
        ServerRule.awaitRunning(() -> list.getAdapter().getItemCount() > 1 && row(list, 1) != null);
        MatterPackageAdapter adapter = (MatterPackageAdapter) list.getAdapter();
        assertEquals("pk2", adapter.getItem(1).getPackageId());

        // pk2 costs 120 coins; a new user has 100.
        row(list, 1).findViewById(R.id.ll_pay).performClick();
        ServerRule.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof SuitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm).performClick();

        // With 120 coins needed against 100, confirming yields an InsufficientDialog instead of an
        // unlock.
        ServerRule.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof InsufficientDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog insufficient = ShadowDialog.getLatestDialog();
        insufficient.findViewById(R.id.tv_recharge).performClick();

        // No wait here: the recharge click must show the PayDialog at once, on the same thread.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertTrue(pay.isShowing());
        // The failed purchase leaves pk2 locked.
        assertEquals("0", adapter.getItem(1).getIsUnlock());
    }
    @Test
    public void singleItemBoughtInTheSkuGridShowsUnlocked() {
        StoreActivity store = openStore();
        final RecyclerView categories = store.findViewById(R.id.rv_cat);
        // Exactly two categories are expected, and row 1 must be laid out before it can be
        // clicked.
        ServerRule.awaitRunning(() -> categories.getAdapter().getItemCount() == 2 && row(categories, 1) != null);
        // The second category ("2") lists single items in the grid.
        row(categories, 1).performClick();
        final RecyclerView grid = store.findViewById(R.id.rl_sku);
        // The grid must become visible after the category click as well as have a laid-out first
        // cell.
        ServerRule.awaitRunning(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() > 0 && row(grid, 0) != null);
        // Before purchase the cell shows its price; after it the txt_unlock label appears instead.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.txt_price).getVisibility());

        row(grid, 0).performClick();
        // A grid cell is confirmed through a MatterPackageDialog, not the SuitDialog used for
        // packages.
        ServerRule.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof MatterPackageDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm).performClick();

        // The wait is on the unlock label; the adapter's "1" is then checked as the data behind
        // it.
        ServerRule.awaitRunning(() -> row(grid, 0) != null && row(grid, 0).findViewById(R.id.txt_unlock).getVisibility() == View.VISIBLE);
        assertEquals("1", ((MaterialSkuAdapter) grid.getAdapter()).getItem(0).getIsUnlock());
    }
}
