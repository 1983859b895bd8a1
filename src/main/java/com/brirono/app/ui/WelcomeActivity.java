/*
 * Splash screen that plays a frame animation, prefetches server configuration and then opens
 * LoginActivity. onCreate finishes at once on a repeated launch; otherwise it starts the
 * pay-switch, normal-dress, room-config, dressup and style-text requests, whose results go to
 * preferences and caches without holding up navigation. Moving on is gated by readyToProceed: the
 * 1.5 s timer and onResume each either arm the flag or consume it, and onPause clears it, so
 * LoginActivity opens only once both have happened with the screen in front. Back and home key
 * codes are consumed.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brirono.app.AccountManager;
import com.brirono.app.ApiClient;
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.DressCache;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.Call;
import com.brirono.app.HttpClient;
import com.brirono.app.HttpUtil;
import com.brirono.app.JsonParser;
import com.brirono.app.JsonUtil;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NavBarStyler;
import com.brirono.app.RoomApiClient;
import com.brirono.app.RoomConfigStore;
import com.brirono.app.SignUtil2;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.TypeToken;
import com.brirono.app.dress.text.entity.TextListBean;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.entity.DressUpInfo;
import com.brirono.app.entity.NormalDressResult;
import com.brirono.app.room.entity.RoomConfigInfo;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.entity.PayConfig;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*启动页面*/
public class WelcomeActivity extends BaseActivity {

    /**
     * The first of the timer and onResume sets this, and the second sees it set and navigates.
     * Because onPause clears it, a timer firing in the background only arms it, and navigation
     * waits for onResume.
     */
    private boolean readyToProceed = false;
    private Handler handler = new Handler();
    private ImageView splashView;
    /**
     * Kept so onDestroy can stop the splash animation; stays null if building the animation threw.
     */
    private AnimationDrawable frameAnim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A relaunch from the launcher, or an intent that brought an existing task to front,
        // finishes this extra instance before any setup runs.
        if (isDuplicateLaunch()) {
            finish();
            return;
        }

        NavBarStyler.applyNavigationBarColor(this, 1);

        setContentView(R.layout.activity_welcome);

        JxlyApplication.instance.initWithActivity(this);

        initDialog();

        initSplash();

        initScreenSize();

        AccountManager.getInstance(this).setNeedRefreshDress(false);

