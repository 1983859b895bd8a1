/*
 * Static helpers around the default SharedPreferences, which hold the token, the binding state,
 * name and avatar, and three payment switches. They also build the bearer header, fetch a token
 * from getToken.php when none is stored, and decide whether to show a bind prompt. The preferences
 * object is cached on the first call and reused for any later Context. An empty stored token means
 * none exists: getAuthHeaders then sends no Authorization, ensureToken fetches one, and
 * showBindingPrompt stays silent. The prompt is also guarded by AppConfig.bindPromptShowing, which
 * BindingActivity.onBackPressed clears.
 */
package com.brirono.binding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.ApiClient;
import com.brirono.app.AppConfig;
import com.brirono.app.BindUserDialog;
import com.brirono.app.Call;
import com.brirono.app.JsonParser;
import com.brirono.app.JxlyApplication;
import com.brirono.app.SignUtil2;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.entity.TokenResult;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

public class BindingPrefs {

    /**
     * Filled by the first getPrefs call and kept for the life of the process.
     */
    private static SharedPreferences prefs;
    public static boolean enabled = false;
    /**
     * Keys for the three payment switches. Each switch reads as true until it is explicitly
     * stored.
     */
    public static String alipaySwitchKey = "alipaySwitch";
    public static String qpaySwitchKey = "qpaySwitch";
    public static String wechatSwitchKey = "wechatSwitch";

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    /**
     * Every token write, whether fetched or returned by binding, also flags a dress refresh.
     * apply() updates memory at once and writes to disk asynchronously.
     */
    public static void saveToken(Context context, String token) {
        AccountManager.getInstance(context).setNeedRefreshDress(true);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("token", token);
        editor.apply();
    }
    /**
     * Returns "" when nothing is stored, and callers compare against "" to detect a missing token.
     */
    public static String getToken2(Context context) {
        return getPrefs(context).getString("token", "");
    }

    /**
     * The shown callers store "true" after a successful bind and "" after a failure;
     * showBindingPrompt only checks for "true".
     */
    public static void saveBindingState(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("bindingState", token);
        editor.apply();
    }
    public static String getBindingState(Context context) {
        return getPrefs(context).getString("bindingState", "");
    }

    public static void saveBindingName(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("bindingName", token);
        editor.apply();
    }
    public static String getBindingName(Context context) {
        return getPrefs(context).getString("bindingName", "");
    }

    public static void saveBindingAvatar(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("bindingAvatar", token);
        editor.apply();
    }
    public static String getBindingAvatar(Context context) {
        return getPrefs(context).getString("bindingAvatar", "");
    }

    public static void setAlipaySwitch(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(alipaySwitchKey, enabled);
        editor.apply();
    }
    public static boolean isAlipaySwitch(Context context) {
        return getPrefs(context).getBoolean(alipaySwitchKey, true);
    }

    public static void setQpaySwitch(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(qpaySwitchKey, enabled);
        editor.apply();
    }
    public static boolean isQpaySwitch(Context context) {
        return getPrefs(context).getBoolean(qpaySwitchKey, true);
    }

    public static void setWechatSwitch(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(wechatSwitchKey, enabled);
        editor.apply();
    }
    public static boolean isWechatSwitch(Context context) {
        return getPrefs(context).getBoolean(wechatSwitchKey, true);
    }

    /**
     * Example: a stored token "abc" yields one header, Authorization: Bearer abc. An empty token
     * yields an empty map.
     */
    public static Map<String, String> getAuthHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(context))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        return headers;
    }

    /**
     * Three paths. With a stored token, onSuccess runs immediately in this call. With no network,
     * a toast is shown and onFailure runs. Otherwise a token is requested and the callback runs
     * when the request ends. callback may be null on every path.
     */
    public static void ensureToken(final Context context, final TokenCallback callback) {
        if ("".equals(BindingPrefs.getToken2(context))) {  // 用户未登录获取token
            if(!JxlyApplication.instance.isNetworkAvailable()){
                Toast.makeText(context, context.getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                if(callback != null){
                    callback.onFailure();
                }
            }else {
                String url = ApiClient.baseUrl + "cameraSeries/getToken.php";
                String ts = TimeUtil.currentTimestamp();
                String appId = context.getResources().getString(R.string.app_id);
                String appSecret = context.getResources().getString(R.string.app_secret);

                Map<String, String> hash = new HashMap<>();
                // Filled first, so the appId, ts, sign and device puts below replace any same keys
                // it added.
                PaymentUtils.fillRequestParams(context, hash);
                hash.put("appId", appId);
                hash.put("ts", ts);
                String verifyStr = appId + ts + appSecret;
                String sign = SignUtil2.sign(verifyStr);
                hash.put("sign", sign);
                hash.put("device", JxlyApplication.getInstance().getUuid());

                // Sent without auth headers, because this path runs only when no token is stored.
                ApiClient.request(url, hash, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        TokenResult tokenResult = null;
                        try {
                            JsonParser parser = new JsonParser();
                            tokenResult = parser.fromJson(response, TokenResult.class);
                        } catch (Exception ex) {
                        }

                        // Unlike bindAccount, the code field is not checked here; any parsed body
                        // with non-null data counts as success.
                        if (tokenResult == null || tokenResult.getData() == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        saveToken(context, tokenResult.getData().getToken());
                        if (callback != null) {
                            callback.onSuccess();
                        }

                    }
                });

            }

        } else {
            if (callback != null) {
                callback.onSuccess();
            }

        }
    }

    public static void showBindSuccess(Activity activity) {
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns early while a prompt is already flagged as showing. The flag is set before the
     * dialog is shown and is not cleared in this class.
     */
    public static void showBindingPrompt(final Activity activity) {
        if (AppConfig.bindPromptShowing) {
            return;
        }

        // Example: with token "" nothing is shown. With a token and binding state "", the prompt
        // appears, and its login action opens LoginActivity with "setting_switch".
        if ("".equals(getToken2(activity)) || "true".equals(getBindingState(activity))) {
            return;
        }
        AppConfig.bindPromptShowing = true;

        BindUserDialog loginDialog = new BindUserDialog(activity);
        loginDialog.setLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.start(activity, "setting_switch");
            }
        });
        loginDialog.show();

    }

    /**
     * Each branch of ensureToken ends in one of these, and only when the caller passed a non-null
     * callback.
     */
    public interface TokenCallback {
        void onSuccess();

        void onFailure();
    }

}
