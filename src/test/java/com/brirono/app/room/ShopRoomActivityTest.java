/*
 * Drives the furniture shop screen with Robolectric against the server that ServerRule provides.
 * Each test signs in and waits for the shop list to load its two packages, then taps the second
 * row's download button to unlock the free one. It then checks where the result shows up: the
 * package's shelf unlocked in the room editor, a confirmation dialog guarding a saved room before
 * the editor starts, or the shelf placed on the sticker board after Home's icon leads through the
 * shop. The layout and await helpers are shared: layout gives a RecyclerView a size so its view
 * holders exist for clicks, and await lets the main looper advance while polling.
 */
package com.brirono.app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brirono.app.AppPrefs;
import com.brirono.app.ClearDialog;
import com.brirono.app.FurnitureAdapter;
import com.brirono.app.MatterPkgAdapter;
import com.brirono.app.ServerRule;
import com.brirono.app.room.entity.RoomDress;
import com.brirono.app.ui2.HomeActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The furniture shop against the stand-in server: its one category holds the paid package rpk1
 * and the free package rpk2, which opens the shelf r104 in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRoomActivityTest {

    /**
     * As a JUnit rule the server is set up around each test, so every test starts from the same
     * packages and unlock states.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        // The token goes into both the default preferences and BindingPrefs. commit is used rather
        // than apply so both are stored before any activity is built.
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "shop-test").commit();
        BindingPrefs.getPrefs(app).edit().putString("token", "shop-test").commit();
        // A new start has no editor open: an earlier test's editor stays in this static.
        EditRoomActivity.instance = null;
    }

    @Test
    public void freePackageUnlockedInTheShopShowsUnlockedInTheEditor() {
        // Opened with INTENT_ROOM_FROM set to "home"; the saved-room test builds its intent
        // without that extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopRoomActivity.class)
                .putExtra(ShopRoomActivity.INTENT_ROOM_FROM, "home");
        ShopRoomActivity shop = Robolectric.buildActivity(ShopRoomActivity.class, intent).setup().get();
        RecyclerView list = shop.findViewById(R.id.rl_matter_shop);
        MatterPkgAdapter adapter = (MatterPkgAdapter) list.getAdapter();
        // The adapter is filled from the server asynchronously, so this polls until both packages,
        // rpk1 and rpk2, are in.
        await(() -> adapter.getItemCount() == 2);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        // Guards the index, so position 1 is known to be the free package before its row is
        // clicked.
        assertEquals("rpk2", adapter.getItem(1).getPackageId());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.fl_btn_down).performClick();
        // The row turns to "use" at once; the reported unlock reloads the list from the server.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_btn_go_to_edit).getVisibility());
        // Checking the item count together with the flag waits for the list reloaded from the
        // server, not just the row's local state.
        await(() -> adapter.getItemCount() == 2 && "1".equals(adapter.getItem(1).getIsUnlock()));

        // The editor is built only after the unlock has reached the server, so its furniture list
        // loads with rpk2's shelf already unlocked.
        EditRoomActivity editor = Robolectric.buildActivity(EditRoomActivity.class,
                new Intent(shop, EditRoomActivity.class)).setup().get();
        RoomEditFragment room = (RoomEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(RoomEditFragment.class.getName());
        // RoomEditFragment adds the furniture fragment for category r1 later, under a tag made of
        // the class name plus the category id, so its presence is polled.
        await(() -> room.getChildFragmentManager()
                .findFragmentByTag(FurnitureFragment.class.getName() + "r1") != null);
        FurnitureFragment furniture = (FurnitureFragment) room.getChildFragmentManager()
                .findFragmentByTag(FurnitureFragment.class.getName() + "r1");
        RecyclerView rv = furniture.getView().findViewById(R.id.rv_furniture);
        FurnitureAdapter items = (FurnitureAdapter) rv.getAdapter();
        await(() -> items.getItemCount() > 0);
        layout(rv);
        boolean found = false;
        // Every item is scanned because the shelf's position in the category is not fixed. found
        // makes sure r104 was present at all, so the asserts inside the loop cannot be skipped
        // silently.
        for (int i = 0; i < items.getItemCount(); i++) {
            RoomDress d = items.getItem(i);
            if (d != null && "r104".equals(d.getDressupId())) {
                found = true;
                assertEquals("1", d.getIsUnlock());
                // The lock icon must not be visible on the unlocked shelf's cell; GONE and
                // INVISIBLE both pass.
                assertTrue(rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_lock)
                        .getVisibility() != View.VISIBLE);
            }
        }
        assertTrue(found);
    }

    @Test
    public void usingAPackageOverASavedRoomAsksFirstThenOpensTheEditorWithIt() {
        // Marking a room as saved is what makes the shop ask before replacing it.
        AppPrefs.setHasSaved(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopRoomActivity.class);
        ShopRoomActivity shop = Robolectric.buildActivity(ShopRoomActivity.class, intent).setup().get();
        useTheFreePackage(shop);

        // peekNextStartedActivity checks that nothing has started yet without consuming the queue,
        // so getNextStartedActivity below still sees the editor.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ClearDialog);
        assertNull(shadowOf(shop).peekNextStartedActivity());
        // Confirming starts the editor, and the package's dress ids travel in one string extra
        // that must contain r104.
        ask.findViewById(R.id.tv_confirm).performClick();
        Intent started = shadowOf(shop).getNextStartedActivity();
        assertEquals(EditRoomActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra(EditRoomActivity.dressIdListKey).contains("r104"));
    }

    @Test
    public void homesRoomIconOpensTheShopWhoseUsePlacesThePackageInTheEditor() {
        // Home as the login screen opens it for a stored token; its icon group cycles store, lottery, room shop.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup icons = home.findViewById(R.id.fl_dynamic_icon);
        Intent toShop = null;
        // There are three clicks, one for each icon in the cycle. Each time, the loop waits for
        // the group to hold its single icon, and only the intent from the third click, the room
        // shop, is kept.
        for (int i = 0; i < 3; i++) {
            await(() -> icons.getChildCount() == 1);
            icons.getChildAt(0).performClick();
            toShop = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(ShopRoomActivity.class.getName(), toShop.getComponent().getClassName());
        // The shop is built from Home's own intent, so it starts with whatever extras Home sets.
        ShopRoomActivity shop = Robolectric.buildActivity(ShopRoomActivity.class, toShop).setup().get();
        useTheFreePackage(shop);

        // With no saved room, use starts the editor straight away and no dialog comes first.
        Intent toEditor = shadowOf(shop).getNextStartedActivity();
        EditRoomActivity editor = Robolectric.buildActivity(EditRoomActivity.class, toEditor).setup().get();
        StickerView board = editor.findViewById(R.id.sticker_room);
        // The editor places the shelf on the sticker board asynchronously;
        // EditRoomActivityTest.sticker finds it by the dress id r104.
        await(() -> EditRoomActivityTest.sticker(board, "r104") != null);
    }

    /** The shop's free package (rpk2) unlocked, then its "use". */
    private static void useTheFreePackage(ShopRoomActivity shop) {
        RecyclerView list = shop.findViewById(R.id.rl_matter_shop);
        MatterPkgAdapter adapter = (MatterPkgAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() == 2);
        layout(list);
        // Download on row 1 unlocks the free package. The list then reloads, so layout runs again
        // to bind fresh holders before use is tapped.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_btn_down).performClick();
        await(() -> "1".equals(adapter.getItem(1).getIsUnlock()));
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_btn_go_to_edit).performClick();
    }

    private static void layout(RecyclerView rv) {
        // A fixed exact size of 1080 by 4000 pixels is enough to lay out both rows, so both view
        // holders exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** Waits as ServerRule.await does, letting the main clock run too (the screens post delayed work). */
    static void await(java.util.function.BooleanSupplier condition) {
        // Each poll first idles the main looper for 100 ms of virtual time, so delayed posts can
        // run, and only then reads the condition.
        ServerRule.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
