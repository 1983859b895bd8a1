/*
 * Hosts a WebView in a support fragment and forwards the page's events to a listener. attach
 * creates the WebView, of a class named in the fragment's arguments or a plain WebView, and
 * commits the fragment at once, so the host can fetch the view or add bridges straight away.
 * onCreateView reuses that view and onDestroy destroys it. The clients set in createWebView read
 * the listener at each event, so it can be set or replaced at any time.
 */
package com.brirono.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * A browser page hosted as a fragment. The WebView (of the class named in newInstance) is made
 * when the helper is attached, so the host can use it at once; the fragment shows it once the
 * container is laid out. Page events go to the host's WebListener.
 */
public class FragmentHelper extends Fragment {

    /**
     * Gets the five page events that the clients in createWebView forward; each one is dropped
     * while no listener is set.
     */
    public interface WebListener {
        void onProgressChanged(WebView page, int percent);

        void onPageStarted(WebView page, String url, Bitmap favicon);

        void onReceivedTitle(WebView page, String title);

        boolean shouldOverrideUrlLoading(WebView page, String url);

        void onPageFinished(WebView view, String url);
    }

    /**
     * Argument key for the fully qualified name of the WebView subclass to create.
     */
    private static final String ARG_WEBVIEW_CLASS = "webViewClass";

    private WebView webView;
    private WebListener webListener;

    /**
     * The class name travels in the fragment's arguments, so a fragment recreated by the system
     * still creates the same WebView class.
     */
    public static FragmentHelper newInstance(String webViewClassName) {
        FragmentHelper helper = new FragmentHelper();
        Bundle args = new Bundle();
        args.putString(ARG_WEBVIEW_CLASS, webViewClassName);
        helper.setArguments(args);
        return helper;
    }

    /**
     * Makes the WebView and adds this page to the activity's container under tag.
     */
    public void attach(FragmentActivity activity, int containerId, String tag) {
        // The view exists before the transaction, so getWebView and addJavascriptInterface work
        // right after attach returns.
        webView = createWebView(activity);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(containerId, this, tag).commitAllowingStateLoss();
        try {
            // Running the pending transaction at once places the fragment in its container during
            // this call; if that throws IllegalStateException it is swallowed, and the committed
            // transaction stays queued.
            fm.executePendingTransactions();
        } catch (IllegalStateException ignore) {
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object bridge, String name) {
        // Before attach or onCreateView, or after onDestroy, there is no view, and the bridge is
        // not added.
        if (webView != null) {
            webView.addJavascriptInterface(bridge, name);
        }
    }

    public void setWebListener(WebListener listener) {
        this.webListener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * True when url starts with one of the blocked schemes: such links (shop apps and the like)
     * are swallowed, neither loaded in the page nor handed to another app.
     */
    public boolean handleAppScheme(String url, List<String> blockedSchemes) {
        if (url == null || blockedSchemes == null) {
            return false;
        }
        String lower = url.toLowerCase();
        for (String scheme : blockedSchemes) {
            if (scheme != null && lower.startsWith(scheme.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is created without attach, as after being recreated by the system, the
        // view is made here instead.
        if (webView == null) {
            webView = createWebView(inflater.getContext());
        }
        ViewGroup parent = (ViewGroup) webView.getParent();
        // A view can have only one parent, so the WebView is taken out of any earlier parent
        // before the fragment returns it again.
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching before destroy, and clearing the field afterwards, make getWebView return null
        // and addJavascriptInterface do nothing once the fragment is gone.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context) {
        WebView view = null;
        String className = getArguments() != null ? getArguments().getString(ARG_WEBVIEW_CLASS) : null;
        if (className != null) {
            try {
                // The named class must be a WebView with a public constructor taking a Context;
                // any failure, including a missing class, falls through to a plain WebView.
                view = (WebView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (Exception ignore) {
            }
        }
        if (view == null) {
            view = new WebView(context);
        }
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView page, String url) {
                // With no listener this returns false, so the WebView loads the URL itself.
                return webListener != null && webListener.shouldOverrideUrlLoading(page, url);
            }

            @Override
            public void onPageStarted(WebView page, String url, Bitmap favicon) {
                if (webListener != null) {
                    webListener.onPageStarted(page, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView page, String url) {
                if (webListener != null) {
                    webListener.onPageFinished(page, url);
                }
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView page, int newProgress) {
                if (webListener != null) {
                    webListener.onProgressChanged(page, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView page, String title) {
                if (webListener != null) {
                    webListener.onReceivedTitle(page, title);
                }
            }
        });
        return view;
    }
}
