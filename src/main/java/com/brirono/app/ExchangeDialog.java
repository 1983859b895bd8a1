/*
 * Shows a dialog for entering a friend's invite code and hands the entered code to a listener when
 * the user confirms. The close button only dismisses the dialog. Confirming trims the text,
 * refuses an empty entry with a short toast, and otherwise calls the listener. Confirming never
 * dismisses the dialog itself, so it stays open until its owner closes it.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sakuragamer.jxly.R;

/**
 * Entry of a friend's invite code. Confirming hands the trimmed code to the listener, which sends
 * it to the server; the caller dismisses the dialog once the code is accepted.
 */
public class ExchangeDialog extends BaseDialog {

    public interface ExchangeDialogListener {
        void onExchange(String code);
    }

    private ImageButton closeButton;
    private EditText codeEdit;
    private Button confirmButton;
    private ExchangeDialogListener listener;

    /**
     * initDialog runs before setCancelable, so the dialog is already set up when cancelling is
     * turned on.
     */
    public ExchangeDialog(Context context) {
        super(context);
        initDialog();
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_exchange_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        codeEdit = (EditText) findView(R.id.et_code);
        confirmButton = (Button) findView(R.id.btn_confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means an input of only spaces counts as empty and is refused like no
                // input at all.
                String code = codeEdit.getText().toString().trim();
                // An empty code is not sent.
                if (code.isEmpty()) {
                    Toast.makeText(getContext(), "请输入好友的邀请码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no listener set, a valid code is dropped silently and the dialog stays as
                // it is.
                if (listener != null) {
                    listener.onExchange(code);
                }
            }
        });
    }

    /**
     * Returns this so that creating the dialog and setting its listener can be chained in one
     * expression.
     */
    public ExchangeDialog setExchangeListener(ExchangeDialogListener listener) {
        this.listener = listener;
        return this;
    }
}
