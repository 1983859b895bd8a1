/*
 * A two-button confirmation dialog with a title and a close icon. The constructor only stores the
 * texts. onCreate sets the window's fullscreen flag from the notch check, inflates the layout,
 * then styles the views and fills their text and click handlers. Confirm and cancel dismiss the
 * dialog first and then call the listener from setListener, if one is set.
 */
package com.brirono.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class ClearDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeView;
    private TextView confirmView;
    private TextView cancelView;
    private LinearLayout contentLayout;

    private ClearDialogListener listener;

    /**
     * Read only in initViews. When false, the close icon is INVISIBLE, which keeps its layout
     * space, and it gets no click listener, so the iv_close case in onClick cannot fire.
     */
    private boolean showClose = false;

    /**
     * Stored so onCreate can cast it to Activity for the notch check; a context that is not an
     * Activity makes that cast throw ClassCastException.
     */
    private Context context;

    private String titleText;
    private String confirmText;
    private String cancelText;

    public ClearDialog(@NonNull Context context, String title, String btnLeft, String btnRight) {
        super(context, R.style.AppTheme_Setting);
        this.context = context;
        this.titleText = title;
        // btnLeft becomes the confirm button's text and btnRight the cancel button's text.
        this.confirmText = btnLeft;
        this.cancelText = btnRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On notched screens the callback sets FLAG_FORCE_NOT_FULLSCREEN on the dialog window, and
        // otherwise FLAG_FULLSCREEN.
        NotchHelper.checkNotch((Activity) context, new NotchHelper.NotchCallback() {
            @Override
            public void onNotchChecked(boolean isNotch) {
                if (isNotch) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
        setContentView(R.layout.dialog_clear);
        // initViews must run before bindData, because bindData uses the view fields that initViews
        // assigns.
        initViews();
        bindData();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);

        titleView = findViewById(R.id.tv_title);
        closeView = findViewById(R.id.iv_close);
        if (showClose) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this);
        } else {
            closeView.setVisibility(View.INVISIBLE);
        }

        // Both buttons share the same stroke width, stroke colour and corner radius of 29. The
        // only difference is the fill: a colour resource for confirm and a fixed literal for
        // cancel.
        DrawableUtils.GradientBuilder ldrawable = DrawableUtils.newGradientBuilder();
        ldrawable.setSolidColor(context.getResources().getColor(R.color.setting_btn_bg));
        ldrawable.setStroke(context, 2f, context.getResources().getColor(R.color.setting_btn_stroke));
        ldrawable.setCornerRadius(context, 29);
        Drawable lBgDrawable = ldrawable.build();
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(0xffffffff);
        builder.setStroke(context, 2f, context.getResources().getColor(R.color.setting_btn_stroke));
        builder.setCornerRadius(context, 29);
        Drawable bgDrawable = builder.build();
        confirmView.setBackgroundDrawable(lBgDrawable);
        cancelView.setBackgroundDrawable(bgDrawable);

        // The content panel gets its own fill, a thicker stroke of 6 and a smaller corner radius
        // of 20.
        DrawableUtils.GradientBuilder conBuilder = DrawableUtils.newGradientBuilder();
        conBuilder.setSolidColor(context.getResources().getColor(R.color.setting_content_bg));
        conBuilder.setCornerRadius(context, 20);
        conBuilder.setStroke(context, 6f, 0xffffc2da);
        conBuilder.applyTo(contentLayout);
    }

    private void bindData() {
        titleView.setText(titleText);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In every handled branch dismiss is called before the listener, and a null listener just
        // leaves the dialog dismissed.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ClearDialog setListener(ClearDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ClearDialogListener {
        void onConfirm();

        void onCancel();
    }
}
