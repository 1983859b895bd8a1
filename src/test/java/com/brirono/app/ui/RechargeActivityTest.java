/*
 * Tests the coin store, RechargeActivity, against ServerRule's server. open() stores a token and a
 * bound state in BindingPrefs, starts the screen from a plain intent and records it in opened, so
 * restoreAlipay can stop each opened screen's banner auto-scroll after the test. Product list, pay
 * dialog, banner dots and payment outcomes are read from views after awaiting their asynchronous
 * loads. PayTask's test result decides how Alipay answers, and it is reset to nulls after every
 * test.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.PayDialog;
import com.brirono.app.ServerRule;
import com.brirono.app.widget.RoundMyAdGallery;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Rule
    public ServerRule server = new ServerRule();


    /**
     * JUnit creates a new instance per test, so this list holds only the screens opened by the
     * current test.
     */
    private final List<RechargeActivity> opened = new ArrayList<>();

    /** Home's coin "+" starts the screen with a plain intent, for a bound account (no binding prompt over the screens). */
    private RechargeActivity open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A token and a "true" binding state keep the binding prompt from covering the store's
        // screens.
        BindingPrefs.saveToken(home, "recharge-user");
        BindingPrefs.saveBindingState(home, "true");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(home, RechargeActivity.class)).setup().get();
        opened.add(recharge);
        return recharge;
    }

    @After
    public void restoreAlipay() {
        // Clears any Alipay result a test set, so the next test gets the default unpaid answer.
        PayTask.setResultForTest(null, null);
        // The banners' timer would go on into later tests, whose idling never ends a Gallery fling.
        for (RechargeActivity recharge : opened) {
            ((RoundMyAdGallery) recharge.findViewById(R.id.adGallery)).stopAutoScroll();
        }
    }

    @Test
    public void listsTheServersProductsAndAPurchaseComesBackUnpaid() throws Exception {
        RechargeActivity recharge = open();
        final RecyclerView products = recharge.findViewById(R.id.recycleView);
        final TextView coins = recharge.findViewById(R.id.tv_coinNum);
        // Three products, a balance of "100" and a bound first holder must all be present before
        // the taps.
        ServerRule.awaitRunning(() -> products.getAdapter().getItemCount() == 3 && "100".equals(coins.getText().toString())
                && products.findViewHolderForAdapterPosition(0) != null);
        TextView name = products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("60墨玉", name.getText().toString());

        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertTrue(pay.isShowing());
        assertEquals("60墨玉", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());

        // No PayTask result is set in this test, so the Alipay choice comes back unpaid: the
        // dialog closes, the server keeps a signed but unpaid order for c60, and the balance stays
        // "100".
        pay.findViewById(R.id.btn_zfb).performClick();
        ServerRule.awaitRunning(() -> !pay.isShowing());

        server.assertSignedUnpaidOrder(recharge, "c60");
        assertFalse("充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", coins.getText().toString());
    }

    @Test
    public void twoBannersShowTwoDotsAndScrollOnTheirOwn() throws Exception {
        RechargeActivity recharge = open();
        final LinearLayout dots = recharge.findViewById(R.id.ovalLayout);
        final Gallery banners = recharge.findViewById(R.id.adGallery);
        // Two dots and a selection past 0 show that the banners have loaded and the gallery has
        // placed its selection.
        ServerRule.await(() -> dots.getChildCount() == 2 && banners.getSelectedItemPosition() > 0);
        final int first = banners.getSelectedItemPosition();
        // The focused dot is the selected position mod 2; for example, position 3 focuses dot 1.
        assertEquals(FOCUSED, dotColour(dots, first % 2));
        // Small dots on a row of its own height, not one ellipse over the banner.
        assertTrue(dots.getChildAt(0).getLayoutParams().width > 0 && dots.getHeight() < banners.getHeight() / 4);
        // The banner moves on by itself (every 4 s) and its dot follows.
        ServerRule.runUntil(() -> banners.getSelectedItemPosition() != first);
        assertEquals(first + 1, banners.getSelectedItemPosition());
        assertEquals(FOCUSED, dotColour(dots, (first + 1) % 2));
        assertEquals(NORMAL, dotColour(dots, first % 2));
        assertEquals(2, dots.getChildCount());
    }

    /**
     * The two dot colours that dotColour results are compared against.
     */
    private static final int FOCUSED = 0xFFEC407A;
    private static final int NORMAL = 0xFFD0D0D0;

    /**
     * Each dot's background is a GradientDrawable; its colour list's default colour is what is
     * compared.
     */
    private static int dotColour(LinearLayout dots, int index) {
        return ((GradientDrawable) dots.getChildAt(index).getBackground()).getColor().getDefaultColor();
    }

    /** The coin store's first product tapped, with QQ wallet switched off by the pay config. */
    private Dialog payDialog() {
        // Switched off before open(), so the pay dialog built afterwards hides the QQ button while
        // WeChat and Alipay stay visible.
        BindingPrefs.setQpaySwitch(RuntimeEnvironment.getApplication(), false);
        RechargeActivity recharge = open();
        final RecyclerView products = recharge.findViewById(R.id.recycleView);
        ServerRule.awaitRunning(() -> products.findViewHolderForAdapterPosition(0) != null);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_wx).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_zfb).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.btn_qq).getVisibility());
        return pay;
    }

    @Test
    public void wechatIsNotInstalledAndTheUserIsTold() {
        Dialog pay = payDialog();
        pay.findViewById(R.id.btn_wx).performClick();
        // The WeChat choice ends with this toast and the pay dialog closed.
        ServerRule.awaitRunning(() -> "未安装微信或版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isShowing());
    }

    private String events() {
        // The server's recorded events are read back as one string and searched for call names.
        return server.get("stub/events");
    }

    @Test
    public void successSetByTheTestIsReported() throws Exception {
        PayTask.setResultForTest("9000", "ok");
        Dialog pay = payDialog();
        // No tip refresh before paying, so the one awaited below is caused by the payment.
        assertFalse(events().contains("getUserNewTip"));
        pay.findViewById(R.id.btn_zfb).performClick();
        ServerRule.awaitRunning(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        ServerRule.awaitRunning(() -> events().contains("pro_pay_success"));
        // The success refreshes the user's new tips.
        ServerRule.awaitRunning(() -> events().contains("getUserNewTip"));
    }
}
