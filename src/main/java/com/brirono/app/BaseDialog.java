package com.brirono.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sakuragamer.jxly.R;

/**
 * Base of the app's full-window dialogs. A subclass gives its layout (getLayoutId) and binds its
 * views (initViews); its constructor calls initDialog once its own fields are set, because field
 * initialisers run only after super(context) returns. refreshItems runs each time the dialog
 * shows, onDismiss each time it closes.
 */
public abstract class BaseDialog extends Dialog {

    /** The context the dialog was opened from (an Activity in every caller). */
    protected Context context;
    /** The inflated layout. */
    protected View contentView;

    public BaseDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Inflates the layout, binds the views and wires the show and dismiss hooks.
     */
    protected void initDialog() {
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(contentView);
        resetLayout();
        initViews();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                refreshItems();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismiss();
            }
        });
    }

    /**
     * Stretches the window over the whole screen with a transparent background, so the layout
     * draws its own frame and dims.
     */
    public void resetLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public Context getHostContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    /**
     * Called each time the dialog has been shown; subclasses rebuild content set before show.
     */
    public void refreshItems() {
    }

    /**
     * Called each time the dialog has closed.
     */
    public void onDismiss() {
    }

    /**
     * Shows the dialog unless its activity is already finishing.
     */
    @Override
    public void show() {
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }
}
