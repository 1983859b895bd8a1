package com.brirono.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brirono.app.dress.text.entity.TextBean;
import com.sakuragamer.jxly.R;
import com.xiaopo.flying.sticker.j;

/**
 * Edits a text sticker's words. Every change goes to the listener at once, so the canvas follows
 * the typing.
 */
public class StickerTextDialog extends BaseDialog {

    private EditText textInput;
    private j sticker;
    private OnTextChangedListener listener;
    private boolean settingText = false;

    public StickerTextDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sticker_text;
    }

    @Override
    protected void initViews() {
        textInput = findView(R.id.et_text);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText && listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findView(R.id.btn_confirm).setOnClickListener(close);
        findView(R.id.btn_close).setOnClickListener(close);
    }

    public void setText(String text) {
        settingText = true;
        textInput.setText(text == null ? "" : text);
        textInput.setSelection(textInput.getText().length());
        settingText = false;
    }

    /** The style's own words show as the hint of an emptied input. */
    public void setTextStyle(TextBean.WordBean style) {
        textInput.setHint(style == null ? "" : style.getText());
    }

    /** The sticker being edited. */
    public void setSticker(j sticker) {
        this.sticker = sticker;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }
}
