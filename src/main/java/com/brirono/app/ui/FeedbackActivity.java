/*
 * Collects free-text feedback and posts it to the feedback endpoint. start opens the screen with a
 * slide-in from the bottom, onCreate styles the status and navigation bars and binds views, and
 * onClick checks the network and the text before submit wraps it in a FeedbackInfo for
 * postFeedback. The commit button is disabled while a request is in flight and re-enabled on each
 * failure path; success closes the screen.
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.ApiClient;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.JsonUtil;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NavBarStyler;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.UrlEncoder;
import com.brirono.app.entity.ErrorResult;
import com.brirono.app.entity.FeedbackInfo;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backView;
    private TextView commitView;
	private EditText contentEdit;


	/**
	 * Entry point for other screens; the transition override must follow startActivity to apply to
	 * this launch.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_keep);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_feedback), 0);
        StatusBarHelper.setDarkText(this);
        NavBarStyler.applyNavigationBarColor(this, 10);
        setContentView(R.layout.activity_feedback2);
        initScreenSize();
        initDialog();
	}

	protected void initScreenSize() {
        contentEdit = (EditText) findViewById(R.id.feedback_edt_content);
        //构造圆角矩形
        DrawableUtils.GradientBuilder edittextbottom = DrawableUtils.newGradientBuilder();
        // The radius comes from an integer resource read as dp and converted to pixels.
        edittextbottom.setCornerRadiusPx(DensityUtil.dpToPx(this, getResources().getInteger(R.integer.feedback_edit_content_bg)));
        edittextbottom.setSolidColorRes(this, R.color.feedback_edit_content_bg);//背景颜色
        edittextbottom.applyTo(contentEdit);

        commitView = (TextView) findViewById(R.id.commit);

        DrawableUtils.GradientBuilder bottombutton = DrawableUtils.newGradientBuilder();
        bottombutton.setSolidColor(getResources().getColor(R.color.feedback_btn_bg));//背景颜色
        bottombutton.setStroke(this, 2.0F, getResources().getColor(R.color.feedback_btn_stroke));//边框
        bottombutton.setCornerRadius(this, 30.0F);//圆角
        bottombutton.applyTo(commitView);

		backView = (ImageView) findViewById(R.id.back);

		commitView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

    /**
     * Empty, but onCreate still calls it after initScreenSize.
     */
    protected void initDialog() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.commit:
                // Checked first so nothing is built or sent while offline.
                if(!JxlyApplication.instance.isNetworkAvailable()){
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return ;
                }
                String content = contentEdit.getText() + "";
                // Empty and whitespace-only input get different messages; text that passes is sent
                // untrimmed.
                if (content.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_desc_tit), Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (content.trim().length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_desc_tit_error), Toast.LENGTH_SHORT).show();
                    return ;
                }
                // Disabled before sending so a second tap cannot submit twice; only the failure
                // paths enable it again.
                commitView.setEnabled(false);
				submit(content);
                break;

		}
	}

	/**
	 * 提交反馈信息
	 */
	public void submit(String content) {
		FeedbackInfo info = new FeedbackInfo();
		info.setContent(content);

		postFeedback(info);
	}

	private void postFeedback(FeedbackInfo info) {
		String reqURL = ApiClient.baseUrl + "cameraSeries/feedback.php";
		Map<String, String> header = new HashMap<>();
		// The Authorization header is added only when a stored token is non-empty; otherwise the
		// request goes without it.
		if (!"".equals(BindingPrefs.getToken2(this))) {
			header.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
		}
		ApiClient.request(reqURL, header, buildParams(info), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
                commitView.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                ErrorResult error = JsonUtil.parseError(response);
                // Success needs a parsed result with code "0"; a null result or missing code falls
                // to the failure branch.
                if (error != null && error.getCode() != null && error.getCode().equals("0")) {
                    if (error.getMsg() != null && !error.getMsg().equals("")) {
                        showToast(error.getMsg());
                    }
                    // Closes the screen on success, leaving the button disabled.
                    onBackPressed();
                } else {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
                    commitView.setEnabled(true);
                }
            }
        });
	}

	private Map<String, String> buildParams(FeedbackInfo info) {
        // The same timestamp is sent as "ts" and passed to addSignature; the signature is added
        // after the four fields are in the map and before the common parameters, and content is
        // URL-encoded first.
        String ts = TimeUtil.currentTimestamp();
        String content = UrlEncoder.encode(info.getContent());
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("content", content);
        params.put("deviceInfo", JxlyApplication.getInstance().getDeviceInfo());
		ApiClient.addSignature(params, ts);
		ApiClient.addCommonParams(params);
		return params;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
