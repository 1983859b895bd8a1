/*
 * A full-screen purchase dialog that shows a product's name and price and offers up to three pay
 * buttons, each shown only when its BindingPrefs switch is on. A button click shows the host
 * activity's loading dialog and hands the product id to PaymentManager with a numeric channel.
 * PaymentManager's callbacks hide the loading again and forward the outcome to the PayCallback.
 * The host activity must pass its onActivityResult through to this dialog.
 */
package com.brirono.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

public class PayDialog extends BaseDialog {

    private TextView titleView, priceView;

    private PayCallback callback;
    private PaymentManager payManager;
    private String productId, source;

    public PayDialog(Context context) {
        super(context);
        initDialog();



        // The host context is cast to BaseActivity, so the dialog can only be opened from one; the
        // content view is then stretched to that activity's screen size.
        int width = ((BaseActivity)getHostContext()).getScreenWidth();
        int height = ((BaseActivity)getHostContext()).getScreenHeight();
        contentView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_pay_dialog;
    }

    @Override
    protected void initViews() {
        ImageView btnClose = (ImageView) findView(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = (TextView) findView(R.id.tv_title);
        priceView = (TextView) findView(R.id.tv_price);

        // bindClick attaches the shared click listener to every pay button whether or not it is
        // visible; hidden buttons are GONE and take no space.
        bindClick(R.id.btn_wx).setVisibility(BindingPrefs.isWechatSwitch(getHostContext())?View.VISIBLE:View.GONE);
        bindClick(R.id.btn_zfb).setVisibility(BindingPrefs.isAlipaySwitch(getHostContext())?View.VISIBLE:View.GONE);
        bindClick(R.id.btn_qq).setVisibility(BindingPrefs.isQpaySwitch(getHostContext())?View.VISIBLE:View.GONE);

        // Each dialog creates its own PaymentManager, which keeps the callback below.
        payManager = new PaymentManager((Activity) getHostContext());

        payManager.setCallback(new PaymentManager.PaymentCallback() {
            @Override
            public void onComplete() {
                hideLoading();
            }

            @Override
            public void onFailure() {
                // A failure reaches the caller only through onPayFailed, never through onPayResult
                // or onPayFinished.
                hideLoading();

                if (callback != null)
                    callback.onPayFailed();
            }

            @Override
            public void onPaymentResult(int type, int code, String message) {
                hideLoading();

                // Every result, success or not, is forwarded with the current productId before the
                // code is checked.
                if (callback != null)
                    callback.onPayResult(type, code, message, productId);

                // Only code 0 counts as success. It is reported to the two analytics helpers when
                // a source was given, then signalled as onPayFinished(true), and finally a new-tip
                // request runs whose success triggers onAwardGranted. Any other code stops after
                // onPayResult.
                if (code == 0) {
                    if (!TextUtils.isEmpty(source)) {
                        Analytics.trackEvent(getHostContext(), "pro_pay_success", source);
                        EventStatHelper.reportWithProduct(getHostContext(), "pro_pay_success", source, productId);
                    }
                    notifyPayFinished(true);

                    ChallengeApi awardHelper = new ChallengeApi(getHostContext());
                    awardHelper.getUserNewTip(new ChallengeApi.NewTipCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onAwardGranted();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by all pay buttons. The order event is reported first, then the channel is picked
     * from the clicked view's id, mapping btn_wx, btn_zfb and btn_qq to 2, 1 and 3.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showLoading();

            if (!TextUtils.isEmpty(source)) {
                Analytics.trackEvent(getHostContext(), "pro_info_order", source);
                EventStatHelper.reportWithProduct(getHostContext(), "pro_info_order", source, productId);
            }

            switch (v.getId()) {
                case R.id.btn_wx:
                    payManager.pay(2, productId);
                    break;
                case R.id.btn_zfb:
                    payManager.pay(1, productId);
                    break;
                case R.id.btn_qq:
                    payManager.pay(3, productId);
                    break;
            }


        }
    };

    private View bindClick(int id) {
        View v = findView(id);
        v.setOnClickListener(clickListener);

        return v;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Loading is shown again only when PaymentManager reports that it handled this result; the
        // payment callbacks hide it.
        if (payManager.onActivityResult(requestCode, resultCode, data)) {
            showLoading();
        }
    }

    private void showLoading() {
        // The cast expects an Activity host, and the instanceof check then limits the loading
        // dialog to BaseActivity hosts.
        Activity activity = (Activity) getHostContext();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showDialog();
        }
    }

    private void hideLoading() {
        Activity activity = (Activity) getHostContext();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.dismissDialog();
        }
    }

    private void notifyPayFinished(boolean isSuccess) {
        if (callback != null)
            callback.onPayFinished(isSuccess);
    }

    /**
     * Uses titleView and priceView, so it must run after initViews and before any pay click so
     * productId is set; the empty-string concatenation turns a null name or price into the text
     * "null".
     */
    public PayDialog setPayInfo(String productName, String goodsId, String price, String source) {
        this.productId = goodsId;
        this.source = source;

        titleView.setText("" + productName);
        priceView.setText("" + price);

        return this;
    }

    public PayDialog setCallback(PayCallback callback) {
        this.callback = callback;

        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface PayCallback {
        void onAwardGranted();

        void onPayResult(int type, int code, String message, String goodsId);

        void onPayFinished(boolean isSuccess);

        void onPayFailed();
    }
}
