/*
 * Shows the user's dress-up material library as two tabs: unlocked items in a vertical list and
 * reward items in a 4-column grid. onCreate reads the intent extras, wires the views, adapters and
 * click handlers, and loads the bottom-bar animations. Each onResume calls initDialog, which
 * fetches both lists through ChallengeApi; each callback sets its loaded flag, and the current tab
 * is re-applied once both flags are set. Picking an item in either adapter stores it in
 * selectedItem and slides in the bottom bar, whose begin button sends that item's category and
 * dressup ids as JSON to MainActivity. Switching tabs clears the selection and hides the bar.
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import android.widget.TextView;

import com.brirono.app.AccountManager;
import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.JsonParser;
import com.brirono.app.NavBarStyler;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.PrizeAdapter3;
import com.brirono.app.WardrobeAdapter;
import com.brirono.app.WardrobeAdapter2;
import com.brirono.app.Call;
import com.brirono.app.entity.ClothesDressupInfo;
import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.entity.UserPrizeResult;
import com.brirono.app.entity.UserUnlockBean;
import com.brirono.app.entity.UserUnlockResult;
import com.brirono.app.ui2.Challenge2Activity;
import com.brirono.app.ui2.StoreActivity;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch, keyed on view id, handles the two tabs, the back arrow, the two empty-state
 * links and the begin button.
 */
public class UserDressCenterActivity extends BaseActivity implements View.OnClickListener{
    // 顶部按钮
    private ConstraintLayout unlockTab;
    private ConstraintLayout prizeTab;

    private ImageView unlockImage;
    private ImageView prizeImage;
    private TextView unlockText;
    private TextView prizeText;

    private ImageView backButton;        // 返回按钮
    private ImageView unlockNewBadge;
    private ImageView prizeNewBadge;

    private View noRewardView;
    private TextView tvGoChallenge;        // 去挑战奖励
    private View noUnlockView;
    private TextView tvGoShop;             // 去商城解锁

    private RecyclerView unlockList;
    private RecyclerView prizeList;

    // 底部按钮
    private FrameLayout bottomLayout;
    private Button beginButton;

    // 适配器
    private WardrobeAdapter unlockAdapter;
    private PrizeAdapter3 prizeAdapter;

    // 底部动画
    private boolean isShowAnimating = false;
    private boolean isHideAnimating = false;
    /**
     * The two flags above are set true in onAnimationStart and false in onAnimationEnd. The bar's
     * visibility changes only when an animation ends, so during a show animation the bar still
     * reports INVISIBLE. Callers therefore check both the visibility and the matching flag before
     * starting an animation, so a running animation is not restarted.
     */
    private Animation showAnim;
    private Animation hideAnim;

    // 读取intent
    private int navigationType;                          // 当前标签：0=解锁素材；1=奖励素材
    /**
     * Null when the screen is opened through start(Activity); the unlock response then has no
     * package to scroll to.
     */
    private String packageId;                            // 解锁套餐id

    // 标识
    private UserCenterItemBean selectedItem= null;        // getDressupId()和getCategoryId()
    /**
     * The inner adapter passed back with the last unlock-list click. It is kept so its highlighted
     * position can be cleared on a tab switch or on a begin press with nothing selected. It stays
     * null until the first unlock item click.
     */
    private WardrobeAdapter2 unlockItemAdapter;

    /**
     * The empty flags tell switchTab which empty-state view belongs to which tab. The loaded flags
     * are set by both success and error callbacks, and they are never reset to false. The first
     * load therefore waits for both requests, but after a later resume each callback re-applies
     * the tab on its own.
     */
    private boolean unlockEmpty;
    private boolean prizeEmpty;
    private boolean unlockLoaded;
    private boolean prizeLoaded;
    
