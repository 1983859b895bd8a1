/*
 * Runs the home screen: it builds the menu entries and character animations, then loads server
 * state and shows startup popups in a fixed order. onCreate wires views first; initScreenSize then
 * reads config and starts the update check. Once a token is ensured, it requests sign-in, lottery,
 * card, activity, coin and dynamic-icon data. Async callbacks share a set of boolean flags and
 * each calls showAutoPopups, which shows at most one of the update-blocked login prompt, the daily
 * sign dialog or the activity popup. Dynamic icons are sized and placed on dynamicIconLayer from
 * server ratios and rotate on each click.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.Analytics;
import com.brirono.app.AppConfig;
import com.brirono.app.DressCache;
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.EventStatHelper;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.ImageLoader;
import com.brirono.app.ImageLoader2;
import com.brirono.app.JxlyApplication;
import com.brirono.app.JsonParser;
import com.brirono.app.JsonUtil;
import com.brirono.app.LotteryHelper;
import com.brirono.app.NavBarStyler;
import com.brirono.app.StringCallback;
import com.brirono.app.SignCalendarDialog;
import com.brirono.app.SignDialog;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.TimeUtil;
import com.brirono.app.TypeToken;
import com.brirono.app.ApiClient;
import com.brirono.app.entity.ActivityInfo;
import com.brirono.app.entity.SaleDressInfo;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.entity.CardResult;
import com.brirono.app.entity.DynamicHome;
import com.brirono.app.entity.LotteryInfo;
import com.brirono.app.entity.LotteryResult;
import com.brirono.app.entity.SignInfo;
import com.brirono.app.entity.StaticAppVar;
import com.brirono.app.entity.UpdateAppResult;
import com.brirono.app.models.UserCoin;
import com.brirono.app.room.ShopRoomActivity;
import com.brirono.app.service.BGMService;
import com.brirono.app.ui.DynamicActivity;
import com.brirono.app.ui.DynamicMarker;
import com.brirono.app.ui.HomePageActivity;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui.RechargeActivity;
import com.brirono.app.ui.WebActivity;
import com.brirono.app.widget.CircleImageView;
import com.brirono.app.widget.UpdateDialog;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity implements DynamicMarker {
    /**
     * One-shot frame animation for the tap effect, built once in playClickAnimation; while it is
     * null the touch listener does nothing.
     */
    private AnimationDrawable clickAnimation;
    private AnimationDrawable idleAnimation;
    /**
     * On each ACTION_DOWN it moves clickFlyView so its centre sits on the touch point, restarts
     * the tap animation and plays the click sound.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // The fly view starts hidden in the layout state and is made visible on the first tap
        // only; after that it stays visible between taps.
        boolean flyViewShown = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (clickAnimation != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                clickAnimation.stop();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clickFlyView.getLayoutParams();
                // Centres the view on the touch: with a 120x120 view and a touch at (300, 500),
                // leftMargin is 300 - 60 = 240 and topMargin is 500 - 60 = 440.
                params.leftMargin = (int) event.getX() - (params.width / 2);
                params.topMargin = (int) event.getY() - (params.height / 2);
                if (!flyViewShown) {
                    clickFlyView.setVisibility(View.VISIBLE);
                    flyViewShown = true;
                }
                clickFlyView.setLayoutParams(params);
                // Rewinding to frame 0 after stop makes a tap during a running animation restart
                // it from the first frame rather than resume mid-way.
                clickAnimation.selectDrawable(0);
                clickAnimation.start();
                playClickSound();
            }
            // Returning false leaves the event unconsumed, so the layout does not claim the
            // gesture and later events of the same touch are not delivered to this listener.
            return false;
        }
    };
    /**
     * Created in initViews with room for 10 concurrent streams; clickSoundId is the handle that
     * load returned for the click sample.
     */
    private SoundPool soundPool;
    private int clickSoundId;
    private FrameLayout clickFlyLayout;
    private ImageView clickFlyView;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no home screen is alive;
     * callers must check it before use.
     */
    public static HomeActivity instance = null;
    private View rootView;
    public SignDialog signDialog;
    /**
     * Holds the last "userBack" extra from onNewIntent and selects which return handler runs.
     */
    private String userBack;
    private CircleImageView avatarView;
    private TextView coinNumText;
    private TextView nameText;
    private RelativeLayout addLayout;
    private ImageButton signButton;
    private ImageButton lotteryButton;
    private ImageButton lotteryBadge;
    private ImageButton activityButton;
    private ImageButton storeButton;
    private ChallengeApi httpManager;
    private UpdateDialog appUpdateDialog;
    /**
     * Home card seats from the dynamic-window request; set only when the response holds at least
     * one seat.
     */
    private List<CardResult.CardSeatData> cardSeats;
    private ActivityInfo.BannerBean banner;
    private List<ActivityInfo.SaleDressListBean> saleDressList;
    private List<ActivityInfo.IconListBean> iconList;

    private SignInfo.DataBean signData;

    private FrameLayout dynamicIconLayer;
    private ImageLoader2 imageLoader;

    private Handler handler = new Handler();

    /**
     * True from the moment checkUpdate is called until the update flow ends; while true,
     * showAutoPopups returns at once.
     */
    private boolean updateBlocking = false;
    /**
     * Set by checkDailyStatus and never cleared here, so once true the login prompt is the only
     * auto popup this activity can show.
     */
    private boolean needsLoginPrompt = false;
    private boolean loginPromptShown = false;
    /**
     * True when today's day of month differs from the stored sign day; cleared when sign info
     * fails to load so the popup chain can move past it.
     */
    private boolean needsSignCheck = false;
    private boolean signDialogShown = false;
    /**
     * Lets the sign dialog auto-show only after signData holds a parsed response.
     */
    private boolean signInfoLoaded = false;
    /**
     * The activity popup needs all three: pending, not yet shown, and its data loaded.
     */
    private boolean activityCheckPending = false;
    private boolean activityShown = false;
    private boolean activityDataLoaded = false;

    // 首次 onResume 不刷新金币
    private boolean firstResume = true;

    /**
     * Starts the home screen for a result under request code 40863, so the caller receives the
     * result in its onActivityResult under that code.
     */
    public static void startHome(Activity activity, String from) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 40863);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any view or network setup so other screens can reach this activity
        // during startup.
        instance = this;
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        // Inflated with no parent so the root keeps its own layout and is kept in rootView.
        rootView = getLayoutInflater().inflate(R.layout.activity_home, null);
        setContentView(rootView);

        initViews();
        // 按开关隐藏商店相关入口
        if (FeatureSwitch.getString(this, "hideStore").equals("1")) {
            addLayout.setVisibility(View.GONE);
            storeButton.setVisibility(View.GONE);
            lotteryButton.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.VISIBLE);
            storeButton.setVisibility(View.VISIBLE);
            lotteryButton.setVisibility(View.VISIBLE);
        }

        // Runs after the views exist because its network callbacks write into them.
        initScreenSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the avatar, coin count and name each time the user comes back from another
        // screen.
        if (!firstResume) {
            loadUserCoin();
        } else firstResume = false;
    }

    /**
     * Finds the header and menu views and routes every menu click through the shared
     * clickListener.
     */
    protected void initViews() {
        avatarView = findViewById(R.id.civ_head);
        coinNumText = findViewById(R.id.tv_coinNum);
        nameText = findViewById(R.id.tv_name);

        addLayout = findViewById(R.id.rl_add);
        findViewById(R.id.ll_add).setOnClickListener(clickListener);
        findViewById(R.id.iv_add).setOnClickListener(clickListener);

        findViewById(R.id.btn_setting).setOnClickListener(clickListener);
        findViewById(R.id.civ_head).setOnClickListener(clickListener);
        signButton = (ImageButton) findView(R.id.btn_sign, clickListener);
        ImageButton challengeButton = (ImageButton) findView(R.id.btn_challenge, clickListener);
        ImageButton challengeBadgeButton = (ImageButton) findView(R.id.btn_challenge_badge, clickListener);
        lotteryButton = (ImageButton) findView(R.id.btn_lottery, clickListener);
        lotteryBadge = (ImageButton) findView(R.id.btn_lottery_badge, clickListener);

        findViewById(R.id.btn_invite).setOnClickListener(clickListener);
        findViewById(R.id.btn_dynamic).setOnClickListener(clickListener);
        storeButton = (ImageButton) findViewById(R.id.btn_store);
        storeButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_dress).setOnClickListener(clickListener);

        // 角色待机动画
        ImageView iv = (ImageView) findViewById(R.id.iv_character);
        // The character's idle loop starts one second after setup.
        scheduleIdleAnimation(iv);
        // 点击特效与音效
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        clickSoundId = soundPool.load(this, R.raw.click_drop, 1);
        clickFlyLayout = (FrameLayout) findViewById(R.id.layout_click_fly);
        dynamicIconLayer = findViewById(R.id.fl_dynamic_icon);
        clickFlyView = (ImageView) findViewById(R.id.view_click_fly);
        if (clickFlyView == null) {
            clickFlyView = (ImageView) findViewById(R.id.view_click_fly);
        } else {
            // The tap listener is attached only when the fly view exists, and playClickAnimation
            // runs first so clickAnimation is already non-null when taps arrive.
            clickFlyLayout.setOnTouchListener(touchListener);
            playClickAnimation(clickFlyView);
        }

    }

    protected void initScreenSize() {
        // Created first because setupFeatures, through bindTaskEntries and its callbacks, and the
        // sign dialog use this client.
        httpManager = new ChallengeApi(this);
        // May call finish() when the server switch is off; checkDailyStatus still runs afterwards
        // and only sets flags.
        setupFeatures();
        // Sets the popup flags that the async callbacks started by setupFeatures later read in
        // showAutoPopups.
        checkDailyStatus();
        EventStatHelper.uploadCached(this);

        if (AccountManager.getInstance(this).isMusicEnabled()) {
            BGMService.start(this, false);
        }
        // Uses the application context; addDynamicIcon relies on this field, which is set before
        // any delayed icon callback can run.
        imageLoader = ImageLoader.with(JxlyApplication.instance);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void loadUserCoin() {
        // 没有网络时不请求
        if (!JxlyApplication.instance.isNetworkAvailable()) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            return;
        }
        httpManager.getUserCoin(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // Code "0" marks success; any other code leaves the header unchanged, and onError
                // is silent.
                UserCoin userCoinResponse = new JsonParser().fromJson(response, UserCoin.class);
                if(userCoinResponse.getCode().equals("0")) {
                    ImageLoader.with(HomeActivity.this).load(userCoinResponse.getData().getCoinDetail().getAvatar()).into(avatarView);
                    coinNumText.setText(userCoinResponse.getData().getCoinDetail().getCoinNum());
                    nameText.setText(userCoinResponse.getData().getCoinDetail().getName());
                }
            }
        });
    }

    private void openDressRoom() {
        MainActivity.startWithIntentFrom(this, "begin");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "h5BackHot" goes through handleJumpType with type "7" and an empty icon id, so a click
        // event is also reported; the other two known values only end the chain.
        userBack = intent.getStringExtra("userBack");
        if (userBack.equals("userBackFindChallenge")) {
            // 不做处理
        } else if (userBack.equals("h5BackHot")) {
            handleJumpType("7", "", "");
        } else if (userBack.equals("h5BackClothes")) {
            // 不做处理
        } else if (userBack.equals("h5BackActivity")) {
            onH5BackActivity();
        }
    }

    public void onH5BackClothes() {
    }

    public void onH5BackHot() {
    }

    public void onH5BackActivity() {
    }

    public void onActionActivity(String providerData) {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 22649 only the first result is checked; when granted, the download starts
        // only if the update dialog is still on screen.
        if (requestCode == 22649) {
            if (grantResults.length >= 1) {
                boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                //读写内存权限
                if (write) {
                    //如果弹框显示状态 调用下载方法
                    if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                        appUpdateDialog.startDownload();
                    }

                } else {
                    showToast("抱歉，您拒绝了存储权限，无法下载更新包...请允许存储权限哦~~");
                }
            }
        } else if (requestCode == 22647) {
            // For request 22647, success needs exactly one result and it must be granted;
            // otherwise a toast says some features will not work.
            boolean write = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!write) {
                showToast("抱歉，您拒绝了存储权限，部分功能将不能正常使用哦...");
            }
        }
    }

    public void initDialog() {
        // Called when the dynamic home request finishes, whether it succeeds or fails.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference, stops background music and stops the idle loop that
        // playIdleAnimation kept in idleAnimation.
        instance = null;
        BGMService.stop(this);
        if (idleAnimation != null) {
            idleAnimation.stop();
        }
    }


    /**
     * Parses the sign-in status, shows the sign button and sets its image level; showAfterLoad
     * decides whether a successful load also advances the popup chain.
     */
    private class SignInfoCallback extends StringCallback {
        private boolean showAfterLoad;

        public SignInfoCallback(boolean showAfterLoad) {
            super();
            this.showAfterLoad = showAfterLoad;
        }

        @Override
        public void onError(Call call, Exception e, int id) {

            // A failure clears needsSignCheck so showAutoPopups can skip to the activity popup
            // rather than wait for sign data that will not come.
            needsSignCheck = false;
            showAutoPopups();
        }

        @Override
        public void onResponse(String response, int id) {
            // Skips all view updates once the activity is closing.
            if (isFinishing()) {
                return;
            }
            JsonParser gson = new JsonParser();
            SignInfo signInfo = gson.fromJson(response, SignInfo.class);
            // A null body and a body without data are handled like an error: the sign step is
            // dropped and the chain continues.
            if (signInfo == null) {
                needsSignCheck = false;
                showAutoPopups();
                return;
            }
            if (signInfo.getData() == null) {
                needsSignCheck = false;
                showAutoPopups();
                return;
            }
            signInfoLoaded = true;
            signData = signInfo.getData();
            signButton.setVisibility(View.VISIBLE);

            // "1" in isReceive selects image level 1, any other value or null level 0;
            // onSignChanged uses the same mapping.
            if ("1".equals(signData.getIsReceive())) {
                signButton.setImageLevel(1);
            } else {
                signButton.setImageLevel(0);
            }

            if (showAfterLoad) {
                showAutoPopups();
            }
        }
    }

    //点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Avatar and settings share one target, as do the two coin-add views; unknown ids do
            // nothing.
            switch (v.getId()) {
                // 点击头像
                case R.id.civ_head:
                case R.id.btn_setting:
                    startActivity(new Intent(HomeActivity.this, HomePageActivity.class));
                    break;
                // 点击金币添加
                case R.id.ll_add:
                case R.id.iv_add:
                    startActivity(new Intent(HomeActivity.this, RechargeActivity.class));
                    break;

                // A manual tap always animates the dialog; the automatic popup passes false.
                case R.id.btn_sign:
                    showSignDialog(true);
                    break;
                case R.id.btn_lottery:
                    Lottery2Activity.launch(HomeActivity.this);
                    break;
                // 挑战
                case R.id.btn_challenge:
                    Challenge2Activity.start(HomeActivity.this);
                    break;
                case R.id.btn_invite:
                    InviteActivity.start(HomeActivity.this);
                    break;
                case R.id.btn_store:
                    Analytics.trackEvent(HomeActivity.this, "main_select_store");
                    Analytics.trackEvent(HomeActivity.this, "store_from", "从首页");
                    // Clears the store's new-package switch on the first store visit after it was
                    // set.
                    if (FeatureSwitch.getBoolean(HomeActivity.this, "packageNewSwitch")) {
                        FeatureSwitch.putBoolean(HomeActivity.this, "packageNewSwitch", false);
                    }
                    StoreActivity.launch(HomeActivity.this, "home");
                    break;
                case R.id.btn_dynamic:
                    startActivity(new Intent(HomeActivity.this, DynamicActivity.class));
                    break;
                case R.id.btn_dress:
                    openDressRoom();
                    break;
                default:
                    break;
            }
        }
    };

    public void openLottery() {
        Lottery2Activity.launch(this);
    }
    // 动画和音效

    private static final int FRAME_DURATION = 80;
    /**
     * One second before the idle animation starts.
     */
    private static final int ANIM_DELAY = 1 * 1000;

    /**
     * postDelayed on the view runs the runnable on the UI thread once ANIM_DELAY has passed.
     */
    private void scheduleIdleAnimation(final ImageView iv) {
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                playIdleAnimation(iv);
            }
        }, ANIM_DELAY);
    }

    private void playIdleAnimation(ImageView iv) {
        AnimationDrawable ad = new AnimationDrawable();

        // Builds 25 frames named frame_home_00 to frame_home_24; indices below 10 get a leading
        // zero, so i = 7 gives frame_home_07 and i = 12 gives frame_home_12.
        for (int i = 0; i < 25; i++) {
            String num;
            if (i < 10) {
                num = "0" + i;
            } else {
                num = String.valueOf(i);
            }
            String idStr = "frame_home_" + num;
            int id = DensityUtil.getDrawableId(this, idStr);
            Drawable drawable = getResources().getDrawable(id);
            ad.addFrame(drawable, FRAME_DURATION);
        }
        // At 80 ms a frame, one loop of 25 frames lasts 2000 ms and repeats until onDestroy stops
        // it.
        ad.setOneShot(false);
        iv.setImageDrawable(ad);
        ad.start();
        // Kept so onDestroy can stop the loop.
        idleAnimation = ad;
    }

    private static final int CLICK_FRAME_DURATION = 40;

    private void playClickAnimation(ImageView iv) {
        AnimationDrawable ad = new AnimationDrawable();

        // Loads frame_click_00 to frame_click_18, 19 frames at 40 ms, so one tap effect lasts 760
        // ms.
        for (int i = 0; i < 19; i++) {
            String num;
            if (i < 10) {
                num = "0" + i;
            } else {
                num = String.valueOf(i);
            }
            String idStr = "frame_click_" + num;
            int id = DensityUtil.getDrawableId(this, idStr);
            Drawable drawable = getResources().getDrawable(id);
            ad.addFrame(drawable, CLICK_FRAME_DURATION);
        }
        // One-shot, so after the last frame it stays there until touchListener rewinds it to frame
        // 0.
        ad.setOneShot(true);
        ad.start();
        iv.setImageDrawable(ad);
        clickAnimation = ad;
    }

    private void playClickSound() {
        // 音效开关关闭时不播放
        if (!AccountManager.getInstance(this).isMusicEnabled()) {
            return;
        }
        // Plays at full left and right volume, priority 0, no loop and normal rate.
        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
    }

    public void showSignDialog(boolean animated) {
        // Any open sign dialog is dismissed so at most one is on screen, and the new one gets the
        // current signData and the shared client.
        if (signDialog != null) {
            signDialog.dismiss();
        }
        signDialog = new SignDialog(this);
        signDialog.setSignData(signData);
        signDialog.setChallengeApi(httpManager);
        signDialog.setListener(new SignDialog.SignDialogListener() {

            @Override
            public void onSignChanged(SignInfo.DataBean data) {
                // Keeps this activity's copy of the sign data and the button image in step with
                // the dialog.
                signData = data;
                if ("1".equals(signData.getIsReceive())) {
                    signButton.setImageLevel(1);
                } else {
                    signButton.setImageLevel(0);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        signDialog.setAnimated(animated);
        signDialog.show();
    }

    // 读取服务器配置，决定各入口是否启用
    private void setupFeatures() {
        // Config is loaded before any read; appSwitch "false" closes the screen before the update
        // check or any data request starts.
        AppConfig.loadConfig(this);
        if ("false".equals(AppConfig.appSwitch)) {
            finish();
            return;
        }

        if (AppConfig.checkUpdateOnStart) {
            // The flag is raised before the request is sent, so any popup attempt from an earlier
            // callback waits for the update flow.
            updateBlocking = true;
            checkUpdate();
        }

        // Arguments are sign, challenge, lottery and activity flags; challenge is always passed as
        // false.
        bindTaskEntries(
                AppConfig.signEnabled,
                false,
                AppConfig.lotteryEnabled,
                AppConfig.activityEnabled);
    }

    // 每日检测：登录状态与签到
    private void checkDailyStatus() {
        // Dismisses any SignCalendarDialog fragment that is still attached before new popups are
        // decided.
        SignCalendarDialog dialog = (SignCalendarDialog) getFragmentByTag(SignCalendarDialog.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }

        // The login prompt is wanted when the binding state is not "true" while a non-empty token
        // is stored.
        if (!"true".equals(BindingPrefs.getBindingState(this)) && !"".equals(BindingPrefs.getToken2(this))) {
            needsLoginPrompt = true;
        }
        // Calendar.DATE is the day of month, 1 to 31: with 14 stored and today the 15th,
        // needsSignCheck becomes true; on the 14th it stays false.
        int day = Calendar.getInstance().get(Calendar.DATE);
        int specialDay = FeatureSwitch.getInt(this, AppPrefs.signDayKey);
        if (day != specialDay) {
            needsSignCheck = true;
        }
        // The activity popup is always a candidate on each start.
        activityCheckPending = true;
    }

    private void showAutoPopups() {
        // Set in setupFeatures before the update request is sent. The update dialog's cancel
        // listener clears it, as does an update check that shows no dialog; both call this again.
        if (updateBlocking) {
            return;
        }
        // The login prompt is shown at most once, and its return stops the sign and activity
        // popups from following in this call or any later one.
        if (needsLoginPrompt) {
            if (!loginPromptShown) {
                BindingPrefs.showBindingPrompt(this);
                loginPromptShown = true;
            }
            return;
        }
        int day = Calendar.getInstance().get(Calendar.DATE);
        // If sign data has not arrived yet this returns without showing anything; SignInfoCallback
        // calls again after it loads.
        if (needsSignCheck) {
            if (!signDialogShown && signInfoLoaded) {
                // Storing today's day of month stops the dialog auto-showing again on a later
                // start on the same date.
                FeatureSwitch.setInt(this, AppPrefs.signDayKey, day);
                showSignDialog(false);
                Analytics.trackEvent(HomeActivity.this, "daily_sign_info_show_up", "自动弹出");
                signDialogShown = true;
            }
            return;
        }
        // The activity step only records the show event and sets its flags, so it runs at most
        // once.
        if (activityCheckPending && !activityShown && activityDataLoaded) {
            Analytics.trackEvent(HomeActivity.this, "activity_info_show_up", "自动弹出");
            activityShown = true;
            activityCheckPending = false;
        }
    }

    private void loadCards() {
        // Errors and responses with no data or an empty home list leave StaticAppVar.cardHome as
        // it was.
        httpManager.getDynamicWindow(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                CardResult cardResult = gson.fromJson(response, CardResult.class);
                if ((cardResult == null) || cardResult.getData() == null) {
                    return;
                }
                cardSeats = cardResult.getData().getHome();
                if ((cardSeats == null) || cardSeats.size() == 0) {
                    return;
                }

                StaticAppVar.cardHome = cardSeats;
            }
        });

    }

    private void bindTaskEntries(final boolean hasSign, final boolean hasChallenge, final boolean hasLottery, final boolean hasActivity) {
        // Every request below waits for the token; if ensureToken fails, none of them is sent.
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                if (hasSign) {
                    // Passing true lets a successful sign load advance the popup chain.
                    httpManager.getSigninInfo(new SignInfoCallback(true));
                }
                // The button check skips the lottery request when the hideStore switch has hidden
                // the button.
                if (hasLottery && lotteryButton.getVisibility() == View.VISIBLE) {
                    LotteryHelper lh = new LotteryHelper(HomeActivity.this);
                    lh.fetch(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            JsonParser gson = new JsonParser();
                            LotteryResult result = gson.fromJson(response, LotteryResult.class);
                            if (result == null || result.getData() == null || result.getData().getLotteryDetail() == null) {
                                return;
                            }
                            LotteryInfo data = result.getData();
                            LotteryInfo.LotteryDetail mLotteryDetail = data.getLotteryDetail();
                            int lotteryNum = mLotteryDetail.getLotteryNum();
                            // Any positive count shows the badge, for example 2 gives VISIBLE, and
                            // 0 or less hides it.
                            if (lotteryNum > 0) {
                                lotteryBadge.setVisibility(View.VISIBLE);
                            } else {
                                lotteryBadge.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                if (hasActivity) {
                    // Cards, activity info and the coin header are loaded only when activities are
                    // enabled.
                    loadCards();
                    loadActivityInfo();
                    loadUserCoin();
                }
                // Sent through a fresh client; the success callback does nothing.
                new ChallengeApi(HomeActivity.this).getUserNewTip(new ChallengeApi.NewTipCallback() {
                    @Override
                    public void onSuccess() {

                    }
                });
                // The dynamic icon layer is loaded whatever the feature flags say.
                loadDynamicHome();
            }

            @Override
            public void onFailure() {

            }
        });

    }

    // 检查更新
    private void checkUpdate() {
        // Every path ends either with the update dialog on screen and updateBlocking still true,
        // or with updateBlocking cleared and showAutoPopups called.
        String url = ApiClient.baseUrl + "du/update.php";
        ApiClient.request(url, buildUpdateParams(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                updateBlocking = false;
                showAutoPopups();
            }

            @Override
            public void onResponse(String response, int id) {
                UpdateAppResult data = null;
                try {
                    // A parse exception leaves data null, which then counts as "no update".
                    data = JsonUtil.fromJson(response, UpdateAppResult.class);
                } catch (Exception e) {
                }
                // Only a response with code "1" is cached under updateCacheKey.
                if (data != null && data.getCode() != null && "1".equals(data.getCode())) {
                    AppConfig.save(HomeActivity.this, AppConfig.updateCacheKey, response);
                }
                // The dialog needs code "1" and a non-empty forceUpdate value in data; every other
                // outcome falls through to the unblocking lines.
                if (data != null
                        && "1".equals(data.getCode())
                        && data.getData() != null
                        && data.getData().getForceUpdate() != null
                        && !"".equals(data.getData().getForceUpdate())) {
                    Analytics.trackEvent(HomeActivity.this, "update_alert_new_version", "自动检测");
                    UpdateDialog dialog = new UpdateDialog(HomeActivity.this, R.style.DialogTheme);
                    appUpdateDialog = dialog;
                    // Not cancelable by back or an outside touch, so its cancel listener is the
                    // path that unblocks the popup chain.
                    dialog.setCancelable(false);
                    dialog.setCancelListener(new UpdateDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            updateBlocking = false;
                            showAutoPopups();
                        }
                    });
                    // An exception from show(), for example when the activity window is already
                    // gone, is swallowed, and the popup chain goes on as with no update.
                    try {
                        dialog.show();
                        // Returning keeps updateBlocking true while the dialog is visible.
                        return;
                    } catch (Exception e) {
                    }
                }
                updateBlocking = false;
                showAutoPopups();
            }
        });
    }

    private Map<String, String> buildUpdateParams() {
        // The same timestamp goes into the "ts" parameter and into addSignature, so the signature
        // and the sent time agree.
        String ts = TimeUtil.currentTimestamp();
        String chn = JxlyApplication.getChannel();
        JxlyApplication.ensureInit();

        Map<String, String> map = new HashMap<>();
        map.put("ts", ts);
        map.put("appId", ApiClient.appId);
        map.put("chn", chn);
        // Signature and common parameters are added after ts, appId and chn are in the map.
        ApiClient.addSignature(map, ts);
        ApiClient.addCommonParams(map);
        return map;
    }

    // 活动信息
    private void loadActivityInfo() {
        // Its outcome is the only way activityDataLoaded becomes true; parse errors and failures
        // leave the activity popup unshown.
        String url = ApiClient.baseUrl + "dressupgirl/mp/getActivityInfo.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> body = new HashMap<>();
        body.put("appId", ApiClient.appId);
        // The sign is computed over appId, ts and the secret joined in that order, with the same
        // ts sent alongside.
        body.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        body.put("ts", ts);
        // 屏幕尺寸
        body.put("screen-width", String.valueOf(getScreenWidth()));
        body.put("screen-height", String.valueOf(getScreenHeight()));
        // header
        Map<String, String> header = new HashMap<>();
        // The bearer header is added only when the stored token is non-empty; otherwise no
        // Authorization header is sent.
        if (!"".equals(BindingPrefs.getToken2(this))) {
            header.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        ApiClient.addCommonParams(body);
        ApiClient.request(url, header, body, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                ApiResult<ActivityInfo> data = null;
                try {
                    Type type = new TypeToken<ApiResult<ActivityInfo>>() {
                    }.getType();
                    data = new JsonParser().fromJson(response, type);
                } catch (Exception e) {
                    // A parse failure is dropped, as onError does.
                    return;
                }
                if (data != null && data.getData() != null) {
                    // A response with data clears the account's need-refresh-home flag.
                    AccountManager.getInstance(HomeActivity.this).setNeedRefreshHome(false);
                    banner = data.getData().getBanner();
                    saleDressList = data.getData().getSaleDressupList();
                    // The sale offers are handed on to the limited-time card of home and editor.
                    if (saleDressList != null) {
                        // The same sale list is copied into two new lists typed for the home and
                        // editor entries.
                        DressCache.writeSaleDressHomeList(new ArrayList<SaleDressInfo.DressHomeInfo>(saleDressList));
                        DressCache.writeSaleDressEditList(new ArrayList<SaleDressInfo.DressEditInfo>(saleDressList));
                        // showTimeLimit turns true only for a non-empty list; a null list leaves
                        // it unchanged.
                        AppConfig.showTimeLimit = !saleDressList.isEmpty();
                    }
                    iconList = data.getData().getIconList();
                    if (activityButton != null) {
                        activityButton.setVisibility(View.VISIBLE);
                    }
                    // The flag is set before showAutoPopups so this call can already pick the
                    // activity step.
                    activityDataLoaded = true;
                    showAutoPopups();
                }
            }
        });
    }

    // 动态主页
    private void loadDynamicHome() {
        // Both callbacks first dismiss the loading dialog; parse errors are ignored and leave the
        // icon layer empty.
        String url = ApiClient.baseUrl + "dressupgirl/mp/getDynamicMultiHome.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> body = new HashMap<>();
        body.put("appId", ApiClient.appId);
        body.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        body.put("ts", ts);
        // 屏幕尺寸
        body.put("screen-width", String.valueOf(getScreenWidth()));
        body.put("screen-height", String.valueOf(getScreenHeight()));
        // header
        Map<String, String> header = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this))) {
            header.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        ApiClient.addCommonParams(body);
        ApiClient.request(url, header, body, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                initDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                initDialog();
                ApiResult<DynamicHome> data = null;
                try {
                    Type type = new TypeToken<ApiResult<DynamicHome>>() {
                    }.getType();
                    data = new JsonParser().fromJson(response, type);
                } catch (Exception ignored) {
                }
                if (data != null && data.getData() != null) {
                    final DynamicHome dynamicHome = data.getData();
                    // 延迟 200ms 再显示
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDynamicCover(dynamicHome);
                        }
                    }, 200);
                }
            }
        });
    }

    // 显示本屏动态封面
    private void showDynamicCover(DynamicHome data) {
        // Does nothing without data or without the icon layer.
        if (data == null) {
            return;
        }
        if (dynamicIconLayer == null) {
            return;
        }
        if (data.getCover() != null) {
            try {
                // Cover size and position are derived from the layer's current width and height
                // and the server ratios.
                float dynamicLayerWidth = dynamicIconLayer.getWidth();
                float dynamicLayerHeight = dynamicIconLayer.getHeight();
                // 宽度比例
                float widthRatio = Float.parseFloat(data.getCover().getWidthRatio());
                float coverWidth = Float.parseFloat(data.getCover().getCoverWidth());
                float coverHeight = Float.parseFloat(data.getCover().getCoverHeight());
                // For example, a 300x150 cover gives 2.0; on a 1000x1600 layer with widthRatio 0.2
                // the cover is 200 wide and 200 / 2 = 100 high.
                float heightWidthRatio = coverWidth / coverHeight;  // 宽高比例
                float locationXRatio = Float.parseFloat(data.getCover().getLocationX());
                float locationYRatio = Float.parseFloat(data.getCover().getLocationY());

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) (widthRatio * dynamicLayerWidth), (int) ((widthRatio * dynamicLayerWidth / heightWidthRatio)));
                // Ratios give the cover's centre: locationX 0.5 puts it at 500, so leftMargin is
                // 500 - 100 = 400; locationY 0.25 gives 400 - 50 = 350 for topMargin.
                layoutParams.leftMargin = (int) (locationXRatio * dynamicLayerWidth - widthRatio * dynamicLayerWidth / 2);
                layoutParams.topMargin = (int) (locationYRatio * dynamicLayerHeight - widthRatio * dynamicLayerWidth / heightWidthRatio / 2);
            } catch (Exception e) {

            }
        }

        if (data.getIconList() != null) {
            for (DynamicHome.IconListBean iconlist : data.getIconList()) {
                // Each group starts on its first icon; groups whose list is empty are skipped.
                if (iconlist != null && iconlist.getIconList().size() > 0) {
                    addDynamicIcon(null, iconlist, iconlist.getIconList().get(0), 0);
                }
            }
        }
    }

    /**
     * Shows entry i of a group as a new ImageView, replacing the old view if one is passed; any
     * exception, such as a bad number, drops that icon silently.
     */
    private void addDynamicIcon(ImageView imageView, final DynamicHome.IconListBean iconListBean, final DynamicHome.IconDataBean iconDataBean, final int i) {
        try {
            if (imageView != null) {
                dynamicIconLayer.removeView(imageView);
            }

            float dynamicLayerWidth = dynamicIconLayer.getWidth();
            float dynamicLayerHeight = dynamicIconLayer.getHeight();
            // 位置比例
            float locationXRatio = Float.parseFloat(iconListBean.getLocationX());
            float locationYRatio = Float.parseFloat(iconListBean.getLocationY());
            // 展示统计
            EventStatHelper.reportUrlEvent("683", iconDataBean.getIconId());
            // 宽度比例
            float widthRatio = Float.parseFloat(iconDataBean.getWidthRatio());

            float iconWidth = Float.parseFloat(iconDataBean.getIconWidth());
            float iconHeight = Float.parseFloat(iconDataBean.getIconHeight());
            float aspectRatio = iconWidth / iconHeight;  // 宽高比例

            final ImageView iconImageView = new ImageView(HomeActivity.this);
            dynamicIconLayer.addView(iconImageView);
            // Example: on a 1080x1920 layer, widthRatio 0.15 and a 200x100 icon give 162x81;
            // locationX 0.9 gives leftMargin 972 - 81 = 891 and locationY 0.1 gives topMargin 192
            // - 40.5, truncated to 151.
            FrameLayout.LayoutParams iconImageViewLayoutParams = new FrameLayout.LayoutParams((int) (widthRatio * dynamicLayerWidth), (int) ((widthRatio * dynamicLayerWidth / aspectRatio)));
            iconImageViewLayoutParams.leftMargin = (int) (locationXRatio * dynamicLayerWidth - widthRatio * dynamicLayerWidth / 2);
            iconImageViewLayoutParams.topMargin = (int) (locationYRatio * dynamicLayerHeight - widthRatio * dynamicLayerWidth / aspectRatio / 2);

            iconImageView.setLayoutParams(iconImageViewLayoutParams);

            // The image loads asynchronously, so the view is placed and clickable before the
            // picture arrives.
            imageLoader.load(iconDataBean.getIcon()).into(iconImageView);

            final int finalI = i;
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click runs the jump of the icon at index finalI, read again from the
                    // group's list at click time.
                    handleJumpType(iconListBean.getIconList().get(finalI).getJumpType(), iconListBean.getIconList().get(finalI).getIconId(), iconListBean.getIconList().get(finalI).getJumpContent());

                    // 有多个图标时，点击后换成下一个
                    if (iconListBean.getIconList().size() > 1) {
                        int j = 0;

                        if (finalI >= iconListBean.getIconList().size() - 1) {
                            j = 0;
                        } else {
                            j = finalI + 1;
                        }
                        // The old view is passed in so it is removed, and the new view is added
                        // last, which draws it above the other icons.
                        addDynamicIcon(iconImageView, iconListBean, iconListBean.getIconList().get(j), j);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * A null type returns before anything is reported; every other type, known or not, first
     * reports click event "684" with the icon id.
     */
    private void handleJumpType(String JumpType, String iconId, String JumpContent) {
        if (JumpType == null) {
            return;
        }
        // 点击统计
        EventStatHelper.reportUrlEvent("684", iconId);

        switch (JumpType) {
            case "1":
                Analytics.trackEvent(HomeActivity.this, "store_from", "从动态icon");
                // Type "1" opens the store on the category named by JumpContent.
                StoreActivity.launchWithCategory(HomeActivity.this, "navigation", JumpContent, "");
                break;
            case "2":
                // Types "2" and "12" both run onH5BackHot, and type "7" runs onH5BackClothes.
                onH5BackHot();
                break;
            case "3":
                onActionActivity("actionActivity");
                break;
            case "4": // 抽奖
                openLottery();
                break;
            case "5": // 跳转H5
                // Type "5" opens JumpContent in the in-app web screen, while type "6" hands the
                // parsed URI to any app that handles ACTION_VIEW.
                WebActivity.start(this, JumpContent);
                break;
            case "6": // 跳转外部浏览器
                Uri uri = Uri.parse(JumpContent);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case "7":
                onH5BackClothes();
                break;
            case "11":
                // Type "11" opens the shop room with JumpContent as its second argument.
                ShopRoomActivity.start(HomeActivity.this, "", JumpContent, "");
                break;
            case "12":
                onH5BackHot();
                break;
            default:
                break;
        }
    }
}
