package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * An H5 page's pay link (jxly://pay) goes through RouterActivity to the web page's PaymentDialog;
 * the page hears the outcome through runApp_DressupGirl.getPayResult.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void restoreAlipay() {
        PayTask.setResultForTest(null, null);
    }

    /** Opens the web page, follows its pay link and taps Alipay in the pay sheet it opens. */
    private WebView payWithAlipayFromH5() {
        BindingPrefs.setWechatSwitch(RuntimeEnvironment.getApplication(), false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", server.baseUrl() + "h5/activity.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView page = findWebView(web.findViewById(R.id.fragment_container));
        ShadowWebView shadow = shadowOf(page);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "jxly://pay?payName=60墨玉&payPrice=6&payProductId=c60"));

        Intent route = shadowOf(web).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), route.getComponent().getClassName());
        Robolectric.buildActivity(RouterActivity.class, route).setup();
        assertEquals("60墨玉", ((TextView) web.findViewById(R.id.tv_product_title)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.layout_wxpay).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_alipay).getVisibility());

        web.findViewById(R.id.iv_alipay).performClick();
        return page;
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void cancelledPaymentIsReportedToThePage() {
        WebView page = payWithAlipayFromH5();
        ServerRule.await(() -> "javascript:runApp_DressupGirl.getPayResult(2)".equals(shadowOf(page).getLastEvaluatedJavascript()));
    }

    @Test
    public void successSetByTheTestIsReportedToThePage() {
        PayTask.setResultForTest("9000", "ok");
        WebView page = payWithAlipayFromH5();
        ServerRule.await(() -> "javascript:runApp_DressupGirl.getPayResult(1)".equals(shadowOf(page).getLastEvaluatedJavascript()));
        assertTrue(FeatureSwitch.getBoolean(RuntimeEnvironment.getApplication(), "payStateNotify"));
    }
}
