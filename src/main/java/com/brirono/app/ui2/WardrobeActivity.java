/*
 * Shows the user's dress-up materials in two tabs: an unlock list and a four-column prize grid,
 * each filled by its own ChallengeApi request. Selecting an item in either list slides a bottom
 * bar in, and its begin button passes the chosen item to MainActivity as a one-element JSON list.
 * onCreate reads the intent, refreshes the cached dress-up catalog, binds the views, starts
 * loading and prepares the bar animations. The two list requests can finish in any order, and each
 * sets its own loaded flag. Only once both flags are set does switchTab reconcile the empty views,
 * badges and tab state. navigationType, selectedItem and the animation flags are shared by the
 * listeners, the network callbacks and switchTab.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirono.app.AccountManager;
import com.brirono.app.ApiClient;
import com.brirono.app.Analytics;
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DressCache;
import com.brirono.app.JsonParser;
import com.brirono.app.JsonUtil;
import com.brirono.app.NavBarStyler;
import com.brirono.app.SignUtil2;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.WardrobeAdapter;
import com.brirono.app.WardrobeAdapter2;
import com.brirono.app.PrizeAdapter3;
import com.brirono.app.entity.ClothesDressupInfo;
import com.brirono.app.entity.DressUpInfo;
import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.entity.UserPrizeResult;
import com.brirono.app.entity.UserUnlockBean;
import com.brirono.app.entity.UserUnlockResult;
import com.brirono.app.ui.MainActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解锁&领取奖励
 */
public class WardrobeActivity extends BaseActivity {
    /**
     * Set only by startAt and never cleared here. The go-shop button checks whether it is a
     * StoreActivity, and if so returns there with a back press.
     */
    private static Activity launcherActivity;
    /**
     * True from the start to the end of the show animation. It is checked together with the bar's
     * visibility, so a repeated click during the animation does not restart it.
     */
    private boolean showAnimating = false;
    /**
     * Counterpart of showAnimating for the hide animation.
     */
    private boolean hideAnimating = false;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Static handle to the live activity. It is set in onCreate and reset to null in onDestroy, so
     * it is non-null only while the activity exists.
     */
    public static WardrobeActivity instance = null;

    /**
     * Bound to btn_back in initScreenSize; it finishes the activity directly.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                finish();
            }
        }
    };
    /**
     * Handles the begin, tab and go-to buttons that initScreenSize binds to it.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_begin:

                    // navigationType tracks the tab shown now, because switchTab rewrites it. A
                    // value of 0 logs the unlock-source label, and any other value logs the
                    // prize-source label.
                    if (navigationType == 0) {
                        Analytics.trackEvent(WardrobeActivity.this,
                                "edit_from", "\u4ece\u7d20\u6750\u5e93-\u89e3\u9501\u7d20\u6750");
                    } else {
                    	Analytics.trackEvent(WardrobeActivity.this, "edit_from", "\u4ece\u7d20\u6750\u5e93-\u5956\u52b1\u7d20\u6750");
                    }
                    // With a selection, the item's category and dress-up ids become a one-element
                    // list that is serialized to JSON and opened in MainActivity under the clothes
                    // type. For example, ids 3 and 17 give a list holding a single entry built
                    // from (3, 17).
                    if (selectedItem != null) {
                        String backgroundString;
                        List<ClothesDressupInfo.ClothesDressupJsonDataInfo> dressupTempList = new ArrayList<>();
                        ClothesDressupInfo.ClothesDressupJsonDataInfo dressupJsonData = new ClothesDressupInfo.ClothesDressupJsonDataInfo(
                                selectedItem.getCategoryId(), selectedItem.getDressupId());
                        dressupTempList.add(dressupJsonData);
                        backgroundString = new JsonParser().toJson(dressupTempList);
                        MainActivity.startWithDressData(WardrobeActivity.this,
                                "clothes", backgroundString, true);
                    } else {
                        // Without a selection, the highlight is cleared in both adapters.
                        // unlockItemAdapter stays null until an unlock row reports a click, hence
                        // the null checks.
                        if (prizeAdapter != null) {
                            prizeAdapter.setSelected(-1, null);         // 置空
                        }
                        if (unlockItemAdapter != null) {
                            unlockItemAdapter.setSelectedPosition(-1);     // 置空
                        }
                    }
                    break;
                case R.id.btn_unlock:
                    // Tapping the tab that is already showing does nothing. Otherwise the tab
                    // switches, the selection is dropped, and the bar hides if it is up and not
                    // already hiding.
                    if (unlockList.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    switchTab(true);
                    selectedItem = null;
                    if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
                        bottomBar.startAnimation(hideAnimation);
                    }
                    break;
                case R.id.btn_prize:
                    // Mirror of the unlock case, for the prize grid.
                    if (prizeList.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    switchTab(false);
                    selectedItem = null;
                    if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
                        bottomBar.startAnimation(hideAnimation);
                    }
                    break;
                case R.id.tv_go_shop:
                    Analytics.trackEvent(WardrobeActivity.this, "store_from", "\u4ece\u7d20\u6750\u5e93");
                    // Goes back to a store that opened this screen through startAt, instead of
                    // stacking another StoreActivity on top.
                    if (launcherActivity instanceof StoreActivity) {
                        onBackPressed();
                    } else {
                        StoreActivity.launch(WardrobeActivity.this, "navigation_user");
                    }
                    break;
                case R.id.tv_go_challenge:
                    Challenge2Activity.start(WardrobeActivity.this);
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
            }
        }
    };
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == unlockTab) {
                unlockTab.setSelected(true);
                prizeTab.setSelected(false);
            } else {
                unlockTab.setSelected(false);
                prizeTab.setSelected(true);
            }
        }
    };
    private Button unlockTab, prizeTab;
    private RecyclerView unlockList, prizeList;
    /**
     * Outer unlock adapter. Each row reports clicks together with its own inner WardrobeAdapter2,
     * which is kept in unlockItemAdapter so its selection can be cleared later.
     */
    private WardrobeAdapter unlockAdapter;
    private PrizeAdapter3 prizeAdapter;
    private WardrobeAdapter2 unlockItemAdapter;
    private ImageView unlockNewBadge, prizeNewBadge;

