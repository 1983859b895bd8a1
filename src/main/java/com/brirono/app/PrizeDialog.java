/*
 * Builds the prize box from gf_prize_dialog and lets the caller fill in the title, picture and
 * button through chained setters that each return the dialog. The setters use the views that
 * initViews stores in the fields, so they only work once those fields are set.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

/**
 * A chapter's prize box: the chapter name, the prize picture and one claim button whose text and
 * enabled state the caller sets from the chapter's prize status.
 */
public class PrizeDialog extends BaseDialog {
    private ImageButton closeButton;
    private TextView titleView;
    private ImageView imageView;
    private Button confirmButton;

    public PrizeDialog(Context context) {
        super(context);
        initDialog();
        // The back key can close the dialog as well as the close button.
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_prize_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        titleView = (TextView) findView(R.id.tv_title);
        imageView = (ImageView) findView(R.id.img);
        confirmButton = (Button) findView(R.id.btn_confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses the dialog; the confirm button does nothing
                // until setConfirmListener gives it a listener.
                dismiss();
            }
        });
    }

    public PrizeDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Loads the prize picture; an empty url leaves the image blank.
     */
    public PrizeDialog setImageUrl(String url) {
        // Both null and "" clear the image, so a picture from an earlier use does not stay.
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(null);
        } else {
            // Non-empty urls are loaded with fitCenter instead of the default options the prize
            // adapters use.
            ImageLoader.with(getContext()).load(url).fitCenter().into(imageView);
        }
        return this;
    }

    public PrizeDialog setButtonText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public PrizeDialog setButtonEnabled(boolean enabled) {
        // A disabled button takes no clicks, so the confirm listener cannot run while it is off.
        confirmButton.setEnabled(enabled);
        return this;
    }

    public PrizeDialog setConfirmListener(View.OnClickListener listener) {
        // This replaces any listener set earlier.
        confirmButton.setOnClickListener(listener);
        return this;
    }
}
