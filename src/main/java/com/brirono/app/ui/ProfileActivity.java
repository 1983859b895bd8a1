/*
 * Shows the user-centre screen and binds the account to a QQ or WeChat profile. Taps on the two
 * platform icons ask the UMeng share SDK for the platform profile. authListener passes its uid,
 * name and avatar to bindAccount, which posts a signed request. On success it stores the token and
 * profile in BindingPrefs and redraws the screen through refreshLoginState. A stored binding state
 * of "true" decides which panel shows: the sign-in icons or the avatar and name.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.ApiClient;
import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.DrawableUtils;
import com.brirono.app.ImageLoader;
import com.brirono.app.ImageRequest;
import com.brirono.app.JsonParser;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NavBarStyler;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.entity.TokenResult;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles every tap on the screen in onClick, switching on the view id.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sign-in panel; its title and the two platform icons are hidden once an account is bound.
     */
    private ConstraintLayout bindLayout;
    private TextView loginTitleText;
    private ImageView qqIcon;
    private ImageView wechatIcon;

    /**
     * Account panel with avatar and name, visible only while the stored binding state is "true".
     */
    private ConstraintLayout accountLayout;
    private View avatarBgView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView loginText;
    private TextView prizeText;
    private ImageView newTipImage;
    private TextView settingText;

    private ImageView closeIcon;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the system bars before the layout is set.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        setContentView(R.layout.activity_profile);
        // initScreenSize must run first: initDialog attaches listeners to the views it looks up,
        // and they are still null before it runs.
        initScreenSize();
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, not only at creation, so the badge follows the stored flag
        // after the user returns from another screen.
        newTipImage.setVisibility(AppPrefs.isUserNewTip(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the views and gives the bind panel and the three buttons drawables from
     * DrawableUtils.GradientBuilder; the avatar background gets an oval.
     */
    protected void initScreenSize() {
        bindLayout = findViewById(R.id.layout_bind);
        DrawableUtils.GradientBuilder bindLayoutBuilder = DrawableUtils.newGradientBuilder();
        bindLayoutBuilder.setCornerRadius(this, 20.0F);
        bindLayoutBuilder.setStroke(this, 6.0F, 0xFFFFC2DA);
        bindLayoutBuilder.setSolidColor(Color.WHITE);
        bindLayoutBuilder.applyTo(bindLayout);

        loginTitleText = findViewById(R.id.tv_login_tit);
        qqIcon = findViewById(R.id.iv_qq);
        wechatIcon = findViewById(R.id.iv_wechat);

        loginText = findViewById(R.id.tv_login);
        DrawableUtils.GradientBuilder loginTextBuilder = DrawableUtils.newGradientBuilder();
        loginTextBuilder.setSolidColor(0xFFFFABCF);
        loginTextBuilder.setCornerRadius(this, 30.0F);
        loginTextBuilder.setStroke(this, 2.0F, 0xFFFFA3CB);
        loginTextBuilder.applyTo(loginText);

        prizeText = findViewById(R.id.tv_user_prize);
        DrawableUtils.GradientBuilder prizeTextBuilder = DrawableUtils.newGradientBuilder();
        prizeTextBuilder.setSolidColor(0xFFFFABCF);
        prizeTextBuilder.setCornerRadius(this, 30.0F);
        prizeTextBuilder.setStroke(this, 2.0F, 0xFFFFA3CB);
        prizeTextBuilder.applyTo(prizeText);
        newTipImage = findViewById(R.id.iv_new_tip);
        settingText = findViewById(R.id.tv_setting);
        DrawableUtils.GradientBuilder settingTextBuilder = DrawableUtils.newGradientBuilder();
        settingTextBuilder.setSolidColor(0xFFFFABCF);
        settingTextBuilder.setCornerRadius(this, 30.0F);
        settingTextBuilder.setStroke(this, 2.0F, 0xFFFFA3CB);
        settingTextBuilder.applyTo(settingText);

        accountLayout = findViewById(R.id.layout_account);
        avatarBgView = findViewById(R.id.view_avatar_bg);
        DrawableUtils.GradientBuilder avatarBgBuilder = DrawableUtils.newGradientBuilder();
        avatarBgBuilder.setOval();
        avatarBgBuilder.setSolidColor(0xFFFFA3CF);
        avatarBgBuilder.applyTo(avatarBgView);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        closeIcon = findViewById(R.id.iv_close);
    }

    /**
     * Attaches this activity as click listener for the six clickable views, then draws the panel
     * matching the stored binding.
     */
    protected void initDialog() {
        closeIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        loginText.setOnClickListener(this);
        prizeText.setOnClickListener(this);
        settingText.setOnClickListener(this);

        refreshLoginState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                // Sets the closing transition style before leaving.
                setTransitionStyle(true, 1);
                onBackPressed();
                break;
            case R.id.iv_qq:
                // The progress dialog stays up until authListener reports an error or cancel, or
                // until bindAccount's request finishes.
                showDialog();
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.iv_wechat:
                showDialog();
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.tv_login:
                // The login and prize buttons log the same event name and label.
                Analytics.trackEvent(this, "person_library_from", "从首页-个人中心");
                LoginActivity.start(this, "setting_login_phone");
                break;
            case R.id.tv_setting:
                Analytics.trackEvent(this, "main_setting_new_click");
                SettingActivity.start(this);
                break;
            case R.id.tv_user_prize:
                Analytics.trackEvent(this, "person_library_from", "从首页-个人中心");
                UserDressCenterActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Any stored value other than the exact string "true" shows the sign-in panel, including the
     * empty string written after a failed bind. The comparison is called on the literal, so a null
     * state does not throw.
     */
    private void refreshLoginState() {
        if ("true".equals(BindingPrefs.getBindingState(this))) {
            qqIcon.setVisibility(View.GONE);
            wechatIcon.setVisibility(View.GONE);
            loginTitleText.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            nameText.setText(BindingPrefs.getBindingName(this));
            // The avatar URL saved at bind time is loaded with a circular crop.
            ImageRequest request = ImageLoader.with(this).load(BindingPrefs.getBindingAvatar(this)).build();
            request.circleCrop();
            request.into(avatarImage);
        } else {
            qqIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.VISIBLE);
            loginTitleText.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts platformId and puid to the bind endpoint with the saved auth headers. On success it
     * saves the token, state, name and avatar. On any failure it resets the state and drops both
     * platform authorizations.
     */
    private void bindAccount(final String platformId, final String puid, final String name, final String avatar) {
        String uri = ApiClient.baseUrl + "cameraSeries/bindAccount.php";
        // The timestamp is created once and used twice, in the signed string and as the "ts"
        // field, so both carry the same value.
        final String ts = TimeUtil.currentTimestamp();
        final String appId = getResources().getString(R.string.app_id);
        Map<String, String> hash = new HashMap<>();
        hash.put("appId", appId);
        // The signature input joins appId, timestamp and app secret in that order; the secret
        // itself is not put in the form.
        String signStr = appId + ts + getResources().getString(R.string.app_secret);
        String sign = SignUtil2.sign(signStr);
        hash.put("sign", sign);
        hash.put("ts", ts);
        hash.put("appversion", JxlyApplication.getAppVersion());
        hash.put("osid", "2");
        hash.put("pid", platformId);
        hash.put("puid", puid);
        hash.put("device", JxlyApplication.getInstance().getUuid());
        ApiClient.request(uri, BindingPrefs.getAuthHeaders(this), hash, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failure: hide the dialog, show the exception message, and undo any
                // partial binding, as the rejected-response branch also does.
                dismissDialog();
                Toast.makeText(ProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                BindingPrefs.saveBindingState(ProfileActivity.this, "");
                UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.QQ, null);
            }

            @Override
            public void onResponse(String response, int id) {
                // isDestroyed comes from BaseActivity; when the response arrives after the screen
                // is gone, nothing is touched.
                if (isDestroyed) {
                    return;
                }
                dismissDialog();
                TokenResult result = null;
                // A parse failure leaves result null, so it falls into the failure branch.
                try {
                    result = new JsonParser().fromJson(response, TokenResult.class);
                } catch (Exception e) {
                    // an unparsable response is handled as a failed binding below
                }
                // Binding counts as done only with code 0 and a non-null data object and token;
                // any missing part is treated as a failure.
                if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().getToken() != null) {
                    String token = result.getData().getToken();
                    BindingPrefs.saveToken(ProfileActivity.this, token);

                    BindingPrefs.saveBindingState(ProfileActivity.this, "true");
                    // The name and avatar stored here are the values from the platform profile
                    // captured in authListener, not values from the server response.
                    BindingPrefs.saveBindingName(JxlyApplication.instance, name);
                    BindingPrefs.saveBindingAvatar(JxlyApplication.instance, avatar);
                    // The result code 258 is returned to whoever started this activity.
                    setResult(258);
                    BindingPrefs.showBindSuccess(ProfileActivity.this);
                    AppPrefs.setUpdateSignChallenge(ProfileActivity.this, true);
                    // Runs the dispatcher with a callback that does nothing when finished.
                    ActivityResultDispatcher.dispatch(ProfileActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                        @Override
                        public void onFinished() {
                        }
                    });
                    // Flags the dress and home data for reload.
                    AccountManager.getInstance(ProfileActivity.this).setNeedRefreshDress(true);
                    AccountManager.getInstance(ProfileActivity.this).setNeedRefreshHome(true);
                    // Now that the state is "true", this hides the sign-in panel and shows the
                    // avatar and name.
                    refreshLoginState();
                } else {
                    // A null result, unparsable or empty, shows no message; the state is still
                    // reset.
                    if (result != null) {
                        Toast.makeText(ProfileActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    BindingPrefs.saveBindingState(ProfileActivity.this, "");
                    UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.QQ, null);
                }
            }
        });
    }
    /**
     * Shared by both platform icons; the platform argument tells which one answered.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WEIXIN maps to "3" and QQ to "2"; any other platform keeps the initial empty string.
            String pid = "";
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                pid = "3";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                pid = "2";
            }
            // Reads the "uid", "name" and "iconurl" keys from the SDK's profile map; a missing key
            // yields null.
            String puid = data.get("uid");
            String name = data.get("name");
            String avatar = data.get("iconurl");
            bindAccount(pid, puid, name, avatar);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // On an SDK error, both authorizations are removed, whichever platform failed.
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.QQ, null);
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling only hides the dialog; stored authorizations and binding state are left
            // unchanged.
            dismissDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK instance held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the dialog exit animation after the default back handling.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the UMeng SDK save its own state alongside the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ and WeChat login screens return here; forwarding the result lets the SDK finish
        // the request and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
