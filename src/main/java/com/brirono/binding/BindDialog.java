/*
 * A dialog whose layout and behaviour depend on the integer type passed to the constructor. Types
 * 1 and 4 show a binding panel with a cancel icon and two platform icons, and type 4 changes its
 * description text. Type 2 shows a success panel and type 3 a relogin notice; both close
 * themselves after two seconds. All views and click handlers are built in onCreate, after a notch
 * check chooses the fullscreen flags. User actions reach the host only through the listener given
 * to setListener.
 */
package com.brirono.binding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.DrawableUtils;
import com.brirono.app.NotchHelper;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

public class BindDialog extends Dialog {

    /**
     * Cast to Activity in onCreate for the notch check, so the constructor must receive an
     * Activity or onCreate throws ClassCastException.
     */
    private Context context;
    private BindDialogListener listener;
    /**
     * The constructor always overwrites this default with its type argument.
     */
    private int dialogType = 1;  // 1、4:绑定  2:绑定成功  3:重新登录提示
    public BindDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.dialogType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a notch the window is kept out of fullscreen; without one it is forced fullscreen.
        // The flags are set inside the callback, so they take effect whenever NotchHelper reports
        // its result.
        NotchHelper.checkNotch((Activity)context, new NotchHelper.NotchCallback() {
            @Override
            public void onNotchChecked(boolean hasNotch) {
                if(hasNotch){
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }else{
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
        // There is no default branch, so a type outside 1 to 4 sets no content view and attaches
        // no handlers.
        switch (dialogType){
            case 1:
                setContentView(R.layout.binding_bind_dialog);
                ConstraintLayout loginDialogBg = (ConstraintLayout) findViewById(R.id.layout_content);
                // The panel background is built here: white fill, corner radius 20 and a 3-wide
                // pink stroke, applied to the root constraint layout.
                DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
                gradientBuilder.setSolidColor("#ffffff");
                gradientBuilder.setCornerRadius(context, 20.0F);
                gradientBuilder.setStroke(context, 3.0F, 0xFFFFA3CF);
                gradientBuilder.applyTo(loginDialogBg);

                ImageView igvCancel = (ImageView) findViewById(R.id.igv_cancel);
                // onCancel is sent before dismiss, so the host's handler runs before any dismiss
                // listener. In BindingActivity the dismiss listener finishes the activity.
                igvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onCancel();
                        }
                        dismiss();
                    }
                });
                // The platform icons report 1 for QQ and 2 for WeChat and do not dismiss the
                // dialog. It stays on screen while the host runs authorization.
                findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onTypeSelected(1);
                        }
                    }
                });
                findViewById(R.id.iv_wechat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onTypeSelected(2);
                        }
                    }
                });
                break;
            case 2:
                // Runs on every creation of a type 2 dialog, before its layout is set.
                PaymentUtils.markPaymentDone(context);
                setContentView(R.layout.binding_suc_dialog);
                // The back key cannot close the success panel, so only the two-second timer below
                // ends it.
                setCancelable(false);
                LinearLayout loginBindingDialogBg = (LinearLayout) findViewById(R.id.ll_all);
                DrawableUtils.GradientBuilder successBuilder = DrawableUtils.newGradientBuilder();
                successBuilder.setSolidColor("#F6ffffff");
                successBuilder.setCornerRadius(context, 10.0F);
                successBuilder.applyTo(loginBindingDialogBg);
                // The Handler binds to the looper of the thread running onCreate. After 2000 ms it
                // dismisses first and then calls onCancel, the reverse of the order used by the
                // cancel icon.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                }, 2*1000);
                break;
            // This type stays cancelable, so the back key can close it early. The posted runnable
            // is never removed, so onCancel still arrives two seconds after creation.
            case 3:
                setContentView(R.layout.binding_relogin_dialog);
                LinearLayout layoutOffline = (LinearLayout) findViewById(R.id.layout_offline);
                DrawableUtils.GradientBuilder gradientBuilder1 = DrawableUtils.newGradientBuilder();
                gradientBuilder1.setSolidColor("#80000000");
                gradientBuilder1.setCornerRadius(context, 10.0F);
                gradientBuilder1.applyTo(layoutOffline);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                }, 2*1000);
                break;
            // Same panel, styling and handlers as type 1, except that the description text is
            // replaced with the bind_desc_no_token string.
            case 4:
                setContentView(R.layout.binding_bind_dialog);
                ConstraintLayout loginBg = (ConstraintLayout) findViewById(R.id.layout_content);
                DrawableUtils.GradientBuilder gradientBuilder2 = DrawableUtils.newGradientBuilder();
                gradientBuilder2.setSolidColor("#ffffff");
                gradientBuilder2.setCornerRadius(context, 20.0F);
                gradientBuilder2.setStroke(context, 3.0F, 0xFFFFA3CF);
                gradientBuilder2.applyTo(loginBg);

                ImageView ivCancel = (ImageView) findViewById(R.id.igv_cancel);
                TextView tvBindDesc = (TextView) findViewById(R.id.tv_bind_desc);
                tvBindDesc.setText(context.getResources().getString(R.string.bind_desc_no_token));

                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onCancel();
                        }
                        dismiss();
                    }
                });
                findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onTypeSelected(1);
                        }
                    }
                });
                findViewById(R.id.iv_wechat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onTypeSelected(2);
                        }
                    }
                });
                break;
        }
    }

    /**
     * May be called after show(). Every handler reads the field when it fires, not when it is
     * built, so a listener set later is still used.
     */
    public void setListener(BindDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onTypeSelected receives 1 when the QQ icon is tapped and 2 when the WeChat icon is tapped.
     */
    public interface BindDialogListener{
        void onCancel();
        void onTypeSelected(int type);
    }
}
