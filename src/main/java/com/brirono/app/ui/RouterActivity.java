/*
 * Receives a URI opened from a web page, checks its scheme, and dispatches on its host. Most hosts
 * only close this screen, some open another screen, and pay, share and shop hand query values back
 * to the activity that launched it. The launcher is kept in a static field set by start() and cast
 * in onCreate to DynamicActionListener. start() therefore has to be given an activity implementing
 * that interface before the intent arrives, and the field is cleared on destroy. Every dispatch
 * path ends in finish().
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.brirono.app.BaseActivity;

import java.util.Set;

/**
 * h5跳转处理
 */
public class RouterActivity extends BaseActivity {

    /**
     * 启动本页面的Activity，作为DynamicActionListener接收回调
     */
    private static Activity starter;
    /**
     * Null when the launcher was null; the pay, share and shop callbacks are then skipped.
     */
    private DynamicActionListener listener;
    /**
     * Caller-supplied mode from the "type" extra. Only the shop route reads it.
     */
    private String type;

    /**
     * Stores the launcher before starting, so onCreate can read it back as the listener. The URL
     * becomes the intent data and is parsed in dispatch.
     */
    public static void start(Activity context, String url, String type) {
        starter = context;
        Intent intent = new Intent(context, RouterActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = (DynamicActionListener) starter;
        Uri uri = getIntent().getData();
        type = getIntent().getStringExtra("type");
        if (uri != null) {
            dispatch(uri);
        } else {
            finish();
        }
    }


    private void dispatch(Uri uri) {

        Log.e("log", "uri.getScheme() : " + uri.getScheme() + " , " + uri.getHost() + " , " + uri.getPath());

        // Any URI whose scheme differs from the expected one is closed without action.
        if (!"jxly".equals(uri.getScheme())) {
            finish();
            return;
        }
        String h5Path = uri.getPath();
        // A URI without a host is mapped to the empty string. Switching on a null String would
        // throw, and this way it falls to default instead.
        switch (uri.getHost() == null ? "" : uri.getHost()) {
            case "shop": // 商城
                handleShop(uri);
                break;
            case "clothes"://装扮
                handleClothes();
                break;
            case "challenge"://挑战
                initScreenSize();
                break;
            case "lottery"://抽奖
                handleLottery();
                break;
            case "hotCakes"://热卖
                handleHotCakes();
                break;
            case "pay"://支付
                if (listener != null) {
                    // Absent query parameters reach the listener as null, since getQueryParameter
                    // returns null for a missing name.
                    listener.onComment(uri.getQueryParameter("payName"), uri.getQueryParameter("payPrice"), uri.getQueryParameter("payProductId"));
                }
                finish();
                break;
            case "web":
                if ("/external".equals(h5Path)) { // 外部页面，使用系统浏览器打开
                    handleExternalWeb(uri);
                } else if ("/internal".equals(h5Path)) { // 内部页面，使用App内的WebActivity打开
                    handleInternalWeb(uri);
                } else {
                    finish();
                }
                break;
            case "share":
                if (listener != null) {
                    listener.onLike(
                            uri.getQueryParameter("title"),
                            uri.getQueryParameter("desc"),
                            uri.getQueryParameter("url")
                    );
                }
                finish();
                break;
            case "userCenter":
                openUserCenter();
                break;
            case "activityPage":
                initDialog();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * True when no names are requested. Otherwise every requested name must appear among the query
     * parameter names. Example: query "url=a" with params {"url"} gives a set of size 1, which is
     * not less than 1 and contains "url", so the result is true. A URI with no query fails at the
     * empty-set check.
     */
    private boolean hasRequiredParams(Uri uri, String... params) {
        if (params == null || params.length == 0) {
            return true;
        }

        Set<String> paramNames = uri.getQueryParameterNames();
        if (paramNames == null || paramNames.size() == 0) {
            return false;
        }

        if (paramNames.size() < params.length) {
            return false;
        }

        for (String param : params) {
            if (!paramNames.contains(param)) {
                return false;
            }
        }

        return true;
    }

    private void handleShop(Uri uri) { // 商城
        // 参数校验
        if (!hasRequiredParams(uri, "categoryId")) {
            finish();
            return;
        }
        // The screen is finishing before the callback below runs. Only a non-empty type equal to
        // "webShop" triggers onRefresh with the category. An empty type or "webNavigation" only
        // logs it, and any other type does nothing.
        finish();
        if (!TextUtils.isEmpty(type) && !type.equals("webNavigation")) {
            if (type.equals("webShop")) {
                if (listener != null) {
                    listener.onRefresh(uri.getQueryParameter("categoryId"));
                }
            }
        } else {
            Log.e("log", "url  jxly: " + uri.getQueryParameter("categoryId"));
        }
    }

    private void handleClothes() {// 装扮
        finish();
    }

    private void initScreenSize() {//挑战
        finish();
    }

    private void handleHotCakes() {// 热卖
        finish();
    }

    private void handleLottery() {//抽奖
        finish();
    }

    private void openUserCenter() { // 个人中心

        finish();
        // Finishing first, then opening the user center, removes this router from the back stack.
        UserDressCenterActivity.start(RouterActivity.this);
    }

    private void initDialog() {
        finish();
    }

    private void handleExternalWeb(Uri uri) {
        // 参数校验
        if (!hasRequiredParams(uri, "url")) {
            finish();
            return;
        }

        // 解析参数
        finish();
        // When the query starts with "url=", everything after it is taken raw, so a target
        // containing its own & survives. Example: query "url=P&y=2" yields "P&y=2". Otherwise the
        // decoded url parameter is used. The result is opened outside the app with ACTION_VIEW.
        String url = uri.getQuery().startsWith("url=") ? uri.getQuery().substring("url=".length()) : uri.getQueryParameter("url");
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);

    }

    private void handleInternalWeb(Uri uri) {
        // 参数校验
        if (!hasRequiredParams(uri, "url")) {
            finish();
            return;
        }

        // 解析参数
        finish();
        // Same url extraction as for external pages, but the target is opened in WebActivity.
        String url = uri.getQuery().startsWith("url=") ? uri.getQuery().substring("url=".length()) : uri.getQueryParameter("url");
        WebActivity.start(this, url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field means a later instance sees no listener unless start() runs
        // again.
        starter = null;
    }
}
