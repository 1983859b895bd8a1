/*
 * Builds the challenge-failure dialog from its layout and exposes the close and back buttons so
 * the caller attaches its own click handlers; the class sets no behaviour on either button.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;

import com.sakuragamer.jxly.R;

/**
 * Shown when a challenge outfit is not accepted: close keeps editing, back leaves the level.
 */
public class ChallengeFailDialog extends BaseDialog {

    private View closeButton;
    private View backButton;

    public ChallengeFailDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_challenge_fail;
    }

    @Override
    protected void initViews() {
        // Both ids must exist in dialog_challenge_fail, because the two setters use these fields
        // directly.
        closeButton = findView(R.id.btn_close);
        backButton = findView(R.id.btn_back);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
