/*
 * Robolectric tests that drive the dress-up editor, MainActivity, against ServerRule's server the
 * way a user would: a guest sign-in on Home, a tap through to the editor, then taps on tabs, grid
 * cells, roles, suits and dialogs. signedOut resets binding prefs, AppConfig's static flags and
 * the DressCache folder before each test, because all of these outlive a single test. tapTab waits
 * for a category's tab and clicks it, tapItem clicks one cell of that category's fragment grid,
 * and dress chains the two. worn and unlocked then read the result from the figure's drawables and
 * the grid's adapter. Each check polls through ServerRule.awaitRunning until the asynchronous
 * loads and server calls have landed.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirono.app.AppConfig;
import com.brirono.app.ServerRule;
import com.brirono.app.ui2.HomeActivity;
import com.brirono.binding.BindingPrefs;
import com.brirono.app.DressCategoryFragment;
import com.brirono.app.DressCache;
import java.io.File;
import com.brirono.app.entity.DrawableBean;
import com.brirono.app.widget.LDImageView;
import com.brirono.app.widget.tablayout.SlidingImgTabLayout;
import com.brirono.app.ItemData;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import com.brirono.app.StickerTextDialog;
import org.json.JSONObject;
import com.brirono.app.DressUpAdapter;
import com.brirono.app.InsufficientDialog;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import com.brirono.app.SaveDialog;
import android.Manifest;
import android.os.Environment;
import android.content.ContentValues;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import org.robolectric.shadows.ShadowToast;
import com.brirono.app.CoinBuyDialog;
import com.brirono.app.DressTimeLimitDialog;
import com.brirono.app.TimeLimitDialog;
import com.alipay.sdk.app.PayTask;
import com.brirono.app.TextStyleFragment;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.j;
import org.robolectric.shadows.ShadowDialog;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * LazyLoad.ON defers creating the Application until something first asks RuntimeEnvironment for
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    /**
     * A fresh ServerRule per test; tests read its state back through get and coins, keyed by the
     * signed-in token.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        // commit writes synchronously, so the token is gone before the test starts and token()
        // returns "" until Home's guest sign-in stores a new one. editorFromHome relies on that
        // empty start to tell when sign-in has finished.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // These statics survive from one test to the next in the same JVM. Resetting showTimeLimit
        // means editorFromHome's wait passes only once this test's Home has loaded the activity
        // info.
        AppConfig.appCheck = null;
        AppConfig.showTimeLimit = false;
        // DressCache fixes its folders when first loaded: drop what an earlier test cached there
        // (catalogue and images naming that test's server), as on a fresh install.
        deleteTree(new File(DressCache.getDressDir()).getParentFile());
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete does not remove a
     * non-empty directory. listFiles gives null for a plain file or a missing path, which ends the
     * recursion there. Failed deletes are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /**
     * Returns "" when no token is stored, which is the signed-out state that signedOut sets up.
     */
    private static String token() {
        return BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).getString("token", "");
    }

    /** Guest sign-in, Home, then Home's dress button: the editor as the app opens it. */
    private MainActivity editorFromHome() {
        // ServerRule.guestHome returns the Home screen; the sign-in that stores the token is
        // awaited on the next line.
        HomeActivity home = ServerRule.guestHome();
        // Home has its token and the activity info (the sale offers) before the dress button.
        ServerRule.awaitRunning(() -> !token().isEmpty() && AppConfig.showTimeLimit);
        home.findViewById(R.id.btn_dress).performClick();
        // Home only records the started intent; the assertion checks that the dress button
        // targeted MainActivity, and the editor is then built from that same intent so its extras
        // carry over.
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // setup runs create, start and resume, so the editor's views and its first loads are
        // already under way when the tests get it.
        return Robolectric.buildActivity(MainActivity.class, editor).setup().get();
    }

    private static LDImageView figure(MainActivity main) {
        return main.findViewById(R.id.iv_ld);
    }

    /**
     * Scans every drawable bean on the figure and skips null slots; the result is true if any bean
     * carries that dressupId. For example, worn(main, "101") stays true after a clear-all because
     * the fixed body remains on the figure.
     */
    private static boolean worn(MainActivity main, String dressupId) {
        for (DrawableBean bean : figure(main).getListDrawableBean()) {
            if (bean != null && dressupId.equals(bean.getDressupId())) return true;
        }
        return false;
    }

    /**
     * Categories load asynchronously, so the method first waits until a tab with this categoryId
     * exists. It then clicks the tab view at the same index, which assumes the first child's
     * children are in the same order as getTabs(). If several tabs share the id, each of them is
     * clicked.
     */
    private static void tapTab(MainActivity main, String categoryId) {
        SlidingImgTabLayout tabs = main.findViewById(R.id.tl_dress_list_category);
        ServerRule.awaitRunning(() -> tabs.getTabs().stream().anyMatch(t -> categoryId.equals(((ItemData) t).getCategoryId())));
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            if (categoryId.equals(((ItemData) tabs.getTabs().get(i)).getCategoryId())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            }
        }
    }

    /** Taps the category's tab and the item at an adapter position of its grid. */
    private static void tapItem(MainActivity main, String fragmentTag, int position) {
        // The tag is the fragment class name followed by the category id, as built in dress. For
        // example, category "4" gives DressCategoryFragment's name + "4".
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // A DressCategoryFragment grid is rv_dress; any other fragment, such as TextStyleFragment,
        // is looked up as rv_text.
        RecyclerView grid = (RecyclerView) ((ViewGroup) f.getView()).findViewById(f instanceof DressCategoryFragment ? R.id.rv_dress : R.id.rv_text);
        // The grid fills only after its data arrives, so the method waits for a holder bound at
        // that adapter position. This is not a child index: position 1 in category "4" is the cell
        // after the clear cell.
        ServerRule.awaitRunning(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Example: dress(main, "4", 1) taps tab "4", then the second adapter cell of that category's
     * grid.
     */
    public static void dress(MainActivity main, String categoryId, int position) {
        tapTab(main, categoryId);
        tapItem(main, DressCategoryFragment.class.getName() + categoryId, position);
    }

    @Test
    public void anOutfitOpenedBeforeItsBaseSetIsCachedIsWornOnceTheSetArrives() {
        // Welcome's prefetch caches the catalogue; the base sets are then missing, as when their fetch failed.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Both the catalogue and the fixed list must be cached before they are overwritten below;
        // otherwise the prefetch could still be writing them.
        ServerRule.awaitRunning(() -> !DressCache.readDressList().isEmpty() && !DressCache.readFixedDressList().isEmpty());
        // Empty base lists: the editor opens the outfit without its base set and has to wait for
        // the set to arrive.
        DressCache.writeFixedDressList(new ArrayList<>());
        DressCache.writeNormalDressList(new ArrayList<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain host Activity; the intent is only recorded, and the editor is then
        // built from it.
        MainActivity.startWithDressData(host, "clothes", "[{\"categoryId\":\"4\",\"dressupId\":\"401\"}]", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // 401 is the requested skirt and 101 comes from the base set, so both being worn shows the
        // outfit was put on after the set arrived.
        ServerRule.awaitRunning(() -> worn(main, "401") && worn(main, "101"));
    }

    @Test
    public void dressesTwoItemsOfTwoCategories() {
        MainActivity main = editorFromHome();
        // Home's default outfit wears 201 and 301; waiting here ensures the clear-all below has
        // something to remove.
        ServerRule.awaitRunning(() -> worn(main, "201") && worn(main, "301"));
        // Clear all: back to the fixed outfit (the body).
        main.findViewById(R.id.iv_delete).performClick();
        // The clear-all asks for confirmation first; tv_confirm in the latest dialog accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ServerRule.awaitRunning(() -> worn(main, "101") && !worn(main, "201") && !worn(main, "301"));

        dress(main, "2", 0); // 短发 (hair has no clear cell)
        dress(main, "4", 1); // 百褶裙 (after the clear cell)
        ServerRule.awaitRunning(() -> worn(main, "201") && worn(main, "401"));
        // Dressing other items adds to the fixed body rather than replacing it.
        assertTrue(worn(main, "101"));
    }

    @Test
    public void addsAndEditsATextSticker() {
        MainActivity main = editorFromHome();
        StickerView stickers = main.findViewById(R.id.sticker_text);
        tapTab(main, "71");
        tapItem(main, TextStyleFragment.class.getName() + "71", 0);
        // On mobile data the first style download asks first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The style download is asynchronous; the sticker count reaches 1 once the text sticker
        // has been added.
        ServerRule.awaitRunning(() -> stickers.getStickerCount() == 1);
        j sticker = (j) stickers.getStickers().get(0);
        assertEquals("你好呀", sticker.u());

        // A double tap on the sticker opens the text editor; typing changes the sticker's text.
        PointF centre = sticker.h();
        // Each pass sends a DOWN and an UP 10 ms later at the same point, with fresh uptime
        // stamps, so the two taps fall close together at one spot.
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        }
        // The editor must be showing and pre-filled with the sticker's current text before it is
        // edited.
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof StickerTextDialog && editor.isShowing());
        assertEquals("你好呀", ((EditText) editor.findViewById(R.id.et_text)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_text)).setText("早上好");
        editor.findViewById(R.id.btn_confirm).performClick();
        // Confirming edits the same sticker object in place: its value changes and the count stays
        // 1, so no second sticker was added.
        assertEquals("早上好", sticker.u());
        assertEquals(1, stickers.getStickerCount());
    }

    @Test
    public void renamesARoleOnTheServer() {
        MainActivity main = editorFromHome();
        RecyclerView roles = main.findViewById(R.id.rv_role);
        // Index 0 is the local 自由装扮; the server's 小樱 follows. Picking her dresses her outfit.
        ServerRule.awaitRunning(() -> worn(main, "201") && roles.findViewHolderForAdapterPosition(1) != null);
        roles.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the role dresses her outfit (401) and may rebind the list, so the holder at
        // position 1 is looked up again rather than reused.
        ServerRule.awaitRunning(() -> worn(main, "401") && roles.findViewHolderForAdapterPosition(1) != null);
        // rl_bottom inside the row, not the row itself, starts the rename screen.
        roles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_bottom).performClick();

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateRoleNameActivity.class.getName(), ask.getComponent().getClassName());
        UpdateRoleNameActivity rename = Robolectric.buildActivity(UpdateRoleNameActivity.class, ask).setup().get();
        ((EditText) rename.findViewById(R.id.et_content)).setText("樱酱");
        rename.findViewById(R.id.tv_submit).performClick();
        // The submit tap closes the rename screen only after its animation, so the test polls for
        // isFinishing.
        ServerRule.awaitRunning(rename::isFinishing); // after its closing animation
        // Robolectric does not pass results between separately built activities, so the rename
        // screen's result code and intent are handed to the editor by hand, as onActivityResult
        // would receive them.
        shadowOf(main).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        // Both the server's stored role list and the row's label must show the new name; this
        // checks that the rename reached the server and that the list was redrawn.
        ServerRule.awaitRunning(() -> server.get("du/getUserRole.php", token()).contains("\"樱酱\"") && roles.findViewHolderForAdapterPosition(1) != null
                && "樱酱".equals(((TextView) roles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_unlock)).getText().toString()));
    }

    @Test
    public void appliesASuitBoughtWithCoins() {
        MainActivity main = editorFromHome();
        ServerRule.awaitRunning(() -> worn(main, "201"));
        main.findViewById(R.id.iv_suit).performClick();
        RecyclerView suits = main.findViewById(R.id.rv_suit);
        // The recommended list: 春日套装 (pk1, 80 coins) first, still locked.
        ServerRule.awaitRunning(() -> suits.findViewHolderForAdapterPosition(0) != null);
        // A tap on a locked suit opens the coin purchase instead of dressing it.
        suits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof CoinBuyDialog);
        buy.findViewById(R.id.btn_buy).performClick();
        // Worked number: if the guest starts with 100 coins, as the coin-buying test below
        // assumes, paying 80 leaves "20" on the server.
        ServerRule.awaitRunning(() -> server.coins(token()).equals("20"));

        // Now unlocked, a tap puts the whole suit on (its hair with the attached back layer).
        ServerRule.awaitRunning(() -> suits.findViewHolderForAdapterPosition(0) != null
                && suits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_lock).getVisibility() == View.GONE);
        suits.findViewHolderForAdapterPosition(0).itemView.performClick();
        ServerRule.awaitRunning(() -> worn(main, "203") && worn(main, "204") && worn(main, "404"));
        // The suit's hair 203 replaces the default hair 201, while the body 101 stays on.
        assertTrue(!worn(main, "201") && worn(main, "101"));
    }

    @Test
    public void savesThePictureToTheAlbum() {
        // Granted before the editor opens, so saving to the album is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = editorFromHome();
        ServerRule.awaitRunning(() -> worn(main, "201") && worn(main, "301"));
        // Obtained before the save taps and read only after them; the check is that the bytes
        // written meanwhile decode as a bitmap.
        ByteArrayOutputStream picture = ServerRule.albumPicture(main);
        main.findViewById(R.id.iv_conserve).performClick(); // the save menu
        main.findViewById(R.id.ll_local).performClick();    // 保存到相册

        // The first insert into the media store is the saved picture; its values carry the folder
        // and file name checked below.
        ContentValues saved = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Expected folder: the Pictures directory followed by the app's label, for example
        // "Pictures/" plus the label loadLabel returns.
        assertEquals(Environment.DIRECTORY_PICTURES + "/" + main.getApplicationInfo().loadLabel(main.getPackageManager()),
                saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(BitmapFactory.decodeByteArray(picture.toByteArray(), 0, picture.size()) != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must end with "/" plus the same DISPLAY_NAME that was inserted, which ties the
        // message to that file.
        assertTrue(toast, toast.startsWith("已保存到相册 ") && toast.endsWith("/" + saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
        // The save menu stays open after saving to the album.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savesTheOutfitToARole() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = editorFromHome();
        RecyclerView roles = main.findViewById(R.id.rv_role);
        ServerRule.awaitRunning(() -> worn(main, "201") && roles.findViewHolderForAdapterPosition(1) != null);
        roles.findViewHolderForAdapterPosition(1).itemView.performClick(); // 小樱
        ServerRule.awaitRunning(() -> worn(main, "401"));
        // Position 0 of category "4" is the clear cell, so the tap takes off 401 without putting
        // anything on.
        dress(main, "4", 0); // the clear cell takes her skirt off
        ServerRule.awaitRunning(() -> !worn(main, "401"));

        main.findViewById(R.id.iv_conserve).performClick();
        main.findViewById(R.id.ll_conserve_role).performClick();
        // Three pictures go to the upload store, then the outfit to the role; the editor closes.
        ServerRule.awaitRunning(main::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Entry 0 of the server's role list is the role that was picked and saved.
        JSONObject sakura = new JSONObject(server.get("du/getUserRole.php", token())).getJSONArray("data").getJSONObject(0);
        assertTrue(sakura.getString("preview").contains("/oss/"));
        String outfit = sakura.getString("dressupJson");
        // The stored outfit keeps the top 301 and no longer has the removed skirt 401.
        assertTrue(outfit, outfit.contains("\"301\"") && !outfit.contains("\"401\""));
    }

    @Test
    public void aShareLockedItemStaysLockedWhenTheShareIsCancelled() {
        MainActivity main = editorFromHome();
        ServerRule.awaitRunning(() -> worn(main, "301"));
        dress(main, "3", 2); // 水手服, unlocked by a share
        // Tapping a share-locked item brings up the share panel instead of dressing it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_share).getVisibility());
        main.findViewById(R.id.matter_share_wechat).performClick();
        // The share stand-in answers "cancelled": nothing is reported, the item stays locked and off the figure.
        ServerRule.awaitRunning(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("分享取消"));
        // A cancelled share unlocks nothing: the adapter still shows the item locked, 302 is not
        // worn and 301 stays.
        assertTrue(!unlocked(main, "3", 2) && !worn(main, "302") && worn(main, "301"));
    }

    @Test
    public void aFreeItemIsUnlockedAtATapAndThenWorn() {
        MainActivity main = editorFromHome();
        ServerRule.awaitRunning(() -> worn(main, "301"));
        // The first tap on a free item only unlocks it; it does not dress it.
        dress(main, "3", 4); // 格子衬衫, free: the tap reports its unlock and the catalogue reloads
        ServerRule.awaitRunning(() -> unlocked(main, "3", 4));
        // The unlock is recorded on the server (305 is in its unlock list) while the figure is
        // unchanged; the second tap below is what dresses 305.
        assertTrue(!worn(main, "305") && server.get("dressupgirl/mp/getUnlockDressupList.php", token()).contains("\"305\""));
        dress(main, "3", 4);
        ServerRule.awaitRunning(() -> worn(main, "305"));
    }

    /** The latest shown dialog of a type (a purchase may also bring the bind prompt up). */
    private static <T extends Dialog> T latest(Class<T> type) {
        // Scans from newest to oldest and returns the most recent dialog of that type that is
        // still showing, or null if there is none. getLatestDialog alone could return the bind
        // prompt that a purchase may raise on top.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    /** Taps a coin-locked item and pays with coins in the CoinBuyDialog. */
    private static void buyWithCoins(MainActivity main, String categoryId, int position, String coins) {
        // The price shown in tv_coin is checked before paying. If no CoinBuyDialog is showing,
        // latest returns null and the next line throws.
        dress(main, categoryId, position);
        CoinBuyDialog buy = latest(CoinBuyDialog.class);
        assertEquals(coins, ((TextView) buy.findViewById(R.id.tv_coin)).getText().toString());
        buy.findViewById(R.id.btn_buy).performClick();
    }

    @Test
    public void buysCoinLockedItemsUntilTheCoinsRunOut() {
        MainActivity main = editorFromHome();
        // Worked numbers: 100 − 50 = 50 after the first purchase, then 50 − 30 = 20 after the
        // second.
        ServerRule.awaitRunning(() -> worn(main, "201"));
        // 100 coins: 双马尾 (50) and 毛衣 (30) are bought, then unlocked and worn at a tap.
        buyWithCoins(main, "2", 1, "50");
        // The server's balance and the adapter's reload are both awaited, so the next tap wears
        // the item instead of offering it for sale again.
        ServerRule.awaitRunning(() -> server.coins(token()).equals("50") && unlocked(main, "2", 1));
        dress(main, "2", 1);
        buyWithCoins(main, "3", 3, "30");
        ServerRule.awaitRunning(() -> server.coins(token()).equals("20") && unlocked(main, "3", 3));
        dress(main, "3", 3);
        ServerRule.awaitRunning(() -> worn(main, "202") && worn(main, "303"));

        // 背带裤 (60) is more than the 20 left: the "not enough coins" dialog, nothing taken.
        buyWithCoins(main, "4", 2, "60");
        ServerRule.awaitRunning(() -> latest(InsufficientDialog.class) != null);
        assertEquals("20", server.coins(token()));
        assertTrue(!worn(main, "402"));
    }

    @Test
    public void theSaleOutfitBoughtInTheTimeLimitCardIsWorn() {
        // Billing answers unpaid unless the test itself says the Alipay payment went through.
        PayTask.setResultForTest("9000", "ok");
        try {
            MainActivity main = editorFromHome();
            ServerRule.awaitRunning(() -> worn(main, "201"));
            View card = main.findViewById(R.id.img_time_limit);
            // The card shows because Home's activity info set showTimeLimit, which editorFromHome
            // waited for.
            assertEquals(View.VISIBLE, card.getVisibility());
            card.performClick();
            // The sale dialog is a fragment added asynchronously under TimeLimitDialog.TAG, so the
            // test polls for it before casting.
            ServerRule.awaitRunning(() -> main.getSupportFragmentManager().findFragmentByTag(TimeLimitDialog.TAG) != null);
            DressTimeLimitDialog sale = (DressTimeLimitDialog) main.getSupportFragmentManager().findFragmentByTag(TimeLimitDialog.TAG);
            // Home's offer, the 星空套装 package (304 and 405), at its sale price.
            assertEquals("限时价 8", ((TextView) sale.getView().findViewById(R.id.txt_price)).getText().toString());
            View price = sale.getView().findViewById(R.id.btn_fl_price);
            // The same price button is tapped twice: first before choosing Alipay, and again once
            // use_layout is visible. The second tap is what puts 304 and 405 on.
            price.performClick();
            sale.getView().findViewById(R.id.iv_alipay).performClick();
            ServerRule.awaitRunning(() -> sale.getView().findViewById(R.id.use_layout).getVisibility() == View.VISIBLE);
            // The server's order log must name product p2, which ties the payment to this sale
            // package.
            assertTrue(server.get("stub/orders").contains("\"productId\":\"p2\""));
            price.performClick();
            ServerRule.awaitRunning(() -> worn(main, "304") && worn(main, "405"));
        } finally {
            PayTask.setResultForTest(null, null);
        }
    }

    /** Whether the item at an adapter position of the category's grid shows as unlocked (after the reload). */
    private static boolean unlocked(MainActivity main, String categoryId, int position) {
        // The fragment tag is built as in dress: the DressCategoryFragment class name followed by
        // the category id.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(DressCategoryFragment.class.getName() + categoryId);
        RecyclerView grid = f.getView().findViewById(R.id.rv_dress);
        // Reads the adapter's data, not the view, so the result is true only once the reloaded
        // item has isUnlock "1".
        return "1".equals(((DressUpAdapter) grid.getAdapter()).getItem(position).getIsUnlock());
    }
}
