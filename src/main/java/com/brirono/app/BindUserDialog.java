/*
 * Shows a dialog from the bind-user layout with close, confirm and login buttons, all wired to one
 * shared click listener. The constructor calls initDialog from the base class, and initViews looks
 * up the buttons and attaches that listener. Every click dismisses the dialog first, then forwards
 * the click to the confirm or login listener when one is set.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class BindUserDialog extends BaseDialog {

    private ImageButton closeButton;
    private Button confirmButton;
    private Button loginButton;

    private View.OnClickListener confirmListener = null;
    private View.OnClickListener loginListener = null;

    public BindUserDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_bind_user_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        TextView title = (TextView) findView(R.id.tv_title);
        confirmButton = (Button) findView(R.id.btn_confirm);
        loginButton = (Button) findView(R.id.btn_login);

        TextView titleView = (TextView) findView(R.id.tv_title);

        // The shared listener has no branch for the close button, so clicking it only dismisses
        // the dialog.
        closeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Dismissal happens before dispatch, so a listener that opens another screen runs after this
     * dialog is gone; the clicked view is passed on unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            dismiss();
            if (id == R.id.btn_confirm) {
                if (confirmListener != null) confirmListener.onClick(v);
            } else if (id == R.id.btn_login) {
                if (loginListener != null) loginListener.onClick(v);
            }
        }
    };

    /**
     * Returns this so the setter can be chained after construction.
     */
    public BindUserDialog setLoginListener(View.OnClickListener listener) {
        loginListener = listener;
        return this;
    }
}
