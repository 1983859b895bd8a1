/*
 * Dialog that tells the user a purchase cannot be paid with the current balance. initViews finds
 * the three text fields, the recharge text view and a close icon that dismisses the dialog. The
 * content is filled with setContent, and setRechargeClickListener then shows the dialog and
 * attaches the recharge action.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

/**
 * 余额不足提示弹窗
 */
public class InsufficientDialog extends BaseDialog {

    private TextView title;
    private TextView difference;
    private TextView num;
    private TextView recharge;

    public InsufficientDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_insufficient_dialog;
    }

    @Override
    protected void initViews() {
        title = (TextView) findView(R.id.tv_title);
        difference = (TextView) findView(R.id.tv_difference);
        num = (TextView) findView(R.id.tv_num);
        recharge = (TextView) findView(R.id.tv_recharge);

        ImageView close = (ImageView) findView(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsufficientDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }


    public InsufficientDialog setContent(String title, String difference, String num) {
        this.title.setText(title);
        this.difference.setText(difference);
        // num is embedded in a fixed recharge message, and a null num appears as the text "null".
        this.num.setText("充值" + num + "墨玉直接获得该商品");

        return this;
    }

    public InsufficientDialog setRechargeClickListener(View.OnClickListener listener) {
        // Showing happens before the listener is attached, so this call is meant to end the setup
        // chain.
        show();
        this.recharge.setOnClickListener(listener);

        return this;
    }

}