    private View noRewardView, noUnlockView;
    private Button goShopButton, goChallengeButton, beginButton;
    private FrameLayout bottomBar;
    /**
     * The empty flags decide which empty views switchTab shows. The loaded flags record that each
     * list request has answered, whether with data or with an error.
     */
    private boolean unlockEmpty, prizeEmpty, unlockLoaded, prizeLoaded;
    private ChallengeApi api;
    /**
     * 0 means the unlock tab and 1 the prize tab. It is read from the intent and rewritten by
     * every switchTab call.
     */
    private int navigationType;
    /**
     * Package to scroll to in the unlock list once that list loads. It is null when the screen is
     * started through start or startFrom.
     */
    private String packageId;

    /**
     * Item chosen in either list, or null. A non-null value means the bottom bar should be shown
     * and that begin will open this item.
     */
    private UserCenterItemBean selectedItem;
    private View rootView;

    /**
     * Delegates to startFrom with an empty from tag.
     */
    public static void start(Activity activity) {
        startFrom(activity, "");
    }

    /**
     * Starts the activity for a result and puts the from tag in the intent. It leaves
     * launcherActivity unchanged and sets no navigationType, so the unlock tab opens.
     */
    public static void startFrom(Activity activity, String from) {
        Intent a = new Intent(activity, WardrobeActivity.class);
        a.putExtra("from", from);
        activity.startActivityForResult(a, 40863);
    }