        // The fetches run in parallel with the splash and only fill caches; navigation does not
        // wait for them.
        fetchNormalDress();
        fetchRoomConfig();
        fetchDressup();
        fetchStyleText();
    }

    protected  void initSplash() {

        splashView = (ImageView)findViewById(R.id.view_anim);

       // Starts the animation 100 ms later, looking the view up again if the field is still null.
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {

               if (splashView == null) {
                   splashView = (ImageView) findViewById(R.id.view_anim);
               }

               playSplashAnimation(splashView);
           }
       }, 100);
    }

    protected  void initScreenSize() {

        AccountManager.getInstance(this).setScreenWidth(getScreenWidth());

        // Arms or triggers navigation after 1.5 s; see gotoLoginOrWait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoLoginOrWait();
            }
        }, 1500);
    }

    /**
     * Builds a one-shot animation of 20 drawables looked up by name, 50 ms each, about 1 s in
     * total. Names get a two-digit suffix: frame 3 uses frame_splash_text_03 and frame 12 uses
     * frame_splash_text_12. A NullPointerException while building is caught, which leaves
     * frameAnim unset.
     */
    private void playSplashAnimation(ImageView iv) {

        try {

            AnimationDrawable animationDrawable = new AnimationDrawable();

            for (int i = 0; i < 20; i++) {

                int resId;

                if (i >= 10) {
                    resId = DensityUtil.getDrawableId(this, "frame_splash_text_" + i);
                } else {
                    resId = DensityUtil.getDrawableId(this, "frame_splash_text_0" + i);
                }

                Drawable drawable = getResources().getDrawable(resId);

                animationDrawable.addFrame(drawable, 50);
            }

            animationDrawable.setOneShot(true);

            iv.setImageDrawable(animationDrawable);

            animationDrawable.start();

            frameAnim = animationDrawable;

        } catch (NullPointerException e) {

        }

    }

    /**
     * Takes effect only when this activity is not its task's root. In that case it returns true
     * for a MAIN/LAUNCHER intent or one carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT. As task root it
     * returns false.
     */
    private boolean isDuplicateLaunch() {
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                return true;
            }

            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * If the flag is already set, opens LoginActivity with a fade and finishes. Otherwise it only
     * sets the flag and waits for the other event.
     */
    private void gotoLoginOrWait() {
        if (readyToProceed) {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            readyToProceed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        readyToProceed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the timer fired while paused, returning to front navigates now. The flag is then set
        // to true either way, so a timer still pending navigates when it fires.
        if (readyToProceed) {
            gotoLoginOrWait();
        }
        readyToProceed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (frameAnim != null) {
            frameAnim.stop();
        }
    }

    /**
     * Requests the payment configuration, signed by SignUtil2 over app id, timestamp and the app
     * secret from resources concatenated, and stores the three pay-method switches. A failed
     * request or an unparsable body leaves the stored switches unchanged.
     */
    public void initDialog() {
        String api = ApiClient.baseUrl + "du/getPayConfig.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<String, String>();
        PaymentUtils.fillRequestParams(this, params);
        String app_id = getResources().getString(R.string.app_id);
        String app_key = getResources().getString(R.string.app_secret);
        params.put("appId", app_id);
        params.put("ts", ts);
        params.put("sign", SignUtil2.sign(app_id + ts + app_key));

        HttpUtil.sendRequest(api, params, new HttpClient.ResponseCallback() {

            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(int statusCode, String content) {
                PayConfig message = null;
                try {
                    message = new JsonParser().fromJson(content, PayConfig.class);
                } catch (Exception e) {
                }
                if (null != message && null != message.getData()) {
                    boolean openAlipay = message.getData().getPaySwitch().isAlipay();
                    BindingPrefs.setAlipaySwitch(JxlyApplication.instance, openAlipay);
                    boolean openQpay = message.getData().getPaySwitch().isQqPay();
                    BindingPrefs.setQpaySwitch(JxlyApplication.instance, openQpay);
                    boolean openWxPay = message.getData().getPaySwitch().isWechatPay();
                    BindingPrefs.setWechatSwitch(JxlyApplication.instance, openWxPay);
                }
            }

        });
    }

    /**
     * Requests the dressup list with screen size and the account's package ids. The Authorization
     * header is added only when the stored token is not an empty string. Parsed data goes to
     * DressCache, and errors and parse failures are dropped.
     */
    private void fetchDressup() {

        String api = ApiClient.baseUrl + "du/getDressup.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);

        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));
        params.put("packageIds", AccountManager.getInstance(this).getPackageIds());

        Map<String, String> headers = new HashMap<String, String>();

        if (!"".equals(BindingPrefs.getToken2(this))) {
            // Authorization: Bearer <token>
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }

        // The sign covers only appId, ts and the secret, not the other parameters added before or
        // here.
        ApiClient.addCommonParams(params);

        ApiClient.request(api, headers, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception ex, int id) {
                // do nothing
            }

            @Override
            public void onResponse(String content, int id) {
                final DressUpInfo message;
                try {
                    message = JsonUtil.fromJson(content, DressUpInfo.class);
                } catch (Exception ex) {
                    return;
                }

                if (null != message && null != message.getData()) {
                    DressCache.writeDressList(message.getData());
                }


            }
        });
    }

    /**
     * Same request pattern as fetchDressup, without package ids. The list is written to DressCache
     * even when its data is null; only a null result or a parse failure skips the write.
     */
    private void fetchStyleText() {

        String api = ApiClient.baseUrl + "dressupgirl/mp/getStyleText.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);

        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));

        Map<String, String> headers = new HashMap<String, String>();

        if (!"".equals(BindingPrefs.getToken2(this))) {
            // Authorization: Bearer <token>
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }

        ApiClient.addCommonParams(params);

        ApiClient.request(api, headers, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception ex, int id) {
                // do nothing
            }

            @Override
            public void onResponse(String content, int id) {
                final ApiResult<List<TextListBean>> message;
                try {
                    Type type = new TypeToken<ApiResult<List<TextListBean>>>() {
                    }.getType();
                    message = new JsonParser().fromJson(content, type);
                } catch (Exception ex) {
                    return;
                }

                if (message == null) return;

                DressCache.writeTextList(message.getData());

            }
        });
    }

    /**
     * When the response has data, caches the default and fixed dress lists and stores the
     * background category id under categoryBgId.
     */
    private void fetchNormalDress() {
        ChallengeApi challengeApi = new ChallengeApi(this);
        challengeApi.getDressupConf(new StringCallback() {
            @Override
            public void onError(Call call, Exception ex, int id) {

            }

            @Override
            public void onResponse(String content, int id) {
                JsonParser gson = new JsonParser();
                NormalDressResult normalDressResult;
                try {
                    normalDressResult = gson.fromJson(content, NormalDressResult.class);
                } catch (Exception ex) {
                    return;
                }
                if (null != normalDressResult && null != normalDressResult.getData()) {
                    DressCache.writeNormalDressList(normalDressResult.getData().getDefaultDressupList());
                    DressCache.writeFixedDressList(normalDressResult.getData().getFixedDressupList());
                    FeatureSwitch.putString(WelcomeActivity.this,
                            "categoryBgId", normalDressResult.getData().getBgDetail().getCategoryId());
                }
            }
        });
    }

    /**
     * Copies the person scale width and height into AppPrefs when present, then saves the config
     * data to RoomConfigStore, even if that data is null.
     */
    private void fetchRoomConfig(){
        RoomApiClient roomApiClient = new RoomApiClient(this);
        roomApiClient.getRoomConfig(new StringCallback() {
            @Override
            public void onError(Call call, Exception ex, int id) {
                // do nothing
            }

            @Override
            public void onResponse(String content, int id) {
                final ApiResult<RoomConfigInfo> message;
                try {
                    Type type = new TypeToken<ApiResult<RoomConfigInfo>>() {}.getType();
                    message = new JsonParser().fromJson(content, type);
                } catch (Exception ex) {
                    return;
                }

                if (message == null) return;

                if (null != message.getData() && null != message.getData().getPersonScale()) {
                    AppPrefs.personScaleWidth = message.getData().getPersonScale().getWidth();
                    AppPrefs.personScaleHeight = message.getData().getPersonScale().getHeight();
                }

                RoomConfigStore.saveRoomConfig(message.getData());
            }
        });
    }

    /**
     * Returns true for the back and home key codes so these presses are consumed here; other keys
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
