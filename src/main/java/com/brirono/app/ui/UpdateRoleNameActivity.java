/*
 * Shows a dialog-style screen for entering a name and returns it to the caller. The content frame
 * and dim background are revealed when the window gains focus. Both fade out over 300 ms before
 * the activity finishes. Only the submit path sets RESULT_OK, with the trimmed text in the extra
 * "dataName". The back key is consumed, so closing goes through the close icon or a non-blank
 * submit.
 */
package com.brirono.app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class UpdateRoleNameActivity extends Activity implements View.OnClickListener {

    private View background;
    private LinearLayout frameLayout;
    private ImageView closeButton;
    private TextView titleText;
    private TextView submitButton;
    private EditText nameInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        background = findViewById(R.id.view_bg);
        frameLayout = findViewById(R.id.ll_frame);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        nameInput = findViewById(R.id.et_content);
        // Any non-null "source" extra switches the title and hint to nickname wording. Without it,
        // the layout's own texts stay.
        String source = getIntent().getStringExtra("source");
        if (source != null) {
            titleText.setText("昵称设置");
            nameInput.setHint("请输入昵称");
        }
        ImageView delImg = findViewById(R.id.iv_delete);
        delImg.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window regains focus, resetting the background alpha to 0 first. With
        // all durations 0, the frame scales from 0.8 to 1 on both axes, then the background alpha
        // goes from 0.8 to 1, so the end state appears at once.
        if (hasFocus) {
            //在这里初始弹框动画
            frameLayout.setVisibility(View.VISIBLE);
            background.setVisibility(View.VISIBLE);
            background.setAlpha(0f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameLayout, "scaleX", 0.8f, 1f);
            objectAnimator.setDuration(0);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(frameLayout, "scaleY", 0.8f, 1f);
            objectAnimator1.setDuration(0);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(background, "alpha", 0.8f, 1);
            objectAnimator2.setDuration(0);
            AnimatorSet aset = new AnimatorSet();
            aset.play(objectAnimator).with(objectAnimator1).before(objectAnimator2);
            aset.start();
        }
    }

    /**
     * The passed view decides the result. Only tv_submit sets RESULT_OK with the trimmed name. The
     * close icon finishes with whatever result is already set, which by default is
     * RESULT_CANCELED.
     */
    private void dismissWithAnimation(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameLayout, "alpha", 1f, 0);
        objectAnimator.setDuration(300);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(background, "alpha", 1f, 0);
        objectAnimator1.setDuration(300);
        AnimatorSet aset = new AnimatorSet();
        aset.playTogether(objectAnimator, objectAnimator1);
        aset.start();
        aset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getId() == R.id.tv_submit) {
                    setResult(RESULT_OK, new Intent().putExtra("dataName", nameInput.getText().toString().trim()));
                }
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here instead of being passed to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismissWithAnimation(v);
                break;
            case R.id.iv_delete:
                // Clears the input and keeps the dialog open.
                nameInput.setText("");
                break;
            case R.id.tv_submit:
                String contentStr = nameInput.getText().toString().trim();
                // Blank or whitespace-only text does nothing: no message is shown and the dialog
                // stays open.
                if (contentStr.equals("")) {
                } else {
                    dismissWithAnimation(v);
                }
                break;
        }
    }
}