    /**
     * Records the caller as launcherActivity and passes both the tab to open and the package to
     * scroll to. It starts without a result, using a custom transition.
     */
    public static void startAt(Activity activity, int navigationType, String packageId) {
    	launcherActivity = activity;
        Intent a = new Intent(activity, WardrobeActivity.class);
        a.putExtra("navigationType", navigationType);
        a.putExtra("packageId", packageId);
        activity.startActivity(a);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        rootView = getLayoutInflater().inflate(R.layout.activity_wardrobe, null);
        setContentView(rootView);
        // Order matters here. readIntent must run before initScreenSize, whose switchTab call
        // reads navigationType, and initScreenSize must bind the views that initDialog and the
        // list callbacks touch.
        readIntent();
        loadDressups();
        initScreenSize();
        initDialog();
        initAnimations();
    }
    /**
     * Fetches the dress-up catalog for the current screen size and the account's package ids, then
     * stores it through DressCache. Errors are ignored and nothing on this screen waits for the
     * result.
     */
    private void loadDressups(){
        String url = ApiClient.baseUrl + "du/getDressup.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", ApiClient.appId);
        // The signature covers appId, the timestamp and the app secret concatenated in that order.
        // The same timestamp is sent as ts so the two match.
        String origin = ApiClient.appId + ts + ApiClient.appSecret;
        String sign = SignUtil2.sign(origin);
        params.put("sign", sign);
        params.put("ts", ts);
        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));
        params.put("packageIds", AccountManager.getInstance(this).getPackageIds());
        Map<String, String> headers = new HashMap<String, String>();
        String token = BindingPrefs.getToken2(this);
        // The bearer header is added only when a token is stored; otherwise the request goes out
        // without it.
        if (!"".equals(token)) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        ApiClient.addCommonParams(params);
        ApiClient.request(url, headers,params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                DressUpInfo dressUpInfo;
                // A body that fails to parse is dropped silently, and a missing data field leaves
                // the cache untouched.
                try {
                    dressUpInfo = JsonUtil.fromJson(response, DressUpInfo.class);
                } catch (Exception e) {
                    return;
                }
                if (dressUpInfo != null && dressUpInfo.getData() != null) {
                    DressCache.writeDressList(dressUpInfo.getData());
                }
            }
        });
    }
    /**
     * Looks up and wires every view: the tab buttons, the empty-state views and their go buttons,
     * the bottom bar, the badges and both lists. It then attaches the click listeners.
     */
    protected void initScreenSize() {
        findViewById(R.id.btn_back).setOnClickListener(backClickListener);
        unlockTab = (Button) findViewById(R.id.btn_unlock);
        prizeTab = (Button) findViewById(R.id.btn_prize);
        noRewardView = findViewById(R.id.view_stub_no_reward);
        noUnlockView = findViewById(R.id.view_stub_no_unlock);
        // The go buttons live inside the empty-state views, so they are looked up relative to
        // those views.
        goShopButton = (Button) noUnlockView.findViewById(R.id.tv_go_shop);
        goChallengeButton = (Button) noRewardView.findViewById(R.id.tv_go_challenge);
        // The challenge button is shown only when the account reports challenges as open.
        goChallengeButton.setVisibility(AccountManager.getInstance(this).isChallengeOpen() ? View.VISIBLE : View.GONE);
        bottomBar = (FrameLayout) findViewById(R.id.fl_bottom);
        beginButton = (Button) findViewById(R.id.btn_begin);
        unlockNewBadge = (ImageView) findViewById(R.id.unlock_new);
        prizeNewBadge = (ImageView) findViewById(R.id.prize_new);

        unlockList = (RecyclerView) findViewById(R.id.rl_unlock);
        LinearLayoutManager unlockLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        unlockList.setLayoutManager(unlockLayoutManager);
        unlockList.setHasFixedSize(true);
        // Item animators are removed from both lists, so updates appear without change animations.
        unlockList.setItemAnimator(null);

        unlockAdapter = new WardrobeAdapter(this);
        unlockList.setAdapter(unlockAdapter);

        prizeList = (RecyclerView) findViewById(R.id.rl_prize);
        // Four columns. The reward loader pads the grid with four blank cells.
        GridLayoutManager prizeLayoutManger = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        prizeList.setLayoutManager(prizeLayoutManger);
        prizeList.setHasFixedSize(true);
        prizeList.setItemAnimator(null);

        prizeAdapter = new PrizeAdapter3(this);
        prizeList.setAdapter(prizeAdapter);
        // Shows the tab chosen by the intent before any data arrives. The empty flags are still
        // false at this point, so no empty view appears yet.
        switchTab(navigationType == 0);

        unlockTab.setOnClickListener(mainClickListener);
        prizeTab.setOnClickListener(mainClickListener);
        unlockTab.setSelected(true);
        prizeTab.setSelected(false);
        goShopButton.setOnClickListener(mainClickListener);
        goChallengeButton.setOnClickListener(mainClickListener);
        beginButton.setOnClickListener(mainClickListener);

        // An unlock row reports the clicked item and its inner adapter. A non-null item raises the
        // bar if it is down and not mid-animation; a null item lowers it.
        unlockAdapter.setOnItemClickListener(new WardrobeAdapter.UnlockItemClickListener() {
            @Override
            public void onItemClick(int position, UserCenterItemBean data,
                                    WardrobeAdapter2 unlockItemAdapter) {
                selectedItem = data;
                WardrobeActivity.this.unlockItemAdapter = unlockItemAdapter;
                if (selectedItem != null) {
                    if (bottomBar.getVisibility() == View.INVISIBLE && !showAnimating) {
                        bottomBar.startAnimation(showAnimation);
                    }
                } else {
                    if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
                        bottomBar.startAnimation(hideAnimation);
                    }
                }
            }
        });
        // Same show/hide rule as the unlock listener, but with no inner adapter.
        prizeAdapter.setOnItemClickListener(new PrizeAdapter3.PrizeItemListener() {
            @Override
            public void onItemClick(int position, UserCenterItemBean data) {
                selectedItem = data;
                if (selectedItem != null) {
                    if (bottomBar.getVisibility() == View.INVISIBLE && !showAnimating) {
                        bottomBar.startAnimation(showAnimation);
                    }
                } else {
                    if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
                        bottomBar.startAnimation(hideAnimation);
                    }
                }
            }
        });

        // Taps on the backgrounds or on either list lower the bottom bar and leave selectedItem
        // unchanged.
        View.OnClickListener outOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收缩弹出栏
                if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
                    bottomBar.startAnimation(hideAnimation);
                }
            }
        };
        findView(R.id.layout_all, outOnclick);
        findView(R.id.bg_all, outOnclick);
        findView(R.id.bg_mid_box, outOnclick);
        unlockList.setOnClickListener(outOnclick);
        prizeList.setOnClickListener(outOnclick);
    }

    /**
     * Clears the new-material hint flag, creates the ChallengeApi that loadUserData needs, shows
     * the loading dialog that the list callbacks dismiss, and starts the first load.
     */
    protected void initDialog() {
        AppPrefs.setUserNewTip(this, false);
        api = new ChallengeApi(this);
        showDialog();
        if (bottomBar.getVisibility() == View.VISIBLE && !hideAnimating) {
            bottomBar.startAnimation(hideAnimation);
        }
        // onResume, which follows onCreate, also calls loadUserData, so on first start the lists
        // are requested from both places.
        loadUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both lists each time the screen comes back to the front, for example after
        // returning from StoreActivity or Challenge2Activity.
        loadUserData();
    }

    /**
     * Sends the unlock and reward requests together. Each callback dismisses the dialog, so
     * whichever answers first hides it.
     */
    private void loadUserData() {
        api.getUnlockDressupList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors still count as loaded. A list that never got data shows its empty view.
                dismissDialog();
                unlockLoaded = true;
                // Rows from an earlier successful load are kept. An error during a later reload
                // therefore shows the empty view only if the list has no items.
                if (unlockAdapter.getItemCount() == 0) {
                    unlockEmpty = true;
                    noUnlockView.setVisibility(View.VISIBLE);
                }
                if (unlockLoaded && prizeLoaded) {
                    switchTab(navigationType == 0);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                // The flag is set before the null check so an empty response still counts as
                // loaded. onError sets it too, so a failed request does not block the final
                // switchTab.
                unlockLoaded = true;
                // A null body returns before the both-loaded check, so this callback never reaches
                // switchTab.
                if (response == null) {
                    return;
                }
                JsonParser gson = new JsonParser();
                UserUnlockResult userUnlockResult = gson.fromJson(response, UserUnlockResult.class);
                if (userUnlockResult != null) {
                    List<UserUnlockBean> dressupList = userUnlockResult.getData().getDressupList();
                    if (dressupList != null && dressupList.size() > 0) {
                        // One blank bean is appended after the real entries, so the adapter gets
                        // one row more than the server sent.
                        dressupList.add(new UserUnlockBean());
                        unlockAdapter.setItems(dressupList, true);
                        unlockEmpty = false;
                        noUnlockView.setVisibility(View.GONE);
                        // Scrolls to the row whose packageId matches the intent's. The loop keeps
                        // the last match; with no match, or no packageId, it scrolls to the top.
                        // For example, ids [a, b, c] with packageId b scroll to position 1.
                        int position = 0;
                        if (!TextUtils.isEmpty(packageId)) {
                            for (int i = 0; i < dressupList.size(); i++) {
                                if (packageId.equals(dressupList.get(i).getPackageId())) {
                                    position = i;
                                }
                            }
                        }
                        unlockList.scrollToPosition(position);
                    } else {
                        noUnlockView.setVisibility(View.VISIBLE);
                        unlockEmpty = true;
                    }
                    if ("1".equals(userUnlockResult.getData().getIsNew())) {  // 有新解锁的素材
                        unlockNewBadge.setVisibility(View.VISIBLE);
                    }
                }
                if (unlockLoaded && prizeLoaded) { // 两个都加载完了，才进行renderView操作
                    switchTab(navigationType == 0);
                }
            }
        });
        // Mirrors the unlock callbacks, but fills the prize grid and the reward empty view.
        api.getRewardDressupList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                prizeLoaded = true;
                if (prizeAdapter.getItemCount() == 0) {
                    prizeEmpty = true;
                    noRewardView.setVisibility(View.VISIBLE);
                }
                if (unlockLoaded && prizeLoaded) {
                    switchTab(navigationType == 0);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                prizeLoaded = true;
                if (response == null) {
                    return;
                }
                JsonParser gson = new JsonParser();
                UserPrizeResult userPrizeResult = gson.fromJson(response, UserPrizeResult.class);
                if (userPrizeResult != null) {
                    // This local list shadows the prizeList RecyclerView field for the rest of the
                    // method.
                    List<UserPrizeResult.UserPrizeBean> prizeList = userPrizeResult.getData().getDressupList();
                    if (prizeList != null && prizeList.size() > 0) { // 有奖励
                        // Four blank beans pad the grid by four cells. For example, 6 prizes
                        // become 10 cells, filling rows of 4, 4 and 2.
                        prizeList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        prizeList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        prizeList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        prizeList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        prizeAdapter.setItems(prizeList, true);
                        // Clears any selection once the new items are set, so no old index points
                        // into the replaced list.
                        prizeAdapter.setSelected(-1, null);
                        prizeEmpty = false;
                        noRewardView.setVisibility(View.GONE);
                    } else {
                        noRewardView.setVisibility(View.VISIBLE); //无奖励
                        prizeEmpty = true;
                    }
                    if ("1".equals(userPrizeResult.getData().getIsNew())) {  // 有新的奖励素材
                        prizeNewBadge.setVisibility(View.VISIBLE);
                    }
                }
                if (unlockLoaded && prizeLoaded) { // 两个都加载完了，才进行renderView操作
                    switchTab(navigationType == 0);
                }
            }
        });
    }

    /**
     * Read access to the animation flags for code outside this class.
     */
    public boolean isShowAnimating() {
        return showAnimating;
    }

    public boolean isHideAnimating() {
        return hideAnimating;
    }

    /**
     * Loads the slide-in and slide-out animations. Their listeners set the busy flags when an
     * animation starts and change the bar's visibility only when it ends.
     */
    private void initAnimations() {
        // 加载动画
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
        // 动画监听
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showAnimating = false;
                // Visibility changes only at the end of the animation; until then, the show and
                // hide guards still read the old state.
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAnimating = false;
                // INVISIBLE rather than GONE, matching the INVISIBLE check the item listeners make
                // before showing the bar.
                bottomBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Makes one list visible and the other INVISIBLE, and syncs tab selection and navigationType.
     * It shows the active tab's empty view only when that tab's empty flag is set, and hides the
     * other tab's view. It also hides the active tab's new badge and clears the other list's
     * selection.
     */
    private void switchTab(boolean isUnlock) {
        if (isUnlock) {
            // The inactive empty view is hidden only when its flag is set, because a non-empty
            // list already has that view GONE.
            if (prizeEmpty) {
                noRewardView.setVisibility(View.GONE);
            }
            if (unlockEmpty) {
                noUnlockView.setVisibility(View.VISIBLE);
            }
            // A badge disappears once its tab is shown. For example, after both loads with
            // navigationType 0, the unlock badge is hidden and the prize badge stays until the
            // prize tab opens.
            if (unlockNewBadge.getVisibility() == View.VISIBLE) {
                unlockNewBadge.setVisibility(View.GONE);
            }
            unlockTab.setSelected(true);
            prizeTab.setSelected(false);
            navigationType = 0;
            unlockList.setVisibility(View.VISIBLE);
            prizeList.setVisibility(View.INVISIBLE);
            if (prizeAdapter != null) {
                prizeAdapter.setSelected(-1, null);
            }
        } else {
            if (prizeEmpty) {
                noRewardView.setVisibility(View.VISIBLE);
            }
            if (unlockEmpty) {
                noUnlockView.setVisibility(View.GONE);
            }
            if (prizeNewBadge.getVisibility() == View.VISIBLE) {
                prizeNewBadge.setVisibility(View.GONE);
            }
            unlockTab.setSelected(false);
            prizeTab.setSelected(true);
            navigationType = 1;
            unlockList.setVisibility(View.INVISIBLE);
            prizeList.setVisibility(View.VISIBLE);
            // unlockItemAdapter is null until an unlock row has been clicked.
            if (unlockItemAdapter != null) {
                unlockItemAdapter.setSelectedPosition(-1);
            }
        }
    }

    /**
     * navigationType defaults to 0, the unlock tab, when the extra is absent, as with start and
     * startFrom; packageId is null in that case.
     */
    private void readIntent() {
        navigationType = getIntent().getIntExtra("navigationType", 0);
        packageId = getIntent().getStringExtra("packageId");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
