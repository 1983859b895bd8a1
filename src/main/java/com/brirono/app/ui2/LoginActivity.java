/*
 * Login screen that gets a user token in one of three ways: carrier one-key login through
 * PhoneNumberAuthHelper, an SMS-code form drawn as an overlay inside this screen, or WeChat/QQ
 * authorization through UMShareAPI. There is also a guest entry that skips login. onCreate reads
 * the "from" extra. Unless it names a settings entry point, a stored token2 sends the user
 * straight home. Otherwise the layout is built, the inner panels bind their views, and a carrier
 * environment check sets the one-key panel's mode. The agreement checkbox must be selected before
 * the one-key, WeChat, QQ or guest entries will act. Each successful server reply goes through
 * onLoginSuccess, which stores the token, sets result 258 and finishes.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.AccountManager;
import com.brirono.app.ApiClient;
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseActivity;
import com.brirono.app.JxlyApplication;
import com.brirono.app.KeyboardUtil;
import com.brirono.app.LogUtil;
import com.brirono.app.NavBarStyler;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.TimeUtil;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.RetDataBase;
import com.brirono.app.Call;
import com.brirono.app.StringCallback;
import com.brirono.app.JsonParser;
import com.brirono.app.service.BGMService;
import com.brirono.app.ui.WebActivity;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.entity.TokenResult;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the three view helpers and the two auth listeners, which reach back into each other through
 * the outer instance. The helpers call findViewById in their field initializers, so they can only
 * be built after setContentView.
 */
public class LoginActivity extends BaseActivity{
    private PhoneLoginDialog phoneDialog;
    private OneKeyLoginPanel oneKeyPanel;
    private ThirdPartyLoginPanel thirdPartyPanel;
    /**
     * Agreement checkbox; its selected state is the flag tested before one-key, WeChat, QQ and
     * guest actions.
     */
    private ImageView agreementCheck;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Written by the environment check and the one-key failure path.
     */
    private boolean oneKeyAvailable;
    /**
     * Starts as "" but is replaced by getStringExtra in onCreate, which yields null when the extra
     * is absent.
     */
    private String from = "";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a created screen has
     * not yet been destroyed.
     */
    public static LoginActivity instance = null;

