package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.ServerRule;
import com.brirono.app.service.DownLoadService;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app web page (WebActivity.start) and its jxly:// links through RouterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Activity host;

    @Before
    public void setUp() throws Exception {
        // BindingPrefs keeps its preferences across tests, so they are dropped first; otherwise an
        // earlier test's token or pay switch would carry over.
        ServerRule.forgetBindingPrefs();
        BindingPrefs.saveToken(RuntimeEnvironment.getApplication(), "web-token");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreAlipay() {
        // Clears the forced Alipay result so a later test does not inherit a success.
        PayTask.setResultForTest(null, null);
    }

    private Intent startIntent(String url) {
        // start only fires an intent from host; the helper checks its target and returns it
        // unbuilt, so a test can add extras first.
        WebActivity.start(host, url);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static WebView webViewOf(WebActivity page) {
        // Reaches the page's WebView as child 0 of fragment_container.
        return (WebView) ((ViewGroup) page.findViewById(R.id.fragment_container)).getChildAt(0);
    }

    /** A link tapped in the page: the page's WebViewClient decides. */
    private static boolean tap(WebActivity page, String url) {
        WebView view = webViewOf(page);
        // The client is called directly, so no real load happens; its boolean says whether the
        // client took over the URL.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Runs the RouterActivity the page started for a jxly:// link. */
    private static RouterActivity route(WebActivity page) {
        Intent routed = shadowOf(page).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), routed.getComponent().getClassName());
        return Robolectric.buildActivity(RouterActivity.class, routed).setup().get();
    }

    @Test
    public void internalWebLinkOpensTheWebPage() {
        String page = server.baseUrl() + "files/help.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(page)).setup().get();
        assertEquals(page, shadowOf(webViewOf(web)).getLastLoadedUrl());

        String next = server.baseUrl() + "files/terms.html";
        // The target is passed as the url parameter; the router must open a new WebActivity with
        // exactly that address and finish itself.
        assertTrue(tap(web, "jxly://web/internal?url=" + next));
        RouterActivity router = route(web);
        assertTrue(router.isFinishing());
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(next, opened.getStringExtra("url"));
    }

    @Test
    public void routerKeepsTheAddressWholeAndClosesOnAnUnknownPath() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        // The target carries its own query, so the url extra must still equal next including
        // ?redirect_url=home.
        String next = server.baseUrl() + "files/terms.html?redirect_url=home";
        assertTrue(tap(web, "jxly://web/internal?url=" + next));
        assertEquals(next, shadowOf(route(web)).getNextStartedActivity().getStringExtra("url"));

        // An unknown path still starts the router, which then only finishes.
        assertTrue(tap(web, "jxly://web/unknown?url=" + next));
        assertTrue(route(web).isFinishing());
    }

    @Test
    public void shopLinkHandsTheCategoryToTheStore() {
        // The store opens the page for a result with webActionType "webShop".
        Intent intent = startIntent(server.baseUrl() + "files/help.html").putExtra("webActionType", "webShop");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        // After routing, the page itself finishes with result code 999 and the category as catId,
        // here the string 12.
        assertTrue(tap(web, "jxly://shop?categoryId=12"));
        route(web);
        assertTrue(web.isFinishing());
        assertEquals(999, shadowOf(web).getResultCode());
        assertEquals("12", shadowOf(web).getResultIntent().getStringExtra("catId"));
    }

    @Test
    public void h5PayOpensThePaySheetAndTellsThePageTheResult() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        // A pay link keeps the page open: routing shows the pay sheet inside WebActivity, titled
        // with payName.
        assertTrue(tap(web, "jxly://pay?payName=Gift&payPrice=6&payProductId=p1"));
        route(web);
        TextView title = web.findViewById(R.id.tv_product_title);
        assertEquals("Gift", title.getText().toString());

        // Closed without paying: the page hears 2 (not paid).
        web.findViewById(R.id.iv_cancel).performClick();
        // The result reaches the page asynchronously, so the test waits for any evaluated script
        // before checking it is getPayResult(2).
        ServerRule.await(() -> shadowOf(webViewOf(web)).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:runApp_DressupGirl.getPayResult(2)", shadowOf(webViewOf(web)).getLastEvaluatedJavascript());
    }

    /** An H5 pay link paid with Alipay; the pay config switched QQ wallet off. */
    private WebActivity payWithAlipay() {
        // The QQ wallet switch is turned off before the page is built; the sheet must then hide
        // layout_qpay and show only Alipay.
        BindingPrefs.setQpaySwitch(RuntimeEnvironment.getApplication(), false);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        assertTrue(tap(web, "jxly://pay?payName=60墨玉&payPrice=6&payProductId=c60"));
        route(web);
        assertEquals(View.GONE, web.findViewById(R.id.layout_qpay).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_alipay).getVisibility());
        web.findViewById(R.id.iv_alipay).performClick();
        return web;
    }

    @Test
    public void h5OrderIsMadeAndLeftUnpaid() throws Exception {
        WebActivity web = payWithAlipay();
        // With no forced result the Alipay call ends unpaid and the page hears 2; the server must
        // still hold a signed order for c60.
        ServerRule.await(() -> "javascript:runApp_DressupGirl.getPayResult(2)".equals(shadowOf(webViewOf(web)).getLastEvaluatedJavascript()));
        server.assertSignedUnpaidOrder(web, "c60");
    }

    private String events() {
        // Fetches the stub/events text from the server; tests search it for names of the calls the
        // app made.
        return server.get("stub/events");
    }

    @Test
    public void h5SuccessSetByTheTestTellsThePage() {
        // Forces status 9000 on PayTask; with it the page hears 1 and payStateNotify is switched
        // on.
        PayTask.setResultForTest("9000", "ok");
        WebActivity web = payWithAlipay();
        ServerRule.await(() -> "javascript:runApp_DressupGirl.getPayResult(1)".equals(shadowOf(webViewOf(web)).getLastEvaluatedJavascript()));
        assertTrue(FeatureSwitch.getBoolean(web, "payStateNotify"));
        // The success refreshes the user's new tips.
        ServerRule.await(() -> events().contains("getUserNewTip"));
    }

    @Test
    public void pageReadsTheUserThroughTheBridge() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        // Gets the object the page registered as jxlyapp and calls getUserInfo reflectively, as
        // page script would; its JSON must carry the saved token and osid 2.
        Object bridge = shadowOf(webViewOf(web)).getJavascriptInterface("jxlyapp");
        String info = (String) bridge.getClass().getMethod("getUserInfo").invoke(bridge);
        assertTrue(info, info.contains("\"token\":\"web-token\""));
        assertTrue(info, info.contains("\"osid\":\"2\""));
    }

    @Test
    public void shopAppLinksAreSwallowed() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        assertTrue(tap(web, "taobao://item.taobao.com/1"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(tap(web, server.baseUrl() + "files/terms.html"));
    }

    @Test
    public void apkLinkStartsOneDownload() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startIntent(server.baseUrl() + "files/help.html")).setup().get();
        String apk = server.baseUrl() + "files/apk/jxly-9.9.apk";
        assertTrue(tap(web, apk));
        Intent download;
        // Started services are drained until DownLoadService turns up, since other services may
        // have started first.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownLoadService.class.getName().equals(download.getComponent().getClassName()));
        assertEquals(apk, download.getStringExtra("downloadUrl"));

        // A second tap on the same APK only toasts that a download is running.
        assertTrue(tap(web, apk));
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
    }
}
