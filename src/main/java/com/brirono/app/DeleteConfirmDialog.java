/*
 * A confirm dialog on the clear layout: initViews fills in its texts, hides the close icon and
 * wires the two buttons.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

/**
 * Asks before clearing the whole outfit. Confirm runs the listener and closes; cancel only closes.
 */
public class DeleteConfirmDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    public DeleteConfirmDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_clear;
    }

    @Override
    protected void initViews() {
        TextView titleView = findView(R.id.tv_title);
        TextView confirmView = findView(R.id.tv_confirm);
        TextView cancelView = findView(R.id.tv_cancel);
        View closeView = findView(R.id.iv_close);
        titleView.setText(context.getString(R.string.clear_txt_tit));
        confirmView.setText(context.getString(R.string.clear_confirm_tit));
        cancelView.setText(context.getString(R.string.clear_cancel_tit));
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        closeView.setVisibility(View.INVISIBLE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set,
                // confirming only closes it.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is read at click time, so it may be set any time before the tap.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
