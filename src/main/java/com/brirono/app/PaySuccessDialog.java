/*
 * Shows a themed dialog that reveals one of three rounded panels, chosen by the type given to the
 * constructor. onCreate inflates the layout, gives every panel the same background, hides them all
 * and then shows the chosen one. Types 1 and 2 put the title into their panel's text, type 3 shows
 * its panel with no text, and any other type leaves every panel hidden.
 */
package com.brirono.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.widget.RoundFrameLayout;
import com.sakuragamer.jxly.R;

public class PaySuccessDialog extends Dialog {

    /**
     * Type and title are only read in onCreate, so they have to be fixed here before the dialog is
     * first shown.
     */
    public PaySuccessDialog(Context context, int type, String title) {
        super(context, R.style.DialogTheme_ToastDialog);
        this.context = context;
        this.type = type;
        this.title = title;
    }

    private Context context;
    private int type;
    private String title;

    private TextView finishText;
    private TextView unlockText;
    private RoundFrameLayout finishLayout;
    private RoundFrameLayout unlockLayout;
    private RoundFrameLayout lineLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toast_view_pay_success);

        unlockText = (TextView)findViewById(R.id.tv_unlock);
        finishText = (TextView)findViewById(R.id.tv_finish);
        finishLayout = (RoundFrameLayout) findViewById(R.id.rl_finish);
        unlockLayout = (RoundFrameLayout)findViewById(R.id.rl_unlock);
        lineLayout = (RoundFrameLayout)findViewById(R.id.rl_line);

        // Each panel gets its own builder with the same solid color and a corner radius of 10.
        DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
        gradientBuilder.setSolidColor("#99000000");
        gradientBuilder.setCornerRadius(context, 10);
        gradientBuilder.applyTo(finishLayout);

        DrawableUtils.GradientBuilder gradientBuilder2 = DrawableUtils.newGradientBuilder();
        gradientBuilder2.setSolidColor("#99000000");
        gradientBuilder2.setCornerRadius(context, 10);
        gradientBuilder2.applyTo(unlockLayout);

        DrawableUtils.GradientBuilder gradientBuilder3 = DrawableUtils.newGradientBuilder();
        gradientBuilder3.setSolidColor("#99000000");
        gradientBuilder3.setCornerRadius(context, 10);
        gradientBuilder3.applyTo(lineLayout);

        finishLayout.setVisibility(View.GONE);
        unlockLayout.setVisibility(View.GONE);
        lineLayout.setVisibility(View.GONE);

        switch (type){
            case 1:
                finishLayout.setVisibility(View.VISIBLE);
                finishText.setText(title);
                break;
            case 2:
                unlockLayout.setVisibility(View.VISIBLE);
                unlockText.setText(title);
                break;
            case 3:
                lineLayout.setVisibility(View.VISIBLE);
                break;
        }

    }
}