    /**
     * Opens the screen for a result with request code 40863; onLoginSuccess answers with result
     * code 258. Any non-blank from also shows the back button and stops onLoginSuccess from
     * starting home itself.
     */
    public static void start(final Activity activity, String from) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 40863);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // A null intent gives ""; an intent without the extra gives null, which later checks must
        // tolerate.
        from = getIntent() == null? "":getIntent().getStringExtra("from");
        // The already-logged-in shortcut runs only when from contains neither settings marker.
        // With "setting_switch" or "setting_login_phone", the screen opens even though a token is
        // stored.
        if (!(CaseInsensitiveMatcher.containsIgnoreCase(from,"setting_switch") || CaseInsensitiveMatcher.containsIgnoreCase(from,"setting_login_phone"))){
            String token2 = BindingPrefs.getToken2(this);
            if (token2 != null && token2.length() > 0) {
                HomeActivity.startHome(this, "login");
                finish();
                // Returning here skips inflating the layout and starting the auth helper on an
                // activity that is already finishing.
                return;
            }
        }
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        // The order matters. The panels built in initScreenSize look up views in this layout.
        // initAuthHelper comes last because its listener writes into oneKeyPanel.
        setContentView(R.layout.activity_login);
        initScreenSize();
        initDialog();
        initAuthHelper();
    }

    protected void initScreenSize() {

        this.agreementCheck = findViewById(R.id.iv_select);
        // The agreement always starts unchecked, including after recreation, because nothing
        // restores it.
        this.agreementCheck.setSelected(false);
        ((LinearLayout)findViewById(R.id.ll_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.setSelected(!agreementCheck.isSelected());
            }
        });

        // The panels wire their own click listeners in their constructors, so creating them is
        // enough to make the buttons live.
        this.phoneDialog = new PhoneLoginDialog();

        this.oneKeyPanel = new OneKeyLoginPanel();
        this.thirdPartyPanel = new ThirdPartyLoginPanel();
        // Exact case-insensitive match, unlike the contains test in onCreate.
        // "setting_login_phone" hides the icon and text login rows; "setting_switch" hides only
        // the guest button and label.
        if ("setting_login_phone".equalsIgnoreCase(from)) {
            findViewById(R.id.layout_login_ic).setVisibility(View.GONE);
            findViewById(R.id.layout_login_tv).setVisibility(View.GONE);
        } else if ("setting_switch".equalsIgnoreCase(from)) {
            this.thirdPartyPanel.setGuestVisible(false);
        }

        // Null, "" or whitespace-only from leaves the back button hidden; any other value shows it
        // and makes it simply finish.
        if (this.from!=null && this.from.trim().length()>0){
            View backView = findViewById(R.id.btn_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initDialog() {
    }

    /**
     * Receives the result of checkEnvAvailable. Only code 600024 puts the panel in one-key mode:
     * the "other login" link is shown and the label reads "phone number one-key login". Any other
     * code, or a failure, hides the link and labels the button as SMS-code login.
     */
    private TokenResultListener preLoginListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            LogUtil.logDebug("one key check succ："+ s);
            dismissDialog();
            try {
                TokenRet ret = TokenRet.fromJson(s);
                if ("600024".equals(ret.getCode())){
                    oneKeyAvailable = true;
                    oneKeyPanel.tvOtherLogin.setVisibility(View.VISIBLE);
                    oneKeyPanel.tvPhoneMid.setText("手机号一键登录");
                }else{
                    oneKeyAvailable = false;
                    oneKeyPanel.tvOtherLogin.setVisibility(View.GONE);
                    oneKeyPanel.tvPhoneMid.setText("手机验证码登录");
                }
            } catch (Exception e) {
                // If the JSON cannot be parsed, both the label and oneKeyAvailable keep their
                // previous values.
                e.printStackTrace();
            }
            // Detaches this listener once the check has answered; requestOneKeyLogin installs
            // loginTokenListener for the real login.
            authHelper.setAuthListener(null);
        }

        @Override
        public void onTokenFailed(String s) {
            LogUtil.logDebug("one key check fail："+ s);
            authHelper.setAuthListener(null);
            oneKeyAvailable = false;
            oneKeyPanel.tvOtherLogin.setVisibility(View.GONE);
            oneKeyPanel.tvPhoneMid.setText("手机验证码登录");
        }
    };

    private void initAuthHelper(){
        // The pre-login listener is passed here, so the environment check below reports to it.
        authHelper = PhoneNumberAuthHelper.getInstance(this, preLoginListener);
        authHelper.getReporter().setLoggerEnable(true);
        String secretInfo = getResources().getString(R.string.sjdl_info);

        // The SDK info string from resources is set before the environment check, which needs it.
        authHelper.setAuthSDKInfo(secretInfo);
        checkEnvironment();
    }

    /**
     * Starts the carrier environment check; its answer arrives asynchronously in preLoginListener.
     */
    private void checkEnvironment(){
        /**
         * SDK环境监测
         */
        authHelper.checkEnvAvailable(2);
    }

    /**
     * Configures and opens the carrier auth page, then waits up to 5000 ms for a login token
     * delivered to loginTokenListener.
     */
    private void requestOneKeyLogin() {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // On API 26 only, the auth page takes the orientation of the activity behind it instead of
        // being forced to sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        int dialogWidth = (int) (getScreenWidth() * .8f);
        int dialogHeight = (int) (getScreenHeight() * .65f);
        int dialogOffsetY = dialogHeight / 2;
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyState(true)
                .setScreenOrientation(orientation)
                .create());

        // The listener must be installed before getLoginToken so that the token callback reaches
        // loginTokenListener and not the detached pre-login listener.
        authHelper.setAuthListener(loginTokenListener);
        int timeout = 5000;
        authHelper.getLoginToken(this, timeout);
        // Both callbacks of loginTokenListener dismiss this progress dialog.
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the one-key login page. Only code 600000 in a success callback leads to the server
     * exchange; after that exchange, loginWithToken closes the page.
     */
    private TokenResultListener loginTokenListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            LogUtil.logDebug("one key login succ");
            dismissDialog();
            try {
                TokenRet ret = TokenRet.fromJson(s);
                "600001".equals(ret.getCode());
                // A success callback with any other code leaves the listener attached, so later
                // callbacks from the page still arrive here.
                if ("600000".equals(ret.getCode())) {
                    LogUtil.logDebug("获取token成功");
                    loginWithToken(ret.getToken());
                    authHelper.setAuthListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTokenFailed(String s) {
            LogUtil.logDebug("one key login fail："+ s);
            dismissDialog();
            try {
                TokenRet ret = TokenRet.fromJson(s);
                // Code 700000 just closes the auth page. Any other failure code falls back to the
                // SMS overlay. Unparseable JSON does neither.
                if ("700000".equals(ret.getCode()))
                    authHelper.quitLoginPage();
                else
                    phoneDialog.setDialogVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On every failure the listener is detached, whatever the code was.
            if (authHelper != null)
                authHelper.setAuthListener(null);
        }
    };

    /**
     * Starts home with a plain intent, without the "login" marker that HomeActivity.startHome
     * passes elsewhere.
     */
    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the server to send an SMS code to the phone. Only a reply with code 0 starts the resend
     * countdown. The server message is toasted for any parseable reply, success or not.
     */
    private void sendSmsCode(String phone) {
        String url = ApiClient.baseUrl + "du/getSmsCode.php";
        Map<String, String> params = ApiClient.getCommonParams(this);
        params.put("phone", phone);
        ApiClient.addSignature(params);
        // The same map is passed in both the header and the parameter positions of the request.
        ApiClient.request(url, params, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.logDebug("sendSmsCode fail: " + e);
                // The reply can come after the screen is gone; returning early keeps the callback
                // from touching dialogs or toasts of a destroyed activity.
                if (isDestroyed) {
                    return;
                }
                dismissDialog();
                showToast("登录失败。" + e);
            }

            @Override
            public void onResponse(String result, int id) {
                LogUtil.logDebug("sendSmsCode: " + result);
                if (isDestroyed) {
                    return;
                }
                dismissDialog();
                RetDataBase reply = null;
                try {
                    // A parse error is swallowed and leaves reply null, which is reported as a
                    // send failure with a bad return value.
                    reply = new JsonParser().fromJson(result, RetDataBase.class);
                } catch (Exception e) {
                }
                if (reply != null) {
                    showToast("" + reply.getMsg());
                    if (reply.getCode() == 0) { // 成功
                        if (phoneDialog != null)
                            phoneDialog.startCountdown();
                    }
                } else {
                    showToast("发送失败（返回值错误）");
                }
            }
        });
    }

    /**
     * @param phone   手机号
     * @param smscode 验证码
     */
    private void loginWithSms(String phone, String smscode) {
        // Verifies phone and SMS code with pid "4" on the server; on success the reply's token is
        // handed to onLoginSuccess with an empty name and avatar.
        showDialog();

        String url = ApiClient.baseUrl + "du/bindPhone.php";
        Map<String, String> params = ApiClient.getCommonParams(this);
        params.put("pid", "4");
        params.put("phone", phone);
        params.put("smscode", smscode);
        ApiClient.addSignature(params);
        ApiClient.request(url, params, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (isDestroyed)
                    return;
                dismissDialog();
                showToast("登录失败。" + e);
            }

            @Override
            public void onResponse(String result, int id) {
                if (isDestroyed)
                    return;
                dismissDialog();
                TokenResult reply = null;
                try {
                    reply = new JsonParser().fromJson(result, TokenResult.class);
                } catch (Exception e) {
                }
                // Success needs all four: a parsed reply, code 0, non-null data and a non-null
                // token. A parseable failure toasts the server message; an unparseable reply shows
                // nothing beyond the dismissed dialog.
                if (reply != null && reply.getCode() == 0
                        && reply.getData() != null && reply.getData().getToken() != null) { // 登录成功
                    String token = reply.getData().getToken();
                    showToast("登录成功");
                    if (phoneDialog != null) {
                        // The overlay is closed before finishing, which also brings back the
                        // one-key layout.
                        phoneDialog.setDialogVisible(false);
                    }
                    onLoginSuccess(token, "", "");
                } else if (reply != null) {
                    Toast.makeText(LoginActivity.this, reply.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the carrier token as puid, with pid "4", to the same endpoint the SMS login uses.
     */
    private void loginWithToken(String token) {
        showDialog();

        String url = ApiClient.baseUrl + "du/bindPhone.php";
        Map<String, String> params = ApiClient.getCommonParams(this);
        params.put("pid", "4");
        params.put("puid", token);
        ApiClient.addSignature(params);
        // When from contains either settings marker and token2 is not "", the current token is
        // added as a bearer value. Because params doubles as the header map, the entry travels as
        // an Authorization header; it is put after addSignature has run.
        if (CaseInsensitiveMatcher.containsIgnoreCase(from,"setting_login_phone","setting_switch") && !"".equals(BindingPrefs.getToken2(this))) {
            params.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        ApiClient.request(url, params, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                // hideLoginLoading is called on both outcomes, so the carrier page stops showing
                // its loading state whatever the reply.
                authHelper.hideLoginLoading();
                showToast("哎呀，登录失败了。请重试，或用其他方式登录试试哦~");
            }

            @Override
            public void onResponse(String result, int id) {
                if (isDestroyed)
                    return;
                dismissDialog();
                authHelper.hideLoginLoading();
                TokenResult reply = null;
                try {
                    reply = new JsonParser().fromJson(result, TokenResult.class);
                } catch (Exception e) {
                }

                if (reply != null && reply.getCode() == 0
                        && reply.getData() != null && reply.getData().getToken() != null) { // 登录成功
                    String token = reply.getData().getToken();
                    showToast("登录成功");
                    // The carrier page is closed on success here and on failure in the branch
                    // below.
                    authHelper.quitLoginPage();
                    onLoginSuccess(token, "", "");
                } else {
                    authHelper.quitLoginPage();
                    if (reply != null)
                        Toast.makeText(LoginActivity.this, reply.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One-key area. The button requires the agreement; the "other login" link opens the SMS
     * overlay, which in turn hides this area.
     */
    private class OneKeyLoginPanel implements View.OnClickListener{
        Button btnOneKeyLogin = (Button)findViewById(R.id.btn_one_key_login);
        TextView tvPhoneMid = (TextView) findViewById(R.id.tv_phone_mid);
        TextView tvOtherLogin = (TextView)findViewById(R.id.tv_other_login);
        ConstraintLayout layoutOneKey = (ConstraintLayout)findViewById(R.id.layout_one_key);
        public OneKeyLoginPanel(){
            btnOneKeyLogin.setOnClickListener(this);
            tvOtherLogin.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_one_key_login:
                    // Without the agreement the button only toasts "please check the agreement
                    // below" and no auth page opens.
                    if (!agreementCheck.isSelected()){
                        Toast.makeText(LoginActivity.this, "请勾选同意下方的协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LoginActivity.this.requestOneKeyLogin();
                    break;
                case R.id.tv_other_login:
                    phoneDialog.setDialogVisible(true);
                    break;
            }
        }
        /**
         * Called from PhoneLoginDialog.setDialogVisible so that the one-key area and the SMS
         * overlay are never shown together.
         */
        void setOneKeyVisible(boolean isShow){
            layoutOneKey.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * WeChat, QQ, guest and the two agreement links. The first three require the agreement
     * checkbox; privacy and terms open without it.
     */
    private class ThirdPartyLoginPanel implements View.OnClickListener {
        ImageButton btnWx = (ImageButton) findViewById(R.id.btn_wx);
        ImageButton btnQq = (ImageButton) findViewById(R.id.btn_qq);
        ImageButton btnGuest = (ImageButton)findViewById(R.id.btn_guest);
        TextView tvGuest = (TextView)findViewById(R.id.tv_guest);
        TextView tvPrivacy = (TextView)findViewById(R.id.tv_privacy);
        TextView tvUser = (TextView)findViewById(R.id.tv_user);
        public ThirdPartyLoginPanel(){
            btnWx.setOnClickListener(this);
            btnQq.setOnClickListener(this);
            btnGuest.setOnClickListener(this);
            tvPrivacy.setOnClickListener(this);
            tvUser.setOnClickListener(this);
        }
        void setGuestVisible(boolean isShow) {
            btnGuest.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tvGuest.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_wx:
                    if (!agreementCheck.isSelected()){
                        Toast.makeText(LoginActivity.this, "请勾选同意下方的协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog shown here is dismissed in umAuthListener's complete,
                    // error or cancel callbacks.
                    showDialog();
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    break;
                case R.id.btn_qq:
                    if (!agreementCheck.isSelected()){
                        Toast.makeText(LoginActivity.this, "请勾选同意下方的协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showDialog();
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                    break;
                case R.id.btn_guest:
                    if (!agreementCheck.isSelected()){
                        Toast.makeText(LoginActivity.this, "请勾选同意下方的协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Guest entry stores no token and goes home directly, finishing this screen.
                    openHome();
                    finish();
                    break;
                case R.id.tv_privacy:
                    WebActivity.start(LoginActivity.this, CommConfig.sPrivacyUrl);
                    break;
                case R.id.tv_user:
                    WebActivity.start(LoginActivity.this, CommConfig.sTermsUrl);
                    break;
            }
        }
    }

    /**
     * SMS login form drawn as an overlay layout inside this activity, not a separate Dialog. The
     * code button is enabled only for an 11-character phone number with no countdown running; the
     * login button only for a 4-character code.
     */
    private class PhoneLoginDialog implements View.OnClickListener{
        EditText edtPhone = (EditText)findViewById(R.id.edt_phone);
        EditText edtCode = (EditText)findViewById(R.id.edt_code);
        TextView tvGetCode = (TextView)findViewById(R.id.tv_get_code);
        Button btnLogin = (Button)findViewById(R.id.btn_login);
        ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
        ConstraintLayout layoutLoginDialog = (ConstraintLayout)findViewById(R.id.layout_login_dialog);
        View loginDialogMask = findViewById(R.id.login_dialog_mask);
        public PhoneLoginDialog(){
            tvGetCode.setOnClickListener(this);
            btnLogin.setOnClickListener(this);
            btnClose.setOnClickListener(this);
            loginDialogMask.setOnClickListener(this);
            // OR-ing the flag adds an underline while keeping the paint's existing flags.
            tvGetCode.getPaint().setFlags(tvGetCode.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            //发送验证码按钮置灰
            setGetCodeEnabled(false);
            edtPhone.addTextChangedListener(phoneWatcher);
            edtCode.addTextChangedListener(codeWatcher);
        }

        /**
         * Enabled state also switches the text color, so the label's look follows its
         * clickability.
         */
        private void setGetCodeEnabled(boolean isEnable) {
            if (isEnable) {
                tvGetCode.setEnabled(true);
                tvGetCode.setTextColor(0xFFFAC589);
            } else {
                tvGetCode.setEnabled(false);
                tvGetCode.setTextColor(Color.LTGRAY);
            }
        }
        private TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the countdown label is showing, for example "获取验证码 (42)" with its "(",
                // phone edits cannot re-enable the button. The countdown's final step restores it.
                if (!tvGetCode.getText().toString().contains("(")) {
                    // Only the length is checked, not whether the input is digits: 11 enables,
                    // while 10 or 12 disables.
                    if (s.length() == 11) {
                        setGetCodeEnabled(true);
                    } else {
                        setGetCodeEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        private TextWatcher codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 4 characters enables login; deleting or adding one disables it again.
                if (s.length() == 4)
                    btnLogin.setEnabled(true);
                else
                    btnLogin.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        /**
         * Background countdown thread; stopCountdown interrupts it and clears this field.
         */
        private Thread countdownThread = null;

        /**
         * Stops any running countdown first, so that only one thread writes the label at a time.
         */
        private void startCountdown() {
            stopCountdown();

            countdownThread = new Thread() {
                // Read by the posted runnables on the UI thread when they run, not when they are
                // posted.
                int seconds = 60;

                @Override
                public void run() {
                    // Label updates are posted to the view because this code runs off the UI
                    // thread.
                    tvGetCode.post(new Runnable() {
                        @Override
                        public void run() {
                            tvGetCode.setText("获取验证码 (" + seconds + ")");
                            setGetCodeEnabled(false);
                        }
                    });
                    while (!this.isInterrupted()) {
                        // Traced from 60: the label shows 60, then each pass decrements and, after
                        // one second, shows the new value, giving 59 down to 1. When the decrement
                        // reaches 0 the loop breaks, about 59 seconds in.
                        seconds--;
                        if (seconds == 0)
                            break;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends the thread without restoring the
                            // label or re-enabling the button.
                            return;
                        }
                        tvGetCode.post(new Runnable() {
                            @Override
                            public void run() {
                                tvGetCode.setText("获取验证码 (" + seconds + ")");
                            }
                        });
                    }
                    // An interrupt seen by the loop test also skips the reset below.
                    if (this.isInterrupted())
                        return;
                    // Normal end: plain label and button re-enabled, whatever the phone field now
                    // holds.
                    tvGetCode.post(new Runnable() {
                        @Override
                        public void run() {
                            tvGetCode.setText("获取验证码");
                            setGetCodeEnabled(true);
                        }
                    });
                }
            };
            countdownThread.start();
        }

        /**
         * Interrupts the thread and drops the reference; safe to call when nothing is running.
         */
        private void stopCountdown() {
            if (countdownThread != null) {
                try {
                    countdownThread.interrupt();
                } catch (Exception e) {
                }
            }
            countdownThread = null;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The keyboard is hidden on every click, before the branch on the view id.
            KeyboardUtil.hideKeyboard(LoginActivity.this);
            if (id==R.id.tv_get_code) {
                // The phone text is sent as typed; only the enabled state of the button limits it
                // to 11 characters.
                LoginActivity.this.sendSmsCode(edtPhone.getText().toString());
            }
            else if (id==R.id.btn_login) {
                LoginActivity.this.loginWithSms(edtPhone.getText().toString(),edtCode.getText().toString());
            }
            else if (id==R.id.btn_close) {
                setDialogVisible(false);
            }
        }

        /**
         * Showing the overlay hides the one-key area, and hiding it shows that area again.
         */
        void setDialogVisible(boolean isShow){
            layoutLoginDialog.setVisibility(isShow ? View.VISIBLE : View.GONE);
            oneKeyPanel.setOneKeyVisible(!isShow);
        }
        boolean isDialogVisible(){
            return layoutLoginDialog.getVisibility() == View.VISIBLE;
        }
    }
    /**
     * 以下是umeng的三方登录
     */

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        // Umeng returns the authorized profile here. WeChat maps to pid "3" and QQ to pid "2"; any
        // other platform leaves pid "", which is still sent.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            dismissDialog();
            String pid = "";
            if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                pid = "3"; // 微信
            } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                pid = "2"; // QQ
            }

            // Reads the "uid", "name" and "iconurl" keys of the profile map; name and icon are
            // later stored as the binding name and avatar.
            String puid = map.get("uid");
            bindThirdPartyAccount(pid, puid, map.get("name"), map.get("iconurl"));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Authorization is cleared for both platforms, whichever one failed, so the next
            // attempt has to authorize again.
            UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.QQ, null);
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // A cancel only hides the progress dialog and keeps any existing authorization.
            dismissDialog();
        }
    };

    /**
     * 绑定第三方账户
     */
    private void bindThirdPartyAccount(final String pid, String puid, final String userName, final String iconUrl) {
        // Builds its own parameter set instead of the common one. sign comes from SignUtil2 over
        // appId, timestamp and app secret joined in that order. The user's auth headers from
        // BindingPrefs are sent separately. A reply with code 0 and a token goes to onLoginSuccess
        // with the profile name and avatar.
        String url = ApiClient.baseUrl + "cameraSeries/bindAccount.php";

        String ts = TimeUtil.currentTimestamp();
        String appId = getResources().getString(R.string.app_id);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        String key = appId + ts + getResources().getString(R.string.app_secret);
        String sign = SignUtil2.sign(key);
        params.put("sign", sign);
        params.put("ts", ts);
        params.put("appversion", JxlyApplication.getAppVersion());
        // Fixed osid value sent with each bind request.
        params.put("osid", "2");
        params.put("pid", pid);
        params.put("puid", puid);
        params.put("device", JxlyApplication.getInstance().getUuid());

        Map<String, String> headers = BindingPrefs.getAuthHeaders(this);

        ApiClient.request(url, headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                // A network error resets the stored binding state to "" and clears both platforms'
                // authorization.
                BindingPrefs.saveBindingState(LoginActivity.this, "");
                UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.QQ, null);
            }

            @Override
            public void onResponse(String result, int id) {
                if (isDestroyed) {
                    return;
                }
                dismissDialog();
                TokenResult reply = null;
                try {
                    reply = new JsonParser().fromJson(result, TokenResult.class);
                } catch (Exception e) {
                }

                // Same success test as the other logins: parsed reply, code 0, data present, token
                // present.
                if (reply != null && reply.getCode() == 0
                        && reply.getData() != null && reply.getData().getToken() != null) { // 登录成功
                    String token = reply.getData().getToken();
                    onLoginSuccess(token, userName, iconUrl);
                } else {
                    if (reply != null) {
                        Toast.makeText(LoginActivity.this, reply.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    // Any other outcome resets the binding state and authorization, just like the
                    // network-error path.
                    BindingPrefs.saveBindingState(LoginActivity.this, "");
                    UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.QQ, null);
                }
            }
        });
    }

    /**
     * Shared end of every successful login. It stores the token and binding state "true", stores
     * name and avatar through the application instance, shows the bind-success notice, flags the
     * sign challenge for update, dispatches results and marks dress and home data for refresh.
     */
    private void onLoginSuccess(String token, String userName, String iconUrl) {
        BindingPrefs.saveToken(this, token);
        BindingPrefs.saveBindingState(this, "true");
        BindingPrefs.saveBindingName(JxlyApplication.instance, userName);
        BindingPrefs.saveBindingAvatar(JxlyApplication.instance, iconUrl);

        BindingPrefs.showBindSuccess(this);
        AppPrefs.setUpdateSignChallenge(this, true);
        ActivityResultDispatcher.dispatch(this,new ActivityResultDispatcher.ActivityResultCallback() {
            @Override
            public void onFinished() {
            }
        });

        AccountManager.getInstance(this).setNeedRefreshDress(true);
        AccountManager.getInstance(this).setNeedRefreshHome(true);
        // A screen opened from somewhere that set from returns to its caller via the result; only
        // a null or empty from starts home from here.
        if(isNullOrEmpty(from)){
            HomeActivity.startHome(this, "login");
        }
        // The result is set before finish so that the caller of start receives 258.
        setResult(258);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Releases UMShareAPI and stops the countdown so that no thread keeps posting to this
        // screen's views. When no token2 is stored, the background music service is stopped too.
        super.onDestroy();
        instance = null;
        UMShareAPI.get(this).release();
        if (phoneDialog != null) {
            phoneDialog.stopCountdown();
        }
        if (isNullOrEmpty(BindingPrefs.getToken2(this))) {
                BGMService.stop(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the SMS overlay first; a second back leaves the screen with the dialog
        // animations.
        if (phoneDialog.isDialogVisible()) {
            phoneDialog.setDialogVisible(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // UMShareAPI keeps its own state across recreation through this forward.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WeChat/QQ authorization results come back through onActivityResult, so they must be
        // forwarded for umAuthListener to be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
