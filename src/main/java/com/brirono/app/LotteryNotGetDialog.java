/*
 * Cancelable dialog built from the gf_lottery_not_get_dialog layout, whose only wired control, the
 * close button, dismisses it.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sakuragamer.jxly.R;

public class LotteryNotGetDialog extends BaseDialog {
    
    private ImageButton closeButton;

    public LotteryNotGetDialog(Context con) {
        super(con);
        initDialog();
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_lottery_not_get_dialog;
    }

    @Override
    protected void initViews() {
        // The cast needs btn_close in that layout to be an ImageButton, otherwise a
        // ClassCastException is thrown while the views are set up.
        closeButton = (ImageButton) findView(R.id.btn_close);

        // 关闭按钮点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
    }

}
