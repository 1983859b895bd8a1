package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.AppConfig;
import com.brirono.app.PayDialog;
import com.brirono.app.ServerRule;
import com.brirono.app.ui2.HomeActivity;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The coin store opened from Home's coin "+": a product opens PayDialog with the channels the pay
 * config switched on; an order is made on the server and the billing stand-ins leave it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RechargeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppConfig.appCheck = null;
    }

    @After
    public void restoreAlipay() {
        PayTask.setResultForTest(null, null);
    }

    /** Home as a guest, its coin "+" tapped, a coin product chosen: the pay dialog it opens. */
    private PayDialog payDialogFromHome() {
        ServerRule.await(() -> AppConfig.appCheck != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.ll_select).performClick();
        login.findViewById(R.id.btn_guest).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ServerRule.await(() -> !BindingPrefs.getToken2(home).isEmpty());
        // The pay config turned QQ wallet off.
        BindingPrefs.setQpaySwitch(home, false);

        home.findViewById(R.id.iv_add).performClick();
        Intent recharge = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        RechargeActivity store = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        RecyclerView products = store.findViewById(R.id.recycleView);
        ServerRule.await(() -> products.getAdapter().getItemCount() > 0 && products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        return (PayDialog) dialog;
    }

    @Test
    public void wechatOrderIsMadeButLeftUnpaid() throws Exception {
        PayDialog pay = payDialogFromHome();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_wx).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_zfb).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.btn_qq).getVisibility());

        pay.findViewById(R.id.btn_wx).performClick();
        ServerRule.await(() -> "未安装微信或版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isShowing());
        String orders = get("stub/orders");
        assertTrue(orders, orders.contains("\"payType\":\"2\"") && orders.contains("\"status\":\"unpaid\""));
    }

    @Test
    public void alipaySuccessSetByTheTestIsReported() throws Exception {
        PayTask.setResultForTest("9000", "ok");
        PayDialog pay = payDialogFromHome();
        pay.findViewById(R.id.btn_zfb).performClick();
        ServerRule.await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isShowing());
        ServerRule.await(() -> get("stub/events").contains("pro_pay_success"));
    }

    private String get(String path) {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
