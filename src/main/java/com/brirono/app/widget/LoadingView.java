/*
 * Shows either a spinner or a failure panel and reports taps back through RetryListener. Tapping
 * the failure panel retries only when the network is available, otherwise it shows a toast; the
 * back button reports onStatusClick. setLoadingStatus picks a panel and makes the view visible,
 * and hide removes it from layout.
 */
package com.brirono.app.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.app.JxlyApplication;
import com.brirono.app.ToastUtil;
import com.sakuragamer.jxly.R;

/**
 * 自定义网络加载布局（加载中或加载失败）
 */

public class LoadingView extends RelativeLayout {
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    /** 加载失败的布局 */
    private LinearLayout failLayout;
    /** 文字 */
    private TextView statusText;
    /** 返回按钮 */
    private ImageButton statusButton;
    /** 回调 */
    private RetryListener retryListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // RelativeLayout.
        View loadingview = LayoutInflater.from(context).inflate(R.layout.loadingview_main, this, true);
        loadingLayout = (LinearLayout) loadingview.findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) loadingview.findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape and replaces its colors with the given color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_FF6F00), PorterDuff.Mode.SRC_IN);  //设置progressbar的颜色
        failLayout = (LinearLayout) loadingview.findViewById(R.id.ll_fail);
        statusText = (TextView) loadingview.findViewById(R.id.tv_status);
        statusButton = (ImageButton) loadingview.findViewById(R.id.ib_status);
        //设置failLayout的监听：点击后重试
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进行网络判断：有网则刷新；网络不可用则提示：当前网络不可用，请检查网络设置
                if (!JxlyApplication.instance.isNetworkAvailable()) {
                    ToastUtil.showToast(context, "当前网络不可用，请检查网络设置");
                } else {
                    // retryListener must be set through setRetryClickListener before the panel is
                    // tapped, since it is called without a null check; the same holds for the back
                    // button.
                    retryListener.onRetry();
                }
            }
        });
        // Having a click listener makes the text clickable, so taps on it are consumed and do not
        // reach failLayout's retry.
        statusText.setOnClickListener(new View.OnClickListener() { //拦截文字的点击，不做处理
            @Override
            public void onClick(View view) {

            }
        });
        //设置返回按钮的事件监听
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryListener.onStatusClick();
            }
        });
    }

    /**设置是否显示back返回键*/
    public void setReturn(boolean isReturn){
        if (isReturn) {
            statusButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the button takes no space in the layout.
            statusButton.setVisibility(View.GONE);
        }
    }

    /** 切换状态：0显示加载中，1、2显示加载失败，并显示本布局 */
    public void setLoadingStatus(int status) {
        // Any other status leaves both panels as they were but still shows the view.
        switch (status) {
            case 0:
                failLayout.setVisibility(GONE);
                loadingLayout.setVisibility(VISIBLE);
                break;
            case 1:
            case 2:
                loadingLayout.setVisibility(GONE);
                failLayout.setVisibility(VISIBLE);
                break;
        }
        setVisibility(VISIBLE);  //本页显示
    }

    /** 隐藏本布局 */
    public void hide() {
        setVisibility(GONE);
    }

    /** 点击加载失败布局或返回按钮的回调接口 */
    public interface RetryListener {
        void onRetry();

        void onStatusClick();
    }

    /** 设置回调 */
    public void setRetryClickListener(RetryListener retrylistener) {
        this.retryListener = retrylistener;
    }
}
