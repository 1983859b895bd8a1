/*
 * Collects feedback text and optional contact details and posts them to the server. onClick checks
 * network and content before submitFeedback wraps the fields in a FeedbackInfo; postFeedback then
 * sends them with signed parameters from buildParams. The submit button stays disabled while a
 * request is pending and is enabled again on any failure, while success closes the screen.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirono.app.ApiClient;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.UrlEncoder;
import com.brirono.app.JsonUtil;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NavBarStyler;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.entity.ErrorResult;
import com.brirono.app.entity.FeedbackInfo;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

public class Feedback2Activity extends BaseActivity implements View.OnClickListener {
    public static Feedback2Activity instance = null;

    private EditText contentEdit;
    private EditText contactEdit;
    private View submitButton;
    private ImageView backButton;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, Feedback2Activity.class);
        activity.startActivity(intent);
        // Slides the screen in from the bottom while the previous screen stays in place.
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_keep);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_feedback), 0);
        StatusBarHelper.setDarkText(this);
        NavBarStyler.applyNavigationBarColor(this, 10);

        setContentView(R.layout.activity_feedback2);
        initScreenSize();
        initDialog();
    }

    protected void initScreenSize() {
        contentEdit = findViewById(R.id.feedback_edt_content);
        contactEdit = findViewById(R.id.feedback_edt_contact);
        submitButton = findViewById(R.id.commit);
        backButton = findViewById(R.id.back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    protected void initDialog() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back) {
            onBackPressed();
        } else if(id == R.id.commit) {
            // Without network only a toast is shown, and the submit button stays enabled.
            if(!JxlyApplication.instance.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }

            String desc = contentEdit.getText() + "";
            // A truly empty text and whitespace-only text get different messages; text that passes
            // both checks is sent as typed, untrimmed.
            if(desc.length() == 0) {
                Toast.makeText(this, getResources().getString(R.string.feedback_desc_tit), Toast.LENGTH_SHORT).show();
            } else if(desc.trim().length() == 0) {
                Toast.makeText(this, getResources().getString(R.string.feedback_desc_tit_error), Toast.LENGTH_SHORT).show();
            } else {
                // Disabled here to stop duplicate submissions; only postFeedback's callbacks
                // enable it again.
                submitButton.setEnabled(false);
                String contact = contactEdit.getText() + "";
                submitFeedback(desc, contact);
            }
        }
    }

    public void submitFeedback(String content, String contact) {
        FeedbackInfo info = new FeedbackInfo();
        info.setContent(content);
        info.setContact(contact);
        postFeedback(info);
    }

    private void postFeedback(FeedbackInfo info) {
        String url = ApiClient.baseUrl + "cameraSeries/feedback.php";
        Map<String, String> header = new HashMap<>();

        // The Authorization header is added only when the stored token is not empty, so requests
        // without it go out with no auth header.
        if(!"".equals(BindingPrefs.getToken2(this))) {
            header.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }

        ApiClient.request(url, header, buildParams(info), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(Feedback2Activity.this, getResources().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                ErrorResult errorResult = JsonUtil.parseError(response);

                // Only code "0" counts as success, which closes the screen. Any other result
                // leaves the form as it is and enables submit again, with no message.
                if(errorResult != null && errorResult.getCode() != null && errorResult.getCode().equals("0")) {
                    if(errorResult.getMsg() != null && !errorResult.getMsg().equals("")) {
                        showToast(errorResult.getMsg());
                    }

                    onBackPressed();
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    private Map<String, String> buildParams(FeedbackInfo info) {
        final String ts = TimeUtil.currentTimestamp();
        // Only the content is URL-encoded; contact and device info go in as they are.
        final String encodedContent = UrlEncoder.encode(info.getContent());

        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("content", encodedContent);
        params.put("contact", info.getContact());
        params.put("deviceInfo", JxlyApplication.getInstance().getDeviceInfo());
        // The signature calls come last, after every other field is in the map, and ts is the same
        // value stored under "ts".
        ApiClient.addSignature(params, ts);
        ApiClient.addSignature(params);

        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
