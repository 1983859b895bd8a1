/*
 * An activity that hosts BindDialog and ends when that dialog is dismissed. It reads the dialog
 * type from the "type" extra, which defaults to 1. Choosing a platform shows a progress dialog and
 * asks UMShareAPI for that platform's user info. For types 1 and 4, the uid that comes back is
 * posted to bindAccount.php. On success the token, binding state "true", name and avatar are
 * stored and refresh flags are raised; on failure the binding state is cleared and both platform
 * authorizations are deleted. The static instance is non-null from onCreate to onDestroy, and
 * callbacks check it to skip work after destruction.
 */
package com.brirono.binding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.AccountManager;
import com.brirono.app.AppConfig;
import com.brirono.app.AppPrefs;
import com.brirono.app.ApiClient;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.JxlyApplication;
import com.brirono.app.JsonParser;
import com.brirono.app.NavBarStyler;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.binding.entity.TokenResult;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class BindingActivity extends BaseActivity {

    /**
     * Intent extra key read in initDialog. Its int selects both the dialog layout and whether
     * onComplete binds.
     */
    public static String typeKey = "type";

    /**
     * Assigned in onCreate and cleared in onDestroy. The server response and dialog cancel
     * handlers return early when it is null.
     */
    public static BindingActivity instance = null;
    private Intent intent;
    /**
     * onComplete binds only for 1 or 4, so an authorization finished under any other type is
     * ignored.
     */
    private int bindType;

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        // Example: tapping the WeChat icon gives onTypeSelected(2), which requests WEIXIN; here
        // that becomes pid "3" before bindAccount is called. The dialog's 1/2 numbering differs
        // from these server ids.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A platform other than WeChat or QQ leaves pid as the empty string.
            String pid = "";
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                pid = "3";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                pid = "2";
            }

            // Only uid is sent to the server; name and iconurl are passed along just to be stored
            // locally on success.
            String puid = data.get("uid");

            switch (bindType) {
                case 1:
                case 4: {
                    bindAccount(pid, puid, data.get("name"), data.get("iconurl"));
                    break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Stored authorization is deleted for both platforms, not just the failing one, and
            // then the progress dialog is hidden. The bind dialog itself stays open.
            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancelled authorization only hides the progress dialog, so the user can pick a
            // platform again.
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because a window feature must be set before any content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_navigation_fragment_dialog), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);

        // Set before initDialog so the dialog's callbacks see a live instance.
        instance = this;
        initScreenSize();
        initDialog();
    }

    @Override
    public void onBackPressed() {

        // Reached from the back key, the dialog's onCancel and the bind success path. Each sets
        // RESULT_OK and clears AppConfig.bindPromptShowing, letting BindingPrefs.showBindingPrompt
        // show its prompt again.
        setResult(Activity.RESULT_OK);
        AppConfig.bindPromptShowing = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // The UMShareAPI instance for this activity is released once the activity is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // UMShareAPI gets the saved state too, so it can restore an authorization in progress.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the SDK can deliver the platform app's login result to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the platform id and uid with the stored bearer token, if any. The success path writes
     * four preference values and ends the activity; the failure paths reset the binding state and
     * platform authorization.
     */
    private void bindAccount(final String platformId, final String puid, final String name, final String avatar) {
        String url = ApiClient.baseUrl + "cameraSeries/bindAccount.php";
        String ts = TimeUtil.currentTimestamp();
        String appId = getResources().getString(R.string.app_id);
        String appSecret = getResources().getString(R.string.app_secret);

        Map<String, String> hash = new HashMap<>();
        hash.put("appId", appId);

        // The signature covers only appId, ts and appSecret concatenated in that order; pid, puid
        // and device are sent unsigned.
        String verifyStr = appId + ts + appSecret;
        String sign = SignUtil2.sign(verifyStr);

        hash.put("sign", sign);
        hash.put("ts", ts);
        hash.put("appversion", JxlyApplication.getAppVersion());
        hash.put("osid", "2");
        hash.put("pid", platformId);
        hash.put("puid", puid);
        hash.put("device", JxlyApplication.getInstance().getUuid());

        // Authorization is added only when a non-empty token is already stored, for example one
        // fetched earlier by BindingPrefs.ensureToken.
        ApiClient.request(url, BindingPrefs.getAuthHeaders(this), hash, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport error is handled even if the activity is gone, since unlike
                // onResponse there is no instance check here.
                dismissDialog();
                Toast.makeText(BindingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                BindingPrefs.saveBindingState(BindingActivity.this, "");
                UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);

            }

            @Override
            public void onResponse(String response, int id) {
                // A response arriving after onDestroy is dropped entirely, so nothing is stored.
                if (instance == null) {
                    return;
                }

                dismissDialog();

                TokenResult tokenResult = null;
                try {
                    JsonParser parser = new JsonParser();
                    tokenResult = parser.fromJson(response, TokenResult.class);
                } catch (Exception e) {
                    Toast.makeText(BindingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Success needs a parsed body, code 0, non-null data and a non-null token. Every
                // other outcome clears state and authorization and leaves the activity open.
                if (tokenResult == null || tokenResult.getCode() != 0 || tokenResult.getData() == null || tokenResult.getData().getToken() == null) {
                    // The server message is shown only when the body parsed. An unparseable body
                    // shows the parse error instead.
                    if (tokenResult != null) Toast.makeText(BindingActivity.this, tokenResult.getMsg(), Toast.LENGTH_SHORT).show();
                    BindingPrefs.saveBindingState(BindingActivity.this, "");
                    UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                    return;
                }

                String token = tokenResult.getData().getToken();

                BindingPrefs.saveToken(BindingActivity.this, token);
                BindingPrefs.saveBindingState(BindingActivity.this, "true");
                // Name and avatar are written through the application instance rather than this
                // activity.
                BindingPrefs.saveBindingName(JxlyApplication.instance, name);
                BindingPrefs.saveBindingAvatar(JxlyApplication.instance, avatar);

                setResult(258);
                // Sets RESULT_OK and finishes the activity. The steps below still run, using this
                // activity as their context.
                onBackPressed();
                BindingPrefs.showBindSuccess(BindingActivity.this);
                FeatureSwitch.putBoolean(BindingActivity.this, "payStateNotify", true);
                AppPrefs.setUpdateSignChallenge(BindingActivity.this, true);
                // The callback is empty, so nothing here waits for the dispatch to finish.
                ActivityResultDispatcher.dispatch(BindingActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                    @Override
                    public void onFinished() {
                    }
                });
                // These flags let other screens reload data that depends on the new account.
                AccountManager.getInstance(BindingActivity.this).setNeedRefreshDress(true);
                AccountManager.getInstance(BindingActivity.this).setNeedRefreshHome(true);
            }
        });
    }

    protected void initScreenSize() {
        setTransitionStyle(false, 0);
    }

    /**
     * Every dismissal of the dialog finishes this activity, whether it comes from the cancel icon
     * or a timer. The listener is attached after show(), which works because handlers read it only
     * when they fire.
     */
    protected void initDialog() {
        intent = getIntent();
        bindType = intent.getIntExtra(typeKey, 1);
        BindDialog pointOutDialog = new BindDialog(this, R.style.AppTheme_Setting, bindType);
        pointOutDialog.show();
        pointOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        pointOutDialog.setListener(new BindDialog.BindDialogListener() {
            @Override
            public void onCancel() {
                // Skips the back navigation if the activity was already destroyed before the
                // dialog reported cancel.
                if (instance == null) {
                    return;
                }
                onBackPressed();
            }

            @Override
            public void onTypeSelected(int type) {
                // The progress dialog is shown before authorization starts; authListener hides it
                // on error or cancel, and bindAccount hides it when the server replies.
                showDialog();
                switch (type) {
                    case 1:
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.QQ, authListener);
                        break;
                    case 2:
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        break;
                }
            }
        });
    }

}