    /**
     * 启动素材库界面
     * @param activity,type,packageId
     */
    public static void start(Activity activity, int type, String packageId) {
        Intent intent = new Intent(activity, UserDressCenterActivity.class);
        intent.putExtra("navigationType", type);
        intent.putExtra("packageId", packageId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }


    /**
     * No extras are set, so readIntent falls back to the unlocked tab and a null packageId.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UserDressCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_center_activity), 0);
        NavBarStyler.applyNavigationBarColor(this,7);
        setContentView(R.layout.activity_user_dress_center);

        // readIntent must run first, because initScreenSize ends by calling switchTab with the tab
        // taken from navigationType. The animations are loaded afterwards, which is safe because
        // they are only started from click callbacks. No data is fetched here; onResume starts the
        // loading.
        readIntent();
        initScreenSize();
        initAnimations();
    }

    private void readIntent() {
        navigationType = getIntent().getIntExtra("navigationType", 0);
        packageId = getIntent().getStringExtra("packageId");
    }

    protected void initScreenSize() {
        unlockTab = (ConstraintLayout) findViewById(R.id.btn_unlock);
        prizeTab = (ConstraintLayout) findViewById(R.id.btn_prize);

        unlockImage = (ImageView) findViewById(R.id.img_unlock);
        prizeImage = (ImageView) findViewById(R.id.img_prize);
        unlockText = (TextView) findViewById(R.id.txt_unlock);
        prizeText = (TextView) findViewById(R.id.txt_prize);

        backButton = (ImageView) findViewById(R.id.back);
        noRewardView = findViewById(R.id.view_stub_no_reward);
        noUnlockView = findViewById(R.id.view_stub_no_unlock);

        // Both links sit inside the empty-state views, so they are looked up from those views, not
        // from the activity root.
        tvGoShop = (TextView) noUnlockView.findViewById(R.id.tv_go_shop);
        tvGoChallenge = (TextView) noRewardView.findViewById(R.id.tv_go_challenge);

        // The go-to-challenge link is shown only when the account reports the challenge feature as
        // open.
        tvGoChallenge.setVisibility(AccountManager.getInstance(this).isChallengeOpen() ? View.VISIBLE : View.GONE);

        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);
        beginButton = (Button) findViewById(R.id.btn_begin);

        unlockNewBadge = (ImageView) findViewById(R.id.unlock_new);
        prizeNewBadge = (ImageView) findViewById(R.id.prize_new);

        // 底部背景
        DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
        // Fades the bar background from fully transparent at the top to opaque white at the
        // bottom, so list content shows through the top edge.
        gradientBuilder.setGradientColors(GradientDrawable.Orientation.TOP_BOTTOM, "#00FFFFFF", "#CCFFFFFF", "#FFFFFFFF");
        gradientBuilder.applyTo(bottomLayout);

        // 设置按钮图标
        DrawableUtils.LevelListBuilder unlockLevelBuilder = DrawableUtils.newLevelListBuilder();
        // Level 0 is the selected icon and level 1 the plain one. switchTab picks between them
        // with setImageLevel and pairs level 0 with alpha 255 and level 1 with alpha 179.
        unlockLevelBuilder.addDrawableRes(this, R.drawable.material_unlock_selected);
        unlockLevelBuilder.addDrawableRes(this, R.drawable.material_unlock);
        unlockLevelBuilder.applyTo(unlockImage);

        DrawableUtils.LevelListBuilder prizeLevelBuilder = DrawableUtils.newLevelListBuilder();
        prizeLevelBuilder.addDrawableRes(this, R.drawable.material_award_selected);
        prizeLevelBuilder.addDrawableRes(this, R.drawable.material_award);
        prizeLevelBuilder.applyTo(prizeImage);

        // 设置列表
        unlockList = (RecyclerView) findViewById(R.id.rl_unlock);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        unlockList.setLayoutManager(layoutManager);
        unlockList.setHasFixedSize(true);
        unlockList.setItemAnimator(null);
        // The spacing is read from an integer resource in dp and converted to pixels before it is
        // given to the decoration.
        int padding = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.user_center_unlock_padding));
        unlockList.addItemDecoration(new ItemOffsetDecoration(0, padding, 0, padding, 0, 0, 0, 0));
        unlockAdapter = new WardrobeAdapter(this);
        unlockList.setAdapter(unlockAdapter);

        prizeList = (RecyclerView) findViewById(R.id.rl_prize);
        // Four columns; the reward response pads the list with four blank cells to match.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        padding = DensityUtil.dpToPx(this, 4.0F);
        prizeList.addItemDecoration(new ItemOffsetDecoration(padding, padding, padding, padding));
        prizeList.setLayoutManager(gridLayoutManager);
        prizeList.setHasFixedSize(true);
        prizeList.setItemAnimator(null);
        prizeAdapter = new PrizeAdapter3(this);
        prizeList.setAdapter(prizeAdapter);

        // At this point both empty flags are still false, so this call only styles the tabs, sets
        // icon levels and colours, and shows the right list.
        switchTab(navigationType == 0);

        // 设置点击事件
        unlockTab.setOnClickListener(this);
        prizeTab.setOnClickListener(this);
        unlockTab.setSelected(true);
        prizeTab.setSelected(false);

        backButton.setOnClickListener(this);

        tvGoShop.setOnClickListener(this);
        tvGoChallenge.setOnClickListener(this);

        beginButton.setOnClickListener(this);

        unlockAdapter.setOnItemClickListener(new WardrobeAdapter.UnlockItemClickListener() {
            @Override
            public void onItemClick(int p, UserCenterItemBean s, WardrobeAdapter2 unlockAdapter) {
                selectedItem = s;
                unlockItemAdapter = unlockAdapter;
                // 底部按钮动画
                if (selectedItem != null) {
                    //　显示底部
                    if (bottomLayout.getVisibility() == View.INVISIBLE && !isShowAnimating) {
                        bottomLayout.startAnimation(showAnim);
                    }
                } else {
                    //　隐藏底部条
                    if (bottomLayout.getVisibility() == View.VISIBLE && !isHideAnimating) {
                        bottomLayout.startAnimation(hideAnim);
                    }
                }
            }
        });

        prizeAdapter.setOnItemClickListener(new PrizeAdapter3.PrizeItemListener() {
            @Override
            public void onItemClick(int p, UserCenterItemBean s) {
                selectedItem = s;
                // 底部按钮动画
                if (selectedItem != null) {
                    //　显示底部
                    if (bottomLayout.getVisibility() == View.INVISIBLE && !isShowAnimating) {
                        bottomLayout.startAnimation(showAnim);
                    }
                } else {
                    //　隐藏底部条
                    if (bottomLayout.getVisibility() == View.VISIBLE && !isHideAnimating) {
                        bottomLayout.startAnimation(hideAnim);
                    }
                }
            }
        });
    }

    protected void initDialog() {
        // Called on every resume. It clears the user's new-tip flag, shows the progress dialog and
        // hides the bottom bar before starting both requests. The requests run independently, and
        // each callback calls dismissDialog when it returns.
        AppPrefs.setUserNewTip(this, false);
        ChallengeApi awardHelper = new ChallengeApi(this);
        
        showDialog();
        // 隐藏底部条
        if (bottomLayout.getVisibility() == View.VISIBLE && !isHideAnimating) {
            bottomLayout.startAnimation(hideAnim);
        }
        awardHelper.getUnlockDressupList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors still count as loaded. A list that never got data shows its empty view.
                dismissDialog();
                unlockLoaded = true;
                // After an earlier successful load the adapter still holds its items, so a later
                // error leaves the old list visible with no empty view.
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
                unlockLoaded = true;

                // A null body returns before the both-loaded check, so this callback never calls
                // switchTab; the reward callback can still do it.
                if (response == null) {
                    return;
                }

                JsonParser gson = new JsonParser();
                UserUnlockResult userUnlockResult = gson.fromJson(response, UserUnlockResult.class);

                if (userUnlockResult != null) {
                    List<UserUnlockBean> userUnlockBeanList = userUnlockResult.getData().getDressupList();

                    if (userUnlockBeanList != null && userUnlockBeanList.size() > 0) {
                        // 末尾追加一个空项
                        UserUnlockBean unlockBean = new UserUnlockBean();
                        // The list is changed in place and passed to the adapter with the blank
                        // entry included.
                        userUnlockBeanList.add(unlockBean);

                        unlockAdapter.setItems(userUnlockBeanList, true);
                        unlockEmpty = false;
                        noUnlockView.setVisibility(View.GONE);

                        // The loop has no break, so the last match wins; with no packageId or no
                        // match it stays 0. Example: packageId "p2" and packages [p1, p2, blank]
                        // give destPosition 1.
                        int destPosition = 0;
                        if(!TextUtils.isEmpty(packageId)) {
                            for (int i=0; i<userUnlockBeanList.size(); i++) {
                                if(packageId.equals(userUnlockBeanList.get(i).getPackageId())) {
                                    destPosition = i;
                                }
                            }
                        }
                        unlockList.scrollToPosition(destPosition);
                    } else {
                        noUnlockView.setVisibility(View.VISIBLE);
                        unlockEmpty = true;
                    }

                    // The badge is shown whenever the server flags new items. switchTab hides the
                    // badge of the tab it opens, so it stays visible only on the tab the user is
                    // not on.
                    if ("1".equals(userUnlockResult.getData().getIsNew())) {
                        unlockNewBadge.setVisibility(View.VISIBLE);
                    }
                }

                if (unlockLoaded && prizeLoaded) {
                    switchTab(navigationType == 0 ? true : false);
                }
            }
        });
        awardHelper.getRewardDressupList(new StringCallback() {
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
                    List<UserPrizeResult.UserPrizeBean> userPrizeBeanList = userPrizeResult.getData().getDressupList();

                    if (userPrizeBeanList != null && userPrizeBeanList.size() > 0) {
                        // 末尾追加四个空项
                        userPrizeBeanList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        userPrizeBeanList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        userPrizeBeanList.add(new UserPrizeResult.UserPrizeBean("", "", ""));
                        userPrizeBeanList.add(new UserPrizeResult.UserPrizeBean("", "", ""));

                        prizeAdapter.setItems(userPrizeBeanList, true);
                        // Clears any selection left from before the reload, since the items were
                        // just replaced.
                        prizeAdapter.setSelected(-1, null);
                        prizeEmpty = false;
                        noRewardView.setVisibility(View.GONE);
                    } else {
                        noRewardView.setVisibility(View.VISIBLE);
                        prizeEmpty = true;
                    }

                    if ("1".equals(userPrizeResult.getData().getIsNew())) {
                        prizeNewBadge.setVisibility(View.VISIBLE);
                    }
                }

                if (unlockLoaded && prizeLoaded) {
                    switchTab(navigationType == 0 ? true : false);
                }
            }
        });
    }

    // 底部条动画状态
    public boolean isShowAnimating() {
        return isShowAnimating;
    }

    public boolean isHideAnimating() {
        return isHideAnimating;
    }

    /**
     * The listeners keep the animating flags current and set the bar's final visibility. VISIBLE
     * is set after the show animation and INVISIBLE after the hide animation, never GONE, which is
     * why callers compare against those two states.
     */
    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShowAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowAnimating = false;
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isHideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHideAnimating = false;
                bottomLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The selected tab gets an opaque white fill with corner radius 8. The other tab gets a
     * transparent fill with a 2dp translucent white border and the same corners.
     */
    private void updateTabStyle(ConstraintLayout view, boolean isSelect) {
        if (isSelect) {
            DrawableUtils.GradientBuilder setBuilder = DrawableUtils.newGradientBuilder();
            setBuilder.setSolidColor("#FFFFFFFF");
            setBuilder.setCornerRadius(this, 8.0F);
            setBuilder.applyTo(view);
        } else {
            DrawableUtils.GradientBuilder unsetBuilder = DrawableUtils.newGradientBuilder();
            unsetBuilder.setSolidColor("#00FFFFFF");
            unsetBuilder.setStroke(DensityUtil.dpToPx(this, 2.0F), "#99FFFFFF");
            unsetBuilder.setCornerRadius(this, 8.0F);
            unsetBuilder.applyTo(view);
        }
    }

    /**
     * Empty-state views are touched only when their empty flag is set, so a tab with data never
     * has its empty view changed here. The other tab's selection highlight is cleared, but
     * selectedItem itself is left for onClick to reset.
     */
    private void switchTab(boolean isUnlock) {
        if (isUnlock) {
            if (prizeEmpty) {
                noRewardView.setVisibility(View.GONE);
            }

            if (unlockEmpty) {
                noUnlockView.setVisibility(View.VISIBLE);
            }

            if (unlockNewBadge.getVisibility() == View.VISIBLE) {
                // Opening a tab counts as seeing its new items, so its badge is removed.
                unlockNewBadge.setVisibility(View.GONE);
            }

            updateTabStyle(unlockTab, true);
            updateTabStyle(prizeTab, false);

            navigationType = 0;
            unlockImage.setImageLevel(0);
            unlockImage.setAlpha(255);
            prizeImage.setImageLevel(1);
            // 179 of 255 draws the inactive icon at about 70% opacity.
            prizeImage.setAlpha(179);
            unlockText.setTextColor(getResources().getColor(R.color.user_center_tab_txt_select));
            prizeText.setTextColor(getResources().getColor(R.color.user_center_tab_txt));
            unlockList.setVisibility(View.VISIBLE);
            prizeList.setVisibility(View.INVISIBLE);
            if (prizeAdapter!=null) {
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

            updateTabStyle(unlockTab, false);
            updateTabStyle(prizeTab, true);

            navigationType = 1;
            unlockImage.setImageLevel(1);
            unlockImage.setAlpha(179);
            prizeImage.setImageLevel(0);
            prizeImage.setAlpha(255);
            unlockText.setTextColor(getResources().getColor(R.color.user_center_tab_txt));
            prizeText.setTextColor(getResources().getColor(R.color.user_center_tab_txt_select));
            unlockList.setVisibility(View.INVISIBLE);
            prizeList.setVisibility(View.VISIBLE);
            if (unlockItemAdapter!=null) {
                unlockItemAdapter.setSelectedPosition(-1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_unlock:
                // The visible list marks the current tab, so tapping the active tab does nothing
                // and leaves the selection and bar untouched.
                if (unlockList.getVisibility() == View.VISIBLE) {
                    // 重复点击，不响应。
                    return;
                }

                switchTab(true);
                // The stored item belonged to the tab just left, so it is dropped and the bar is
                // hidden to match.
                selectedItem = null;
                if (hideAnim != null && bottomLayout.getVisibility() == View.VISIBLE && !isHideAnimating) {
                    bottomLayout.startAnimation(hideAnim);
                }
                break;
            case R.id.btn_prize:
                if (prizeList.getVisibility() == View.VISIBLE) {
                    // 重复点击，不响应。
                    return;
                }

                switchTab(false);
                selectedItem = null;
                if (hideAnim != null && bottomLayout.getVisibility() == View.VISIBLE && !isHideAnimating) {
                    bottomLayout.startAnimation(hideAnim);
                }
                break;
            // 去商城
            case R.id.tv_go_shop:
                Analytics.trackEvent(this, "store_from", "从素材库");
                StoreActivity.launch(this, "navigation_user");
                break;
            case R.id.tv_go_challenge:
                Challenge2Activity.start(this);
                break;
            case R.id.btn_begin:
                // The analytics label is logged before the selection is checked, so it is sent
                // even when nothing is selected.
                if (navigationType == 0) {
                    Analytics.trackEvent(this, "edit_from", "从素材库-解锁素材");
                } else {
                    Analytics.trackEvent(this, "edit_from", "从素材库-奖励素材");
                }

                if (selectedItem != null) {
                    // 跳到MainActivity并开始编辑
                    List<ClothesDressupInfo.ClothesDressupJsonDataInfo> dressupDataList = new ArrayList<>();
                    // Builds a one-element list holding the item's category id and dressup id,
                    // serialises it with JsonParser, and hands it to MainActivity with the
                    // "clothes" type.
                    ClothesDressupInfo.ClothesDressupJsonDataInfo dressupData = new ClothesDressupInfo.ClothesDressupJsonDataInfo(selectedItem.getCategoryId(), selectedItem.getDressupId());
                    dressupDataList.add(dressupData);
                    MainActivity.startWithDressData(this, "clothes", new JsonParser().toJson(dressupDataList), true);
                } else {
                    // With nothing selected, the press only clears any leftover highlight in both
                    // adapters, so the lists agree with the empty selection.
                    if(prizeAdapter!=null) {
                        prizeAdapter.setSelected(-1, null);
                    }
                    if(unlockItemAdapter!=null) {
                        unlockItemAdapter.setSelectedPosition(-1);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit transition style is set before control passes to the base back handling.
        setTransitionStyle(true, 2);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes both lists and the badges each time the user returns, for
        // example from the store or challenge screens reached through the empty-state links.
        initDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
