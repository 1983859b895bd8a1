/*
 * Shows a loading dialog: it inflates R.layout.dialog_loading over a transparent window background
 * and ignores taps outside it.
 */
package com.brirono.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.sakuragamer.jxly.R;

/**
 * The spinner shown while a request is running (BaseActivity.showDialog/dismissDialog).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Only outside taps are turned off here; cancelability itself is left unchanged, so the
        // back key can still cancel it unless a caller turns that off.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
