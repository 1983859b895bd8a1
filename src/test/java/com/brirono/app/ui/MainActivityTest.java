package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirono.app.AppConfig;
import com.brirono.app.ServerRule;
import com.brirono.app.ui2.HomeActivity;
import com.brirono.app.ui2.LoginActivity;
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
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.view.View;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import android.app.Dialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import com.brirono.app.StickerTextDialog;
import com.brirono.app.SaveDialog;
import android.Manifest;
import android.os.Environment;
import android.graphics.BitmapFactory;
import org.robolectric.shadows.ShadowToast;
import com.brirono.app.CoinBuyDialog;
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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppConfig.appCheck = null;
        // DressCache fixes its folders when first loaded: drop what an earlier test cached there
        // (catalogue and images naming that test's server), as on a fresh install.
        deleteTree(new File(DressCache.getDressDir()).getParentFile());
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static String token() {
        return BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).getString("token", "");
    }

    /** Guest sign-in, Home, then Home's dress button: the editor as the app opens it. */
    private MainActivity editorFromHome() {
        until(() -> AppConfig.appCheck != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.ll_select).performClick();
        login.findViewById(R.id.btn_guest).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        until(() -> !token().isEmpty());
        home.findViewById(R.id.btn_dress).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, editor).setup().get();
    }

    /** Like ServerRule.await, and lets the app's clock run too (its delayed posts come due). */
    private static void until(BooleanSupplier condition) {
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static String last;
    private static LDImageView figure(MainActivity main) {
        return main.findViewById(R.id.iv_ld);
    }

    private static boolean worn(MainActivity main, String dressupId) {
        StringBuilder sb = new StringBuilder("LAYERS");
        for (DrawableBean bean : figure(main).getListDrawableBean()) sb.append(' ').append(bean == null ? null : bean.getDressupId());
        if (!sb.toString().equals(last)) System.out.println(last = sb.toString());
        for (DrawableBean bean : figure(main).getListDrawableBean()) {
            if (bean != null && dressupId.equals(bean.getDressupId())) return true;
        }
        return false;
    }

    /** Taps the category's tab and returns its item grid once it shows the server's items. */
    private static RecyclerView openCategory(MainActivity main, String categoryId) {
        SlidingImgTabLayout tabs = main.findViewById(R.id.tl_dress_list_category);
        until(() -> tabs.getTabs().size() > 0);
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            if (categoryId.equals(((ItemData) tabs.getTabs().get(i)).getCategoryId())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            }
        }
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(DressCategoryFragment.class.getName() + categoryId);
        RecyclerView grid = f.getView().findViewById(R.id.rv_dress);
        until(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null);
        return grid;
    }

    private static void tapTab(MainActivity main, String categoryId) {
        SlidingImgTabLayout tabs = main.findViewById(R.id.tl_dress_list_category);
        until(() -> tabs.getTabs().stream().anyMatch(t -> categoryId.equals(((ItemData) t).getCategoryId())));
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            if (categoryId.equals(((ItemData) tabs.getTabs().get(i)).getCategoryId())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            }
        }
    }

    /** Taps the category's tab and the item at an adapter position of its grid. */
    private static void tapItem(MainActivity main, String fragmentTag, int position) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        RecyclerView grid = (RecyclerView) ((ViewGroup) f.getView()).findViewById(f instanceof DressCategoryFragment ? R.id.rv_dress : R.id.rv_text);
        until(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void dress(MainActivity main, String categoryId, int position) {
        tapTab(main, categoryId);
        tapItem(main, DressCategoryFragment.class.getName() + categoryId, position);
    }

    @Test
    public void dressesTwoItemsOfTwoCategories() {
        MainActivity main = editorFromHome();
        until(() -> worn(main, "201") && worn(main, "301"));
        // Clear all: back to the fixed outfit (the body).
        main.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> worn(main, "101") && !worn(main, "201") && !worn(main, "301"));

        dress(main, "2", 0); // 短发 (hair has no clear cell)
        dress(main, "4", 1); // 百褶裙 (after the clear cell)
        until(() -> worn(main, "201") && worn(main, "401"));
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
        until(() -> stickers.getStickerCount() == 1);
        j sticker = (j) stickers.getStickers().get(0);
        assertEquals("你好呀", sticker.u());

        // A double tap on the sticker opens the text editor; typing changes the sticker's text.
        PointF centre = sticker.h();
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        }
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof StickerTextDialog && editor.isShowing());
        assertEquals("你好呀", ((EditText) editor.findViewById(R.id.et_text)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_text)).setText("早上好");
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals("早上好", sticker.u());
        assertEquals(1, stickers.getStickerCount());
    }

    @Test
    public void renamesARoleOnTheServer() {
        MainActivity main = editorFromHome();
        RecyclerView roles = main.findViewById(R.id.rv_role);
        // Index 0 is the local 自由装扮; the server's 小樱 follows. Picking her dresses her outfit.
        until(() -> worn(main, "201") && roles.findViewHolderForAdapterPosition(1) != null);
        roles.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> worn(main, "401") && roles.findViewHolderForAdapterPosition(1) != null);
        roles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_bottom).performClick();

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateRoleNameActivity.class.getName(), ask.getComponent().getClassName());
        UpdateRoleNameActivity rename = Robolectric.buildActivity(UpdateRoleNameActivity.class, ask).setup().get();
        ((EditText) rename.findViewById(R.id.et_content)).setText("樱酱");
        rename.findViewById(R.id.tv_submit).performClick();
        until(rename::isFinishing); // after its closing animation
        shadowOf(main).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        // The tick shows for 1.5 s once the server's answer is in.
        until(() -> main.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        assertTrue(serverGet("du/getUserRole.php").contains("\"樱酱\""));
    }

    @Test
    public void appliesASuitBoughtWithCoins() {
        MainActivity main = editorFromHome();
        until(() -> worn(main, "201"));
        main.findViewById(R.id.iv_suit).performClick();
        RecyclerView suits = main.findViewById(R.id.rv_suit);
        // The recommended list: 春日套装 (pk1, 80 coins) first, still locked.
        until(() -> suits.findViewHolderForAdapterPosition(0) != null);
        suits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof CoinBuyDialog);
        buy.findViewById(R.id.btn_buy).performClick();
        until(() -> serverGet("du/getUserCoin.php").contains("\"20\""));

        // Now unlocked, a tap puts the whole suit on (its hair with the attached back layer).
        until(() -> suits.findViewHolderForAdapterPosition(0) != null
                && suits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_lock).getVisibility() == View.GONE);
        suits.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> worn(main, "203") && worn(main, "204") && worn(main, "404"));
        assertTrue(!worn(main, "201") && worn(main, "101"));
    }

    @Test
    public void savesThePictureToTheAlbum() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = editorFromHome();
        until(() -> worn(main, "201") && worn(main, "301"));
        main.findViewById(R.id.iv_conserve).performClick(); // the save menu
        main.findViewById(R.id.ll_local).performClick();    // 保存到相册

        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getApplicationInfo().loadLabel(main.getPackageManager()).toString());
        File[] saved = album.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()) != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("已保存到相册 ") && toast.endsWith("/" + saved[0].getName()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private String serverGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
