/*
 * A two-button confirmation dialog with an optional close icon. The constructor stores the texts
 * and flags. onCreate then sets the window's fullscreen mode from the notch check, sets the
 * layout, styles the views, and binds texts and clicks, in that order because each step needs the
 * views found by the one before. A click on either button dismisses the dialog and then notifies
 * the listener set through setOnButtonClickListener; the close icon only dismisses.
 */
package com.brirono.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String confirmText, cancelText, title;
    /**
     * Defaults to false, so dialogs made with the five-argument constructor never show the close
     * icon.
     */
    private boolean showCloseButton = false;
    /**
     * Chooses which button gets the filled background and white text: true styles confirm, false
     * styles cancel.
     */
    private boolean isLeftCheckFlag = true;

    private LinearLayout contentLayout;
    private TextView confirmView, cancelView, titleView;
    private ImageView closeView;

    private OnButtonClickListener listener;

    public ConfirmDialog(@NonNull Context context, String title, String confirmText, String cancelText, boolean isLeftCheckFlag) {
        super(context, R.style.AppTheme_Setting);
        this.context = context;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.isLeftCheckFlag = isLeftCheckFlag;
    }

    public ConfirmDialog(@NonNull Context context, String title, String confirmText, String cancelText, boolean isLeftCheckFlag, boolean showCloseButton) {
        super(context, R.style.AppTheme_Setting);
        this.context = context;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.showCloseButton = showCloseButton;
        this.isLeftCheckFlag = isLeftCheckFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notch check below casts the stored context to Activity, so the dialog must be built
        // with an Activity context or onCreate throws ClassCastException.
        super.onCreate(savedInstanceState);

        // Devices with a notch keep the status bar, others go fullscreen
        NotchHelper.checkNotch((Activity) context, new NotchHelper.NotchCallback() {
            @Override
            public void onNotchChecked(boolean hasNotch) {
                if (hasNotch) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });


        // Must run before initViews, since findViewById only finds views once the layout is set.
        setContentView(R.layout.dialog_clear);

        initViews();

        bindText();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeView = (ImageView) findViewById(R.id.iv_close);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, and no click listener
        // is attached while it is hidden.
        if (showCloseButton){
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this);
        }else {
            closeView.setVisibility(View.INVISIBLE);
        }


        // The two button backgrounds share the same stroke and corner radius and differ only in
        // fill: check uses the setting button color, unCheck plain white.
        DrawableUtils.GradientBuilder checkBg = DrawableUtils.newGradientBuilder();
        checkBg.setSolidColor(context.getResources().getColor(R.color.setting_btn_bg));
        checkBg.setStroke(context, 2, context.getResources().getColor(R.color.setting_btn_stroke));
        checkBg.setCornerRadius(context, 29);
        Drawable check = checkBg.build();

        DrawableUtils.GradientBuilder unCheckBg = DrawableUtils.newGradientBuilder();
        unCheckBg.setSolidColor(0xFFFFFFFF);
        unCheckBg.setStroke(context, 2, context.getResources().getColor(R.color.setting_btn_stroke));
        unCheckBg.setCornerRadius(context, 29);
        Drawable unCheck = unCheckBg.build();


        if(isLeftCheckFlag){
            confirmView.setBackgroundDrawable(check);
            cancelView.setBackgroundDrawable(unCheck);
            confirmView.setTextColor(Color.WHITE);
            cancelView.setTextColor(0xFFFD99C0);
        }else {
            confirmView.setBackgroundDrawable(unCheck);
            cancelView.setBackgroundDrawable(check);
            confirmView.setTextColor(0xFFFD99C0);
            cancelView.setTextColor(Color.WHITE);
        }


        // The content panel gets its own rounded, stroked background, applied directly to the
        // layout.
        DrawableUtils.GradientBuilder contentBg = DrawableUtils.newGradientBuilder();
        contentBg.setSolidColor(context.getResources().getColor(R.color.setting_content_bg));
        contentBg.setCornerRadius(context, 20);
        contentBg.setStroke(context, 6, 0xFFFFC2DA);
        contentBg.applyTo(contentLayout);
    }

    private void bindText() {
        titleView.setText(title);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        // The close icon's listener is set in initViews, and only when the icon is shown; these
        // two buttons are always clickable.
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Each button dismisses first and then calls the listener. The listener may be
                // null, in which case the click only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            // Closing through the icon calls neither onConfirm nor onCancel.
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Returns this so it can be chained after the constructor; a second call replaces the previous
     * listener.
     */
    public ConfirmDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}
