package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sakuragamer.jxly.R;

/**
 * The lottery rules, opened from the info icon under the draw buttons. The text is in the layout.
 */
public class RuleDialog extends BaseDialog {
    private ImageButton closeButton;

    public RuleDialog(Context context) {
        super(context);
        initDialog();
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_rule_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
