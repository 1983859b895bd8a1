/*
 * Shows a settings panel with background music and watermark toggles, a feedback entry, an
 * optional help page and the app version. initScreenSize looks up the views and styles them with
 * generated rounded backgrounds. It must run before initDialog, which attaches click listeners to
 * those views. Each toggle is an on/off pair of labels whose selected flags and text colors show
 * the current choice. A tap updates the pair, saves the flag through AccountManager and, for
 * music, starts or stops BGMService. Leaving plays a custom exit transition.
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.Analytics;
import com.brirono.app.AccountManager;
import com.brirono.app.BaseActivity;
import com.brirono.app.DrawableUtils;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NavBarStyler;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.service.BGMService;
import com.sakuragamer.jxly.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each toggle is a pair of labels: on and off for music, and on and off for watermark. The
     * update methods keep exactly one label of each pair selected.
     */
    private TextView feedbackText, musicOnText, musicOffText, watermarkOnText, watermarkOffText,
            versionText, helpText;
    private ConstraintLayout contentLayout;
    private FrameLayout musicSwitch, watermarkSwitch;
    private ImageView closeButton;

    public static void start(Activity context) {
        Intent in = new Intent(context, SettingActivity.class);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar color comes from resources and is set before the layout is inflated.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_setting_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);

        setContentView(R.layout.activity_setting);
        initScreenSize();
        initDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after the base back handling. The close button routes through
        // here, so it gets the same exit animation.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

    protected void initScreenSize() {

        contentLayout = (ConstraintLayout) findViewById(R.id.cl_content);

        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        versionText = (TextView) findViewById(R.id.tv_version);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        helpText = (TextView) findViewById(R.id.tv_question);


        // The content card gets a resource fill color, corner radius 20 and stroke width 6. Each
        // later view gets a fresh builder, so no setting carries over from one background to the
        // next.
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(getResources().getColor(R.color.setting_content_bg));
        builder.setCornerRadius(this, 20);
        builder.setStroke(this, 6, getResources().getColor(R.color.setting_content_stroke));
        builder.applyTo(contentLayout);

        // The feedback and help labels share the same style: a pink fill, radius 30 and a width-2
        // stroke. Each still gets its own builder.
        builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(0xFFFFABCF);
        builder.setStroke(this, 2, 0xFFFFA3CB);
        builder.setCornerRadius(this, 30);
        builder.applyTo(feedbackText);

        builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(0xFFFFABCF);
        builder.setStroke(this, 2, 0xFFFFA3CB);
        builder.setCornerRadius(this, 30);
        builder.applyTo(helpText);

        // The two switch frames are looked up here, before their backgrounds are built below.
        musicSwitch = (FrameLayout) findViewById(R.id.fl_music_switch);
        watermarkSwitch = (FrameLayout) findViewById(R.id.fl_watermark_switch);
        musicOnText = (TextView) findViewById(R.id.tv_bg_music_on);
        musicOffText = (TextView) findViewById(R.id.tv_bg_music_off);
        watermarkOnText = (TextView) findViewById(R.id.tv_watermark_on);
        watermarkOffText = (TextView) findViewById(R.id.tv_watermark_off);

        builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(0xFFFFE6F0);
        builder.setCornerRadius(this, 20);
        builder.applyTo(musicSwitch);

        builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(0xFFFFE6F0);
        builder.setCornerRadius(this, 20);
        builder.applyTo(watermarkSwitch);

        // Each of the four on/off labels gets its own state list. Each list has a pink rounded
        // drawable registered with true and a transparent default. updateWatermarkState and
        // updateMusicState toggle setSelected on these labels.
        DrawableUtils.StateListBuilder stateListBuilder = DrawableUtils.newStateListBuilder();
        DrawableUtils.GradientBuilder stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(0xFFFFABCF);
        stateListBackgroundBuilder.setCornerRadius(this, 16);
        stateListBackgroundBuilder.setStroke(this, 2, 0xFFFFA3CB);
        stateListBuilder.addState(stateListBackgroundBuilder.build(), true);
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(Color.TRANSPARENT);
        stateListBuilder.setDefaultDrawable(stateListBackgroundBuilder.build());
        stateListBuilder.applyTo(watermarkOnText);

        stateListBuilder = DrawableUtils.newStateListBuilder();
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(0xFFFFABCF);
        stateListBackgroundBuilder.setCornerRadius(this, 16);
        stateListBackgroundBuilder.setStroke(this, 2, 0xFFFFA3CB);
        stateListBuilder.addState(stateListBackgroundBuilder.build(), true);
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(Color.TRANSPARENT);
        stateListBuilder.setDefaultDrawable(stateListBackgroundBuilder.build());
        stateListBuilder.applyTo(watermarkOffText);

        stateListBuilder = DrawableUtils.newStateListBuilder();
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(0xFFFFABCF);
        stateListBackgroundBuilder.setCornerRadius(this, 16);
        stateListBackgroundBuilder.setStroke(this, 2, 0xFFFFA3CB);
        stateListBuilder.addState(stateListBackgroundBuilder.build(), true);
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(Color.TRANSPARENT);
        stateListBuilder.setDefaultDrawable(stateListBackgroundBuilder.build());
        stateListBuilder.applyTo(musicOnText);

        stateListBuilder = DrawableUtils.newStateListBuilder();
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(0xFFFFABCF);
        stateListBackgroundBuilder.setCornerRadius(this, 16);
        stateListBackgroundBuilder.setStroke(this, 2, 0xFFFFA3CB);
        stateListBuilder.addState(stateListBackgroundBuilder.build(), true);
        stateListBackgroundBuilder = DrawableUtils.newGradientBuilder();
        stateListBackgroundBuilder.setSolidColor(Color.TRANSPARENT);
        stateListBuilder.setDefaultDrawable(stateListBackgroundBuilder.build());
        stateListBuilder.applyTo(musicOffText);

        // The version string is shown with a "VER " prefix.
        versionText.setText("VER " + JxlyApplication.getAppVersion());

        // 初始化水印开关
        updateWatermarkState(AccountManager.getInstance(SettingActivity.this).isWatermarkEnabled());
        // 初始化背景音乐
        updateMusicState(AccountManager.getInstance(SettingActivity.this).isMusicEnabled());

    }

    /**
     * Selects one label of the watermark pair and gives it the on text color, and gives the other
     * label the off color. It only updates the views; onClick persists the flag.
     */
    private void updateWatermarkState(boolean enabled) { // 水印

        if (enabled) {
            watermarkOnText.setSelected(true);
            watermarkOffText.setSelected(false);
            watermarkOnText.setTextColor(getResources().getColor(R.color.setting_on_txt_color));
            watermarkOffText.setTextColor(getResources().getColor(R.color.setting_off_txt_color));
        } else {
            watermarkOnText.setSelected(false);
            watermarkOffText.setSelected(true);
            watermarkOnText.setTextColor(getResources().getColor(R.color.setting_off_txt_color));
            watermarkOffText.setTextColor(getResources().getColor(R.color.setting_on_txt_color));
        }

    }

    /**
     * Same pattern for the music pair. The resource colors applied last are the ones that remain.
     */
    private void updateMusicState(boolean enabled) { // 音乐

        if (enabled) {
            musicOnText.setSelected(true);
            musicOffText.setSelected(false);
            musicOnText.setTextColor(0xFFFFFFFF);
            musicOffText.setTextColor(0xFFFF99C2);
            musicOnText.setTextColor(getResources().getColor(R.color.setting_on_txt_color));
            musicOffText.setTextColor(getResources().getColor(R.color.setting_off_txt_color));
        } else {
            musicOnText.setSelected(false);
            musicOffText.setSelected(true);
            musicOnText.setTextColor(getResources().getColor(R.color.setting_off_txt_color));
            musicOffText.setTextColor(getResources().getColor(R.color.setting_on_txt_color));
        }
    }

    /**
     * Registers this activity for every clickable view. The help entry is shown only when a help
     * URL is configured, so the help branch in onClick only runs with a non-empty URL.
     */
    protected void initDialog() {

        feedbackText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        musicOnText.setOnClickListener(this);
        musicOffText.setOnClickListener(this);
        watermarkOnText.setOnClickListener(this);
        watermarkOffText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        helpText.setVisibility(!TextUtils.isEmpty(CommConfig.sAppHelpUrl) ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback:
                // The event is recorded before the feedback screen opens.
                Analytics.trackEvent(this,"setting_feedback");
                FeedbackActivity.start(this);
                break;
            case R.id.iv_close:
                // Sets a transition style and then reuses onBackPressed, so the exit animation is
                // applied there as well.
                setTransitionStyle(true, 1);
                onBackPressed();
                break;
            case R.id.tv_bg_music_off:
                // Order per tap: update the view, save the flag, then act on the service.
                // Switching music off stops BGMService at once.
                updateMusicState(false);
                AccountManager.getInstance(SettingActivity.this).setMusicEnabled(false);
                BGMService.stop(SettingActivity.this);
                break;
            case R.id.tv_bg_music_on:
                // Switching music on starts BGMService right away, passing false as its second
                // argument.
                updateMusicState(true);
                AccountManager.getInstance(SettingActivity.this).setMusicEnabled(true);
                BGMService.start(SettingActivity.this, false);
                break;
            case R.id.tv_watermark_off:
                // Only the view and the saved flag change for the watermark; nothing else is
                // started or stopped here.
                updateWatermarkState(false);
                AccountManager.getInstance(SettingActivity.this).setWatermarkEnabled(false);
                break;
            case R.id.tv_watermark_on:
                updateWatermarkState(true);
                AccountManager.getInstance(SettingActivity.this).setWatermarkEnabled(true);
                break;
            case R.id.tv_question:
                // Opens the configured help URL in the in-app WebActivity.
                WebActivity.start(SettingActivity.this, CommConfig.sAppHelpUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
