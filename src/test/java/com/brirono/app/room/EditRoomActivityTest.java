package com.brirono.app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.DressCache;
import com.brirono.app.FurnitureAdapter;
import com.brirono.app.ItemData;
import com.brirono.app.PaySuccessDialog;
import com.brirono.app.ServerRule;
import com.brirono.app.room.entity.RoomDress;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui.WelcomeActivity;
import com.brirono.app.widget.LDImageView;
import com.brirono.app.widget.tablayout.SlidingImgTabLayout;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * The room editor against the stand-in server: the default room holds the sofa r101; the free
 * round table r105 is placed from the furniture list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRoomActivityTest {

    /**
     * JUnit runs the rule's before() ahead of signIn, so the server and its jxly.server property
     * are already in place, and earlier receivers are dropped, when the token is written.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        // The token goes into both the default preferences and BindingPrefs. commit() rather than
        // apply() makes each write finish before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "room-test").commit();
        BindingPrefs.getPrefs(app).edit().putString("token", "room-test").commit();
    }

    @Test
    public void placedPiecesComeBackAtTheirPlacesAndFlipsAfterSaving() {
        // Place, drag, select, flip, then save and reopen: the second editor must rebuild both
        // pieces from what the first one saved.
        ActivityController<EditRoomActivity> first = open();
        StickerView board = first.get().findViewById(R.id.sticker_room);
        placeFromList(first.get(), "r105");
        h table = sticker(board, "r105");
        // Moves the table 40 px right and 30 px up, so its saved place differs from where the list
        // put it.
        drag(board, table, 40, -30);
        tap(board, table.h());
        // Only after the tap above selects the table are its corner icons live; corner 2 is the
        // left-bottom one.
        tapIcon(board, table, 2); // flip icon
        assertTrue(table.n());
        // Both points are read after the drag and flip, so they are what the reload must
        // reproduce.
        PointF sofaAt = sticker(board, "r101").h();
        PointF tableAt = table.h();

        first.get().findViewById(R.id.iv_save).performClick();
        // The save counts as done once SaveRoomFragment is attached under its class-name tag.
        await(() -> first.get().getSupportFragmentManager()
                .findFragmentByTag(SaveRoomFragment.class.getName()) != null);
        // The first editor is fully torn down so that the second one can only learn the room from
        // the saved state.
        first.pause().stop().destroy();

        ActivityController<EditRoomActivity> second = open();
        StickerView board2 = second.get().findViewById(R.id.sticker_room);
        await(() -> sticker(board2, "r105") != null);
        // Exactly two stickers, the sofa and the table; the reload must not add the default sofa
        // on top of the saved one.
        assertEquals(2, board2.getStickers().size());
        assertNear(sofaAt, sticker(board2, "r101").h());
        assertNear(tableAt, sticker(board2, "r105").h());
        assertTrue(sticker(board2, "r105").n());
        assertTrue(!sticker(board2, "r101").n());
    }

    @Test
    public void savedPictureLandsInTheAlbum() {
        ActivityController<EditRoomActivity> c = open();
        // The stream must be registered before the save click, because it is bound to insert id 1,
        // the first picture the resolver inserts.
        ByteArrayOutputStream picture = ServerRule.albumPicture(c.get());
        c.get().findViewById(R.id.iv_save).performClick();
        await(() -> picture.size() > 0);
        ContentValues saved = Shadows.shadowOf(c.get().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // For example, an app labelled X must write to "Pictures/X".
        assertEquals(Environment.DIRECTORY_PICTURES + "/" + c.get().getApplicationInfo().loadLabel(c.get().getPackageManager()),
                saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"));
    }

    @Test
    public void deletingTheSelectedPieceLeavesTheOther() {
        ActivityController<EditRoomActivity> c = open();
        StickerView board = c.get().findViewById(R.id.sticker_room);
        placeFromList(c.get(), "r105");
        h table = sticker(board, "r105");
        tap(board, table.h());
        tapIcon(board, table, 0); // delete icon
        await(() -> sticker(board, "r105") == null);
        assertNotNull(sticker(board, "r101"));
        assertEquals(1, board.getStickers().size());
    }

    @Test
    public void paidPieceBoughtWithASuccessSetByTheTestShowsPaySuccess() {
        // Billing answers unpaid unless the test itself says the Alipay payment went through.
        PayTask.setResultForTest("9000", "ok");
        try {
            ActivityController<EditRoomActivity> c = open();
            // Checked before buying, so the later getUserNewTip can only come from the payment.
            assertTrue(!events().contains("getUserNewTip"));
            placeFromList(c.get(), "r102");
            // A paid piece opens the pay sheet instead of landing on the board, and that sheet
            // shows r102's title.
            assertEquals("落地灯", ((TextView) c.get().findViewById(R.id.tv_product_title)).getText().toString());
            c.get().findViewById(R.id.iv_alipay).performClick();
            // The binding prompt may follow it.
            await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PaySuccessDialog && d.isShowing()));
            // The success refreshes the user's new tips.
            await(() -> events().contains("getUserNewTip"));
        } finally {
            PayTask.setResultForTest(null, null);
        }
    }

    @Test
    public void aScenesOutfitIsWornInTheDressUpEditorOpenedFromTheCharacterTab() {
        ActivityController<EditRoomActivity> c = open();
        SlidingImgTabLayout tabs = c.get().findViewById(R.id.layout_room_cat);
        // The tab list loads from the server; clicking before rs1 arrives would find no tab.
        await(() -> tabs.getTabs().stream().anyMatch(t -> "rs1".equals(((ItemData) t).getCategoryId())));
        // Tab i is child i of the strip's first child, so the index found in getTabs() is used to
        // click that view.
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            if ("rs1".equals(((ItemData) tabs.getTabs().get(i)).getCategoryId())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            }
        }
        RoomEditFragment room = (RoomEditFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag(RoomEditFragment.class.getName());
        // Each category's CharacterFragment is tagged with its class name plus the category id.
        String tag = CharacterFragment.class.getName() + "rs1";
        await(() -> room.getChildFragmentManager().findFragmentByTag(tag) != null);
        RecyclerView rv = room.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_character);
        // The first tap places the scene s1 in the room (its row shows the edit mark), the second
        // opens it in the dress-up editor.
        for (int visible : new int[] {View.INVISIBLE, View.VISIBLE}) {
            // The list is measured and laid out on each round, since view holders exist only after
            // a layout and the data may arrive late. A 4000 by 200 px box leaves room for the
            // first row.
            await(() -> {
                rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 4000, 200);
                return rv.findViewHolderForAdapterPosition(0) != null && rv.findViewHolderForAdapterPosition(0)
                        .itemView.findViewById(R.id.iv_edit).getVisibility() == visible;
            });
            // First pass: the row shows no edit mark, and the click places s1. Second pass: the
            // mark is visible, and the click opens the editor.
            rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content).performClick();
        }
        Intent toDress = Shadows.shadowOf(c.get()).getNextStartedActivity();
        // The dress-up editor is MainActivity, reached through the intent the room screen started.
        assertEquals(MainActivity.class.getName(), toDress.getComponent().getClassName());
        // The editor's base outfits come from the app's start (Welcome's prefetch); without them the
        // editor's applyDressUp recurses until the stack overflows whenever the catalogue answers first.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Welcome is only set up here, not followed, and the test waits until its prefetch has
        // filled DressCache.
        await(() -> !DressCache.readFixedDressList().isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toDress).setup().get();
        LDImageView figure = main.findViewById(R.id.iv_ld);
        // Passes once the figure's drawable list holds an entry with dressupId 401.
        await(() -> figure.getListDrawableBean().stream().anyMatch(b -> b != null && "401".equals(b.getDressupId())));
    }

    /** Opens the editor the way the app does and waits for the saved (or default) room. */
    private ActivityController<EditRoomActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity.class);
        ActivityController<EditRoomActivity> c = Robolectric.buildActivity(EditRoomActivity.class, intent).setup();
        StickerView board = c.get().findViewById(R.id.sticker_room);
        // The sofa appearing shows that the room has loaded, whether it came from a saved state or
        // the default.
        await(() -> sticker(board, "r101") != null);
        return c;
    }

    /** Taps the piece's row in the furniture list and waits for it on the board. */
    private void placeFromList(EditRoomActivity activity, String dressupId) {
        RoomEditFragment room = (RoomEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RoomEditFragment.class.getName());
        // The furniture list for category r1 is a child fragment, added only after its data
        // arrives.
        await(() -> room.getChildFragmentManager()
                .findFragmentByTag(FurnitureFragment.class.getName() + "r1") != null);
        FurnitureFragment list = (FurnitureFragment) room.getChildFragmentManager()
                .findFragmentByTag(FurnitureFragment.class.getName() + "r1");
        RecyclerView rv = list.getView().findViewById(R.id.rv_furniture);
        FurnitureAdapter adapter = (FurnitureAdapter) rv.getAdapter();
        await(() -> adapter.getItemCount() > 0);
        // A manual measure and layout create the view holders that
        // findViewHolderForAdapterPosition needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 200);
        // The last row whose id matches wins; pos stays -1 when no row matches, and the assertion
        // then fails.
        int pos = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RoomDress d = adapter.getItem(i);
            if (d != null && dressupId.equals(d.getDressupId())) {
                pos = i;
            }
        }
        assertTrue(pos >= 0);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_content).performClick();
        // A non-empty title means the pay sheet opened, so nothing is placed on the board and
        // waiting for the sticker would hang until the timeout.
        if (((TextView) activity.findViewById(R.id.tv_product_title)).length() > 0) {
            return; // a paid piece opened the pay sheet
        }
        StickerView board = activity.findViewById(R.id.sticker_room);
        await(() -> sticker(board, dressupId) != null);
    }

    /**
     * Matches by the RoomDress that l() returns. It returns null when no sticker matches, which
     * lets callers wait for a piece to appear or to go away.
     */
    static h sticker(StickerView board, String dressupId) {
        for (h s : board.getStickers()) {
            if (s != null && s.l() instanceof RoomDress && dressupId.equals(((RoomDress) s.l()).getDressupId())) {
                return s;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with metaState 0. The event is recycled
        // after dispatch because obtain() takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, PointF p) {
        touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(v, MotionEvent.ACTION_UP, p.x, p.y);
    }

    private static void drag(View v, h s, float dx, float dy) {
        PointF p = s.h();
        touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        // Two steps of move events: for dx 40 and dy -30, the finger goes to (x+20, y-15) and then
        // to (x+40, y-30) before lifting.
        touch(v, MotionEvent.ACTION_MOVE, p.x + dx / 2, p.y + dy / 2);
        touch(v, MotionEvent.ACTION_MOVE, p.x + dx, p.y + dy);
        touch(v, MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
    }

    /** Taps the icon drawn at corner `corner` (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom). */
    private static void tapIcon(View v, h s, int corner) {
        try {
            // corners is private in Sticker, so it is reached by reflection. The array holds x,y
            // pairs, so corner 2 reads p[4] and p[5].
            Method m = Sticker.class.getDeclaredMethod("corners");
            m.setAccessible(true);
            float[] p = (float[]) m.invoke(s);
            tap(v, new PointF(p[corner * 2], p[corner * 2 + 1]));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertNear(PointF expected, PointF actual) {
        // A 3 px tolerance on each axis allows for rounding when the saved places are stored and
        // read back.
        assertEquals(expected.x, actual.x, 3f);
        assertEquals(expected.y, actual.y, 3f);
    }

    /** The stat/event and new-tip calls the stand-in received. */
    private String events() {
        return server.get("stub/events");
    }

    /** Waits as ServerRule.await does, letting the main clock run too (the screens post delayed work). */
    static void await(java.util.function.BooleanSupplier condition) {
        ServerRule.await(() -> {
            // This 100 ms step comes on top of ServerRule.await's plain idle and 10 ms sleep,
            // under the same thirty-second limit.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
