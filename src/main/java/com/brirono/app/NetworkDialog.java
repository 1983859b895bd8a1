/*
 * A confirm/cancel dialog: each of its two buttons closes it and then calls the matching Listener
 * method. With no listener set, a button only closes it.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;

import com.sakuragamer.jxly.R;

/**
 * Asks before a download over mobile data. Both buttons close the dialog, then tell the listener.
 */
public class NetworkDialog extends BaseDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private Listener listener;

    public NetworkDialog(Context context) {
        super(context);
        initDialog();
        // The back key can cancel the dialog, and that path runs neither Listener method, since
        // only the two buttons call them.
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_network_dialog;
    }

    @Override
    protected void initViews() {
        findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs after dismiss() has already been
                // called.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
