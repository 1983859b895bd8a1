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
import android.app.Dialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import com.brirono.app.StickerTextDialog;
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
        ServerRule.await(() -> AppConfig.appCheck != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.ll_select).performClick();
        login.findViewById(R.id.btn_guest).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ServerRule.await(() -> !token().isEmpty());
        home.findViewById(R.id.btn_dress).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, editor).setup().get();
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
        ServerRule.await(() -> tabs.getTabs().size() > 0);
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            if (categoryId.equals(((ItemData) tabs.getTabs().get(i)).getCategoryId())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            }
        }
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(DressCategoryFragment.class.getName() + categoryId);
        RecyclerView grid = f.getView().findViewById(R.id.rv_dress);
        ServerRule.await(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null);
        return grid;
    }

    private static void tapTab(MainActivity main, String categoryId) {
        SlidingImgTabLayout tabs = main.findViewById(R.id.tl_dress_list_category);
        ServerRule.await(() -> tabs.getTabs().stream().anyMatch(t -> categoryId.equals(((ItemData) t).getCategoryId())));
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
        ServerRule.await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void dress(MainActivity main, String categoryId, int position) {
        tapTab(main, categoryId);
        tapItem(main, DressCategoryFragment.class.getName() + categoryId, position);
    }

    @Test
    public void dressesTwoItemsOfTwoCategories() {
        MainActivity main = editorFromHome();
        ServerRule.await(() -> worn(main, "201") && worn(main, "301"));
        // Clear all: back to the fixed outfit (the body).
        main.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ServerRule.await(() -> worn(main, "101") && !worn(main, "201") && !worn(main, "301"));

        dress(main, "2", 0); // 短发 (hair has no clear cell)
        dress(main, "4", 1); // 百褶裙 (after the clear cell)
        ServerRule.await(() -> worn(main, "201") && worn(main, "401"));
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
        ServerRule.await(() -> stickers.getStickerCount() == 1);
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
}
