/*
 * Shows a settings screen whose layout is chosen by whether the stored binding state equals
 * "true": bound users get a switch-account button, others get WeChat, QQ and phone login buttons.
 * Both layouts share close, feedback, a version label and toggles for background music and
 * watermark, saved through AccountManager. A WeChat or QQ tap shows a loading dialog and asks
 * UMShareAPI for platform info. authListener then hands the uid, name and avatar to bindAccount,
 * which posts a signed request and, on success, stores the token, name and avatar and sets result
 * 258.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brirono.app.AccountManager;
import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.Analytics;
import com.brirono.app.ApiClient;
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.JxlyApplication;
import com.brirono.app.JsonParser;
import com.brirono.app.LoadingDialog;
import com.brirono.app.NavBarStyler;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.service.BGMService;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.entity.TokenResult;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class Setting2Activity extends BaseActivity {

    private TextView versionText;
    private Dialog loadingDialog;
    /**
     * Set in onCreate and cleared in onDestroy, so it points at the most recently created instance
     * while that one is alive.
     */
    public static Setting2Activity currentInstance = null;

    /**
     * One listener serves every button wired in setupHasLoginView, setupNotLoginView and
     * initScreenSize, branching on view id; an id that matches no branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_close) {
                finish();
            } else if (id == R.id.btn_login_wx) {
                // The loading dialog stays up across the auth round trip; authListener dismisses
                // it on error or cancel, and bindAccount's callbacks dismiss it otherwise.
                Setting2Activity.this.showDialog();
                UMShareAPI.get(Setting2Activity.this).getPlatformInfo(Setting2Activity.this, SHARE_MEDIA.WEIXIN, authListener);
            } else if (id == R.id.btn_login_qq) {
                Setting2Activity.this.showDialog();
                UMShareAPI.get(Setting2Activity.this).getPlatformInfo(Setting2Activity.this, SHARE_MEDIA.QQ, authListener);
            } else if (id == R.id.btn_login_user) {
                Analytics.trackEvent(Setting2Activity.this, "person_library_from", "从首页-个人中心");
                LoginActivity.start(Setting2Activity.this, "setting_login_phone");
            } else if (id == R.id.btn_feedback) {
                Feedback2Activity.launch(Setting2Activity.this);
            } else if (id == R.id.btn_switch) {
                LoginActivity.start(Setting2Activity.this, "setting_switch");
            }
        }
    };

    public static void launch(Activity activity) {
        // An empty "from" extra is sent when the caller gives no source.
        launchFrom(activity, "");
    }

    public static void launchFrom(Activity activity, String from) {
        Intent intent = new Intent(activity, Setting2Activity.class);
        intent.putExtra("from", from);
        // Callers receive this screen's result under request code 40863; after a successful bind
        // that result is 258.
        activity.startActivityForResult(intent, 40863);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        // The layout is picked once here; a bind that succeeds while the screen is open does not
        // swap it.
        boolean hasLogin = "true".equals(BindingPrefs.getBindingState(this));
        if (hasLogin) {
            setContentView(R.layout.activity_home_setting_dialog_has_login);
            setupHasLoginView();
        } else {
            setContentView(R.layout.activity_home_setting_dialog_not_login);
            setupNotLoginView();
        }
        // Must run after setContentView, because it looks up views that exist only once a layout
        // is set; both layouts have to contain these ids.
        initScreenSize();
        initDialog();
    }

    private void setupHasLoginView() {
        View switchBtn = findViewById(R.id.btn_switch);
        switchBtn.setOnClickListener(clickListener);
    }

    private void setupNotLoginView() {
        findViewById(R.id.btn_login_wx).setOnClickListener(clickListener);
        findViewById(R.id.btn_login_qq).setOnClickListener(clickListener);
        findViewById(R.id.btn_login_user).setOnClickListener(clickListener);
    }

    protected void initScreenSize() {
        findViewById(R.id.btn_close).setOnClickListener(clickListener);
        findViewById(R.id.btn_feedback).setOnClickListener(clickListener);
        versionText = findViewById(R.id.tv_version);
        versionText.setText("VER: " + JxlyApplication.getAppVersion());

        ToggleButton toggleBgm = findViewById(R.id.toggle_bgm);
        ToggleButton toggleWatermark = findViewById(R.id.toggle_watermark);

        // The saved states are applied before the listeners are attached, so setting them does not
        // fire onCheckedChanged and start or stop the music service.
        toggleBgm.setChecked(AccountManager.getInstance(this).isMusicEnabled());
        toggleWatermark.setChecked(AccountManager.getInstance(this).isWatermarkEnabled());

        toggleBgm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.getInstance(Setting2Activity.this).setMusicEnabled(isChecked);
                if (isChecked) {
                    BGMService.start(Setting2Activity.this, false);
                } else {
                    BGMService.stop(Setting2Activity.this);
                }
            }
        });

        toggleWatermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.getInstance(Setting2Activity.this).setWatermarkEnabled(isChecked);
            }
        });
    }

    /**
     * Empty hook called at the end of onCreate.
     */
    protected void initDialog() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Creates the dialog lazily, once; later calls reuse the same instance.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = new LoadingDialog(this, R.style.DialogTheme);
    }

    @Override
    public void showDialog() {
        showDialog(true);
    }

    @Override
    public void showDialog(boolean cancelable) {
        // Skips showing a window on an activity that has already been destroyed.
        if (isDestroyed) return;
        if (loadingDialog == null) {
            ensureLoadingDialog();
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    @Override
    public void dismissDialog() {
        // Safe to call when no dialog was ever created, as after a bind error that arrives before
        // any show.
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Platform ids expected by the bind API
            String pid = "";
            // Maps the platform to the pid sent to the bind API: WeChat gives "3", QQ gives "2",
            // and any other platform leaves it empty.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                pid = "3";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                pid = "2";
            }
            // Missing keys come back as null and are passed through unchanged into the request
            // parameters.
            String puid = data.get("uid");
            String name = data.get("name");
            String iconUrl = data.get("iconurl");
            bindAccount(pid, puid, name, iconUrl);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization is cleared for both platforms no matter which one failed.
            UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.QQ, null);
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissDialog();
        }
    };

    /**
     * Sends only the ids and device data; name and iconUrl are kept by the callback and stored
     * locally only after a successful response.
     */
    private void bindAccount(final String pid, final String puid, final String name, final String iconUrl) {
        String url = ApiClient.baseUrl + "cameraSeries/bindAccount.php";
        String ts = TimeUtil.currentTimestamp();
        String appId = getResources().getString(R.string.app_id);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        // The signature covers appId, timestamp and secret concatenated in that order; with appId
        // "A", ts "T" and secret "S" it signs "ATS". ts is also sent on its own so the pieces can
        // be matched.
        String sign = SignUtil2.sign(appId + ts + getResources().getString(R.string.app_secret));
        params.put("sign", sign);
        params.put("ts", ts);
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        params.put("pid", pid);
        params.put("puid", puid);
        params.put("device", JxlyApplication.getInstance().getUuid());

        ApiClient.request(url, BindingPrefs.getAuthHeaders(this), params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the dialog is closed, the binding state is reset to an empty
                // string and both platform authorizations are dropped, as in the failure branch
                // below.
                dismissDialog();
                Toast.makeText(Setting2Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                BindingPrefs.saveBindingState(Setting2Activity.this, "");
                UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.QQ, null);
            }

            @Override
            public void onResponse(String response, int id) {
                // Returns without touching views or prefs once the activity is gone, leaving the
                // dialog undismissed.
                if (isDestroyed) return;
                dismissDialog();
                TokenResult tokenResult = null;
                // A parse failure shows the exception text and leaves tokenResult null, which
                // sends control to the failure branch.
                try {
                    JsonParser jsonParser = new JsonParser();
                    tokenResult = jsonParser.fromJson(response, TokenResult.class);
                } catch (Exception e) {
                    Toast.makeText(Setting2Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Success needs code 0 and a non-null data object and token; any other shape
                // counts as a failure.
                if (tokenResult != null && tokenResult.getCode() == 0 && tokenResult.getData() != null && tokenResult.getData().getToken() != null) {
                    final String token = tokenResult.getData().getToken();
                    BindingPrefs.saveToken(Setting2Activity.this, token);
                    BindingPrefs.saveBindingState(Setting2Activity.this, "true");
                    // Name and avatar are saved through the application instance rather than the
                    // activity.
                    BindingPrefs.saveBindingName(JxlyApplication.instance, name);
                    BindingPrefs.saveBindingAvatar(JxlyApplication.instance, iconUrl);
                    // The screen stays open after this; the caller only sees 258 once it finishes.
                    setResult(258);
                    BindingPrefs.showBindSuccess(Setting2Activity.this);
                    FeatureSwitch.putBoolean(Setting2Activity.this, "payStateNotify", true);
                    AppPrefs.setUpdateSignChallenge(Setting2Activity.this, true);
                    // The completion callback is empty, so nothing here waits for the dispatch to
                    // end.
                    ActivityResultDispatcher.dispatch(Setting2Activity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                        @Override
                        public void onFinished() {
                        }
                    });
                    // Flags that other screens read to reload dress and home data.
                    AccountManager.getInstance(Setting2Activity.this).setNeedRefreshDress(true);
                    AccountManager.getInstance(Setting2Activity.this).setNeedRefreshHome(true);
                    checkLoginState();
                } else {
                    // The server message is shown only when the response parsed; a null result
                    // already showed its parse error above.
                    if (tokenResult != null) {
                        Toast.makeText(Setting2Activity.this, tokenResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    BindingPrefs.saveBindingState(Setting2Activity.this, "");
                    UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(Setting2Activity.this).deleteOauth(Setting2Activity.this, SHARE_MEDIA.QQ, null);
                }
            }
        });
    }

    private void checkLoginState() {
        // Reads the stored state; the result is not used.
        "true".equals(BindingPrefs.getBindingState(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only this exact request and result pair closes the screen; every other result is
        // ignored.
        if (requestCode == 40863 && resultCode == 258) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep a destroyed activity reachable.
        currentInstance = null;
    }
}
