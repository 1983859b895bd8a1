/*
 * Hosts a web page in a WebView obtained from a FragmentHelper and connects it to native sharing,
 * in-app payment and app routing. onCreate reads the url and optional webActionType extras,
 * attaches the browser fragment, and registers a JsBridge under the name from getBridgeName. It
 * then builds the title bar, share panel and payment dialog, and loads the url last. The helper
 * calls back through the WebListener and DynamicActionListener methods: progress drives the bar,
 * titles update the header, navigations are routed, and page requests to buy or share open the
 * payment dialog or the share panel. Payment outcomes go back to the page as a script run in the
 * same WebView.
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.EventStatHelper;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.FragmentHelper;
import com.brirono.app.JxlyApplication;
import com.brirono.app.entity.CommConfig;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.PaymentDialog;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebActivity extends BaseActivity implements FragmentHelper.WebListener, DynamicActionListener, View.OnClickListener {

    private WebView webView;
    private String url;
    private String webActionType;

    private PaymentDialog payFragment;
    private ProgressBar progressBar;
    /**
     * Last percent below 100 seen by onProgressChanged. It decides whether the bar jumps straight
     * to full or steps through 65 and 90 when loading completes.
     */
    private int lastProgress;
    /**
     * Scheme prefixes filled in initDialog and passed to FragmentHelper.handleAppScheme on every
     * navigation check.
     */
    private List<String> blockedSchemes;
    private FragmentHelper fragmentHelper;

    private TextView titleText;

    private ImageView shareQqButton;
    private ImageView shareZoneButton;
    private ImageView shareWechatButton;
    private ImageView sharePyqButton;
    private ImageView shareWeiboButton;
    private ConstraintLayout shareLayout;
    private ConstraintLayout shareDialog;
    private ImageView closeShareButton;
    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Set by onLike from the page and read by onClick when a share button is tapped; they stay
     * null until the page has asked to share.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;

    /**
     * Puts only the url extra, so webActionType is null for screens opened this way and onRefresh
     * ignores them.
     */
    public static void start(Activity from_act, String url) {
        Intent intent = new Intent(from_act, WebActivity.class);
        intent.putExtra("url", url);
        from_act.startActivity(intent);
        from_act.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        url = getIntent().getStringExtra("url");
        webActionType =  getIntent().getStringExtra("webActionType");

        fragmentHelper = FragmentHelper.newInstance(WebView.class.getName());
        fragmentHelper.attach(this, R.id.fragment_container, "BrowserFragment");

        // The bridge is registered before the loadUrl at the end of onCreate, so page script can
        // call getUserInfo from the first load on.
        JsBridge bridge = new JsBridge();
        fragmentHelper.addJavascriptInterface(bridge, bridge.getBridgeName());

        fragmentHelper.setWebListener(this);
        webView = fragmentHelper.getWebView();

        // initScreenSize has to run before initDialog, because it looks up the share buttons that
        // initDialog attaches click listeners to; it also creates payFragment.
        initScreenSize();

        initDialog();

        webView.loadUrl(url);
    }

    protected  void initScreenSize() {

        setTransitionStyle(true, 2);

        RelativeLayout titleBarLayout = (RelativeLayout)findViewById(R.id.topbar_rl);

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleText = (TextView)findViewById(R.id.tit_txt);

        shareQqButton = (ImageView) findViewById(R.id.matter_share_qq);
        shareZoneButton = (ImageView)findViewById(R.id.matter_share_zone);
        shareWechatButton = (ImageView) findViewById(R.id.matter_share_wechat);
        sharePyqButton = (ImageView) findViewById(R.id.matter_share_pyq);
        shareWeiboButton = (ImageView)findViewById(R.id.matter_share_weibo);
        shareLayout = (ConstraintLayout)findViewById(R.id.cl_share);
        shareDialog = (ConstraintLayout)findViewById(R.id.cl_share_dialog);
        closeShareButton = (ImageView)findViewById(R.id.close_cl_share);

        // Gives the share dialog a white fill with 20 px corners and an 8 dp pink border.
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor("#ffffff");
        builder.setCornerRadiusPx(20);
        builder.setStroke(DensityUtil.dpToPx(this, 8.0F), "#ffb0cf");
        builder.applyTo(shareDialog);

        closeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is set GONE as soon as the hide animation starts; onLike clears any
                // running animation before showing it again.
                shareLayout.startAnimation(hideAnim);
                shareLayout.setVisibility(View.GONE);
            }
        });

        setupPayFragment();
    }

    protected  void initDialog() {

        blockedSchemes = new ArrayList<String> ();
        blockedSchemes.add("taobao://");
        blockedSchemes.add("tmall://");
        blockedSchemes.add("openapp.jdmobile://");
        blockedSchemes.add("intent://go/ju");

        shareQqButton.setOnClickListener(this);
        shareZoneButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);
        sharePyqButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);

        showAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
    }

    @Override
    public void onProgressChanged(WebView page, int percent) {
        // At completion the bar is finished in timed steps. If the last percent was 80, it is set
        // to 100 and hidden 50 ms later. If it was 30, it shows 65, then 90 after 50 ms, then 100,
        // and it hides after another 50 ms.
        if (percent >= 100) {

            if (lastProgress > 65) {
                progressBar.setProgress(100);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            } else {
                progressBar.setProgress(65);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }

        } else {
            // Below 100 the bar follows the percent and is made visible again, which brings it
            // back when a new page starts loading after the bar was hidden.
            progressBar.setProgress(percent);
            progressBar.setVisibility(View.VISIBLE);
            lastProgress = percent;
        }
    }

    @Override
    public void onPageStarted(WebView page, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedTitle(WebView page, String title) {
        updateTitle(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView page, String url) {
        if (fragmentHelper.handleAppScheme(url, blockedSchemes)) {
            return true;
        }

        if(url.toLowerCase().startsWith("jxly://")){
            android.util.Log.e("log", "url  jxly: " + url);
            RouterActivity.start(this, url, webActionType);
            return true;
        }
        if(url.endsWith(".apk")){
           boolean flag = JxlyApplication.instance.startDownload(url, null, null, null);
           // A false result from startDownload only shows a toast; the WebView load is cancelled
           // in both cases.
           if(!flag){
               Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
           }
           return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        updateTitle(view.getTitle());
    }

    /**
     * Checks the url the activity was started with, not the current page. While that url contains
     * one of the listed store hosts, the header keeps a fixed text whatever titles arrive.
     */
    private void updateTitle(String title) {

        String host = url;

        if (host != null && (host.contains(".taobao.com") || (host.contains(".jd.com")) || (host.contains(".tmall.com")))) {
            titleText.setText("商品详情");
        } else {
            titleText.setText(title);
        }
    }

    /**
     * Called when the page asks to buy. It logs the buy event with the product id to both
     * analytics helpers and opens the dialog made in setupPayFragment; the outcome returns to the
     * page through notifyPayResult.
     */
    @Override
    public void onComment(String name, String price, String productId) {
        Analytics.trackEvent(this, "pro_info_buy", "从H5活动");
        EventStatHelper.reportWithProduct(this, "pro_info_buy", "从H5活动", productId);
        payFragment.show(name, productId, price, "从H5活动");
    }

    /**
     * Acts only when webActionType is "webShop": it returns result code 999 with the category id
     * and closes. Any other value, including null, leaves the call ignored.
     */
    @Override
    public void onRefresh(String catId) {
        if(!TextUtils.isEmpty(webActionType) && webActionType.equals("webShop")){
            Intent intent = new Intent();
            intent.putExtra("catId",catId);
            setResult(999,intent);
            onBackPressed();
            finish();
        }
    }

    /**
     * Stores the page's share title, description and link, then shows the panel; the next share
     * button click uses these stored values.
     */
    @Override
    public void onLike(String title, String desc, String url) {
        this.shareTitle = title;
        this.shareDesc = desc;
        this.shareUrl = url;

        shareLayout.clearAnimation();
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.startAnimation(showAnim);
    }

    /**
     * One callback for every share started in onClick.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA plat) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (CommConfig.DEBUG) {
                Log.d("plat", "platform" + platform);
            }
            try {
                // On success the binding prompt is offered and the panel hidden. Exceptions here
                // are swallowed, so a failed UI update does not escape the callback.
                BindingPrefs.showBindingPrompt(WebActivity.this);
                if (shareLayout != null && hideAnim != null) {
                    shareLayout.startAnimation(hideAnim);
                    shareLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                // The toast text is the platform name followed by the failure string resource.
                Toast.makeText(WebActivity.this, platform + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            if (CommConfig.DEBUG) {
                Log.d("onError", "throw:" + t.getMessage());
            }
            if (t != null) {
                if (CommConfig.DEBUG) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(WebActivity.this, platform + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each share button starts a share to its own platform, with a web link built from the stored
     * share fields. The matter_share_weibo case also attaches the description as share text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.matter_share_pyq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(buildShareMedia(shareTitle, shareDesc, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_qq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(buildShareMedia(shareTitle, shareDesc, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_wechat:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildShareMedia(shareTitle, shareDesc, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_weibo:
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(buildShareMedia(shareTitle, shareDesc, shareUrl)).withText(shareDesc).setCallback(shareListener).share();
                break;
            case R.id.matter_share_zone:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(buildShareMedia(shareTitle, shareDesc, shareUrl)).setCallback(shareListener).share();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the link as a web share that carries the given title and description, with the app's
     * share icon as thumbnail.
     */
    private UMWeb buildShareMedia(String tit, String content, String url) {

        UMWeb web = new UMWeb(url);
        web.setTitle(tit);
        web.setDescription(content);
        web.setThumb(new UMImage(this, R.mipmap.share_icon));

        return web;
    }

    /**
     * Reuses a PaymentDialog already held by the fragment manager under its class-name tag, as
     * after a recreate, and adds a new one to layout_payment only when none is found. The callback
     * is set in both cases, so a reused fragment reports to this activity instance.
     */
    private void setupPayFragment() {
        String tag = PaymentDialog.class.getName();
        payFragment = (PaymentDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payFragment == null) {
            payFragment = new PaymentDialog();
            addFragment(payFragment, R.id.layout_payment, 0, 0, tag, true);
        }
            payFragment.setPaymentCallback(new PaymentDialog.PaymentCallback() {
                @Override
                public void onPaymentFailed() {

                }

                @Override
                public void onAwardClaimed() {

                }

                @Override
                public void onPaymentResult(int payMethod, int resultCode, String resultMsg, String orderId) {
                    // Any non-zero resultCode is reported to the page as failure; only 0 runs the
                    // success steps.
                    if (resultCode != 0) {
                        notifyPayResult(false);
                    } else {
                        notifyPayResult(true);

                        // After success, flags the account's dress and home data for refresh and
                        // asks for the user's new tip. It then runs the result dispatcher after
                        // 500 ms and stores the payStateNotify switch.
                        BindingPrefs.showBindingPrompt(WebActivity.this);
                        AccountManager.getInstance(WebActivity.this).setNeedRefreshDress(true);
                        AccountManager.getInstance(WebActivity.this).setNeedRefreshHome(true);
                        ChallengeApi challengeApi = new ChallengeApi(WebActivity.this);
                        challengeApi.getUserNewTip(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityResultDispatcher.dispatch(WebActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            }
                        }, 500);
                        FeatureSwitch.putBoolean(WebActivity.this, "payStateNotify", true);
                    }
                }

                @Override
                public void onPaymentClosed(boolean hasPaid) {
                    // Closing without paying reports failure. Closing after payment sends nothing,
                    // since onPaymentResult has already reported.
                    if (!hasPaid) {
                        notifyPayResult(false);
                    }
                }
            });
    }

    /**
     * Calls runApp_DressupGirl.getPayResult in the page, with 1 for success and 2 for failure.
     * Each call is posted to the WebView. On KitKat and later evaluateJavascript runs it; earlier
     * versions load it as a javascript: url.
     */
    private void notifyPayResult(final boolean payResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (payResult) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:runApp_DressupGirl.getPayResult(1)", null);
                    }
                });
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:runApp_DressupGirl.getPayResult(2)", null);
                    }
                });
            }
        } else {
            if (payResult) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:runApp_DressupGirl.getPayResult(1)");
                    }
                });
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:runApp_DressupGirl.getPayResult(2)");
                    }
                });
            }
        }
    }

    final class JsBridge {
        public String getBridgeName() {
            return "jxlyapp";
        }

        /**
         * Returns the app version, an OS id and the stored token as a flat JSON object string, in
         * HashMap iteration order, e.g. {"appversion":"…","osid":"2","token":"…"}.
         */
        @JavascriptInterface
        public String getUserInfo() {
            Map<String, String> userInfoMap = new HashMap<String, String>();
            userInfoMap.put("appversion", JxlyApplication.getAppVersion());
            userInfoMap.put("osid", "2");
            userInfoMap.put("token", BindingPrefs.getToken2(WebActivity.this));

            return toJson(userInfoMap);
        }

        /**
         * Builds the JSON by hand: every value is written as a quoted string, so an empty map
         * gives {}.
         */
        private String toJson(Map<String, String> map) {
            StringBuilder json = new StringBuilder();
            json.append("{");
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            int i = 0, size = entrySet.size();
            for (Map.Entry<String, String> entry : entrySet) {
                json.append("\"");
                json.append(entry.getKey());
                json.append("\"");
                json.append(":");
                json.append("\"");
                json.append(entry.getValue());
                json.append("\"");
                // Pre-increment counts the entry just written. With 3 entries, commas follow only
                // the first and second.
                if (++i < size)
                    json.append(",");
            }
            json.append("}");


            return json.toString();
        }
    }
}
