/*
 * Shows a user's profile page. onCreate reads the "fuid" extra, binds views and wires the
 * collapsing-header animation in initScreenSize, then initDialog gets a token and loads the user's
 * home data. That data fills the image carousel, the avatar, the counts and a two-page pager of
 * CommentListFragment. onNewIntent runs the same load again in this instance, for a new user id if
 * one is given. The server's isSelf flag decides whether the setting and wardrobe controls or the
 * follow controls are shown, allows the avatar click into profile editing, and is passed to each
 * pager fragment together with userId.
 */
package com.brirono.app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.app.JxlyApplication;
import com.brirono.app.ChallengeApi;
import com.brirono.app.Call;
import com.brirono.app.ToastUtil;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.BaseActivity;
import com.brirono.app.StringCallback;
import com.brirono.app.models.UserHomeResponse;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.ui2.Setting2Activity;
import com.brirono.app.ui2.WardrobeActivity;
import com.brirono.app.DensityUtil;
import com.brirono.app.widget.CircleImageView;
import com.brirono.app.widget.LoadingView;
import com.brirono.app.widget.RoundMyAdGallery;
import com.brirono.app.widget.MyViewPager;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every view that initScreenSize registers with this listener, branching on
 * the view id.
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Background strip behind the compact top bar. Its height is the measured rlTop height plus
     * 32dp, and the offset listener switches its alpha between 0 and 1.
     */
    public View viewTop;
    //猜你喜欢段落
    private ImageView ivLikeSelect2;
    private ImageView ivLikeRight;

    /**
     * Rebuilt on every successful load. The pager adapter reads it by position, and its size is
     * the page count.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ConstraintLayout clHead;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LoadingView loadingView;
    private LinearLayout llTop;
    private CircleImageView civTop;
    private TextView tvTop;
    private ImageView ivSetting;
    private ImageView ivFollow;
    private ImageView ivFollowTop;
    private LinearLayout llTitle;
    private RelativeLayout rlImage;
    private RelativeLayout rlTop;
    private RoundMyAdGallery adGallery;
    private LinearLayout ovalLayout;
    private TextView tvName;
    private TextView tvDressNum;
    private RelativeLayout rlWardrobe;
    private CircleImageView civHead;

    private TextView tvFocusNum;
    private TextView tvFansNum;
    private TextView tvLikeNum;

    /**
     * Stays empty unless an intent carries a non-empty "fuid". It is sent to getUserHome and
     * focusUser and passed to the fragments.
     */
    private String userId = "";
    private ImageView ivDynamicLeft;
    private ImageView ivDynamicSelect1;
    private ImageView ivDynamicRight;
    private ImageView ivDynamicSelect2;
    private ImageView ivLikeLeft;
    private ImageView ivLikeSelect1;
    private TextView tvDynamic;
    private TextView tvLikeTab;
    private MyViewPager viewPager;
    /**
     * Keeps "0" until the first successful response, so clicking the avatar does nothing before
     * data arrives.
     */
    private String isSelf = "0";//1.自己主页,0.他人主页
    private ChallengeApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        userApi = new ChallengeApi(this);
        // Only a non-empty extra replaces userId. A missing extra leaves "" and that value is sent
        // as it is.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("fuid"))) {
            userId = getIntent().getStringExtra("fuid");
        }
        // initScreenSize must run first, because initDialog and its callbacks use views that are
        // looked up there.
        initScreenSize();
        initDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An empty "fuid" in the new intent keeps the previously shown user id.
        if (!TextUtils.isEmpty(intent.getStringExtra("fuid"))) {
            userId = intent.getStringExtra("fuid");
        }
        // Views are already bound from onCreate, so only the data load runs again.
        initDialog();
    }

    protected void initScreenSize() {
        loadingView = findViewById(R.id.loadingView);
        // Status 0 is set at start and on retry. Status 2 is set by every failure path in
        // initDialog.
        loadingView.setLoadingStatus(0);
        // Retry resets the status and runs the whole load again, including the token step. A click
        // on the status view closes the page.
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadingView.setLoadingStatus(0);
                initDialog();
            }

            @Override
            public void onStatusClick() {
                finish();
            }
        });
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        civTop = findViewById(R.id.civ_top);
        civTop.setOnClickListener(this);
        tvTop = findViewById(R.id.tv_top);
        findViewById(R.id.civ_bg).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);//返回按钮
        ivSetting = findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(this);
        rlWardrobe = findViewById(R.id.rl_wardrobe);
        findViewById(R.id.tv_wardrobe_num).setOnClickListener(this);
        ivFollow = findViewById(R.id.iv_follow);
        ivFollow.setOnClickListener(this);
        ivFollowTop = findViewById(R.id.iv_follow_top);
        ivFollowTop.setOnClickListener(this);
        rlTop = findViewById(R.id.rl_top);
        // UNSPECIFIED specs with size 0 let rlTop report its natural height before layout. That
        // height is needed right away for viewTop and toolbar.
        int ww = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rlTop.measure(ww, hh); //测量顶部栏高度
        viewTop = findViewById(R.id.view_top);
        // Example: rlTop measures 150 px and 32dp is 96 px at density 3, so viewTop gets 246 px.
        viewTop.getLayoutParams().height = rlTop.getMeasuredHeight() + DensityUtil.dpToPx(this, 32);
        clHead = findViewById(R.id.cl_head);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        llTitle.setOnClickListener(this);
        appBarLayout = findViewById(R.id.barLayout);
        rlImage = findViewById(R.id.rl_image);
        // The image area keeps a 3:4 width-to-height ratio, so a 1080 px wide screen gives
        // 1080*4/3 = 1440 px.
        rlImage.getLayoutParams().height = JxlyApplication.screenWidth * 4 / 3;
        toolbar = findViewById(R.id.toolbar);
        // The toolbar takes the image height minus the top strip, so in the example it is 1440 -
        // 150 - 96 = 1194 px. The offset listener divides by this height to get how far the header
        // has collapsed.
        toolbar.getLayoutParams().height = JxlyApplication.screenWidth * 4 / 3 - rlTop.getMeasuredHeight() - DensityUtil.dpToPx(this, 32);
        adGallery = findViewById(R.id.adGallery); // 轮播图
        ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);
        tvName = findViewById(R.id.tv_name);
        civHead = findViewById(R.id.civ_head);
        tvDressNum = findViewById(R.id.tv_wardrobe_num);
        tvFocusNum = findViewById(R.id.tv_focus);//关注的数量
        tvFansNum = findViewById(R.id.tv_fans);
        tvLikeNum = findViewById(R.id.tv_like);
        findViewById(R.id.ll_dynamic).setOnClickListener(this); // 他人动态
        findViewById(R.id.ll_like).setOnClickListener(this); //猜你喜欢
        ivDynamicLeft = findViewById(R.id.iv_00);
        ivDynamicSelect1 = findViewById(R.id.iv_01);
        ivDynamicRight = findViewById(R.id.iv_10);
        ivDynamicSelect2 = findViewById(R.id.iv_11);
        ivLikeLeft = findViewById(R.id.iv_20);
        ivLikeSelect1 = findViewById(R.id.iv_21);
        ivLikeRight = findViewById(R.id.iv_30);
        ivLikeSelect2 = findViewById(R.id.iv_31);
        tvDynamic = findViewById(R.id.tv_dynamic);
        tvLikeTab = findViewById(R.id.tv_like2);
        viewPager = findViewById(R.id.viewPager);//滑动切换界面

        //展开标题栏
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llTitle, "translationY", 0, DensityUtil.dpToPx(this, 85));
        // A duration of 0 applies the end value at once, so the title row starts 85dp lower,
        // matching the offset listener's value when the bar is fully expanded.
        objectAnimator.setDuration(0);
        objectAnimator.start();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha goes to (H - |offset|) / H. With H = 1194, offset 0 gives 1, 597 gives 0.5
                // and 1194 gives 0. The float cast keeps partial offsets from dividing down to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(clHead, "alpha", 1, (toolbar.getLayoutParams().height - Math.abs(verticalOffset)) / (float) toolbar.getLayoutParams().height);
                animator.setDuration(0);
                // The end value is 85dp - 85dp*|offset|/H in integer math. With 85dp = 255 px,
                // offset 597 and H 1194, 255*597/1194 truncates to 127, giving 128 px. Full
                // collapse gives 0. Only the end value matters because the duration is zero.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llTitle, "translationY", -DensityUtil.dpToPx(HomePageActivity.this, 85),
                        (DensityUtil.dpToPx(HomePageActivity.this, 85) - DensityUtil.dpToPx(HomePageActivity.this, 85) * Math.abs(verticalOffset) / toolbar.getLayoutParams().height));
                objectAnimator.setDuration(0);
                // Both zero-duration animators run together on every offset change, so header fade
                // and title slide stay in step with the scroll.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, objectAnimator);
                set.start();
                // Only the exact fully collapsed offset shows the compact bar. The top follow
                // button appears there only when ivSetting is GONE, which the load sets for
                // another user's page.
                if (Math.abs(verticalOffset) == toolbar.getLayoutParams().height) {
                    viewTop.setAlpha(1f);
                    llTop.setVisibility(View.VISIBLE);
                    ivFollowTop.setVisibility(ivSetting.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                } else {
                    viewTop.setAlpha(0f);
                    llTop.setVisibility(View.GONE);
                    ivFollowTop.setVisibility(View.GONE);
                }
            }
        });
    }


    protected void initDialog() {
        // The profile request starts only after the token succeeds. If the token fails, a toast is
        // shown and the activity closes.
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                userApi.getUserHome(userId, new StringCallback() { // 用户主页
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors go to the shared handler and leave the loading view in
                        // status 2.
                        NetErrorHandler.handle(HomePageActivity.this, e);
                        loadingView.setLoadingStatus(2);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UserHomeResponse userHomeResponse = new JsonParser().fromJson(response, UserHomeResponse.class);//解析用户主页数据
                        // Views are filled only when the code is "0". Any other code shows the
                        // server message as a toast and sets status 2.
                        if (userHomeResponse.getCode().equals("0")) { // 显示的数据
                            UserHomeResponse.UserHomeData.UserInfo userInfo = userHomeResponse.getData().getUserInfo();//用户信息
                            String[] strUrl;// 图片资源
                            // An empty image list becomes a one-element array, so the gallery
                            // always gets at least one entry.
                            if (userInfo.getImageList().size() > 0) { // 轮播图
                                strUrl = new String[userInfo.getImageList().size()];
                                for (int i = 0; i < userInfo.getImageList().size(); i++) {
                                    strUrl[i] = userInfo.getImageList().get(i);
                                }
                            } else {
                                strUrl = new String[]{""};
                            }
                            adGallery.init(HomePageActivity.this, strUrl, null, 2500, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal, 0, 0, 0);
                            ImageLoader.with(HomePageActivity.this).load(userInfo.getAvatar()).into(civHead);
                            // Stored for the avatar click check and for the arguments given to
                            // each pager fragment.
                            isSelf = userHomeResponse.getData().getIsSelf();
                            if (isSelf.equals("0")) {  //是否是自己的主页
                                ivSetting.setVisibility(View.GONE);
                                rlWardrobe.setVisibility(View.INVISIBLE);

                                ivFollow.setVisibility(View.VISIBLE);//显示关注
                                // Any value other than "0" counts as followed. Both follow buttons
                                // get the same state so they can be toggled together later.
                                ivFollow.setSelected(!userHomeResponse.getData().getIsFocus().equals("0"));
                                ivFollowTop.setSelected(!userHomeResponse.getData().getIsFocus().equals("0"));//顶部关注状态
                            } else {
                                // ivFollowTop is not changed here. On this branch the offset
                                // listener keeps it GONE because ivSetting is visible.
                                ivSetting.setVisibility(View.VISIBLE);
                                rlWardrobe.setVisibility(View.VISIBLE);
                                ivFollow.setVisibility(View.GONE);
                            }
                            tvName.setText(userInfo.getName());
                            ImageLoader.with(HomePageActivity.this).load(userInfo.getAvatar()).into(civTop);// 顶部头像
                            tvTop.setText(userInfo.getName());
                            tvDressNum.setText("衣橱" + userInfo.getDressNum());
                            tvFocusNum.setText(userInfo.getFocusNum());//关注
                            tvFansNum.setText(userInfo.getFansNum());
                            tvLikeNum.setText(userInfo.getLikeNum());
                            // Clearing first means a retry or a new intent still gives exactly two
                            // fragments. The new adapter replaces any earlier one.
                            fragments.clear();
                            fragments.add(new CommentListFragment());
                            fragments.add(new CommentListFragment());
                            viewPager.setAdapter(new HomePagePagerAdapter(getSupportFragmentManager()));
                            viewPager.setOffscreenPageLimit(1);
                            viewPager.setCurrentItem(0);
                            // The loading view hides 500 ms later through a Handler on the looper
                            // of the thread running this callback.
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    loadingView.hide();
                                    return false;
                                }
                            }).sendMessageDelayed(new Message(), 500);
                        } else {
                            ToastUtil.showToast(HomePageActivity.this, userHomeResponse.getMsg());
                            loadingView.setLoadingStatus(2);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(HomePageActivity.this, "获取个人token失败");
                finish();
            }
        });
        // This runs as soon as the token request is made, not when data arrives. It resets the tab
        // styling to the first tab on every load.
        switchTab(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_setting:
                Setting2Activity.launch(this);
                break;

            case R.id.ll_dynamic:
                switchTab(true);
                break;

            case R.id.ll_like:
                switchTab(false);
                break;

            case R.id.iv_follow:
            case R.id.iv_follow_top:
                showDialog();
                // The action is "2" when ivFollow is selected and "1" otherwise. The state is read
                // from ivFollow even when the top button was tapped, since the two stay in sync.
                userApi.focusUser(userId, ivFollow.isSelected() ? "2" : "1", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        NetErrorHandler.handle(HomePageActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response); //json解析
                            // The server message is shown whatever the code. The buttons change
                            // only for code "0".
                            ToastUtil.showToast(HomePageActivity.this, jsonObject.optString("msg")); //toast显示
                            if (jsonObject.optString("code").equals("0")) {
                                // Each button flips its own state. They stay equal because the
                                // load set them to the same value.
                                ivFollow.setSelected(!ivFollow.isSelected());
                                ivFollowTop.setSelected(!ivFollowTop.isSelected());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case R.id.civ_top:
            case R.id.civ_bg:
                //如果是自己就跳转到个人资料编辑界面
                if (isSelf.equals("1")) {
                    // Request code 1 is the one onActivityResult checks before applying the edited
                    // name and avatar.
                    startActivityForResult(new Intent(this, UserDataActivity.class), 1);
                }
                break;

            case R.id.tv_wardrobe_num:
                WardrobeActivity.start(this);
                break;
        }

    }

    //个人资料编辑返回后更新名字和头像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned field is applied only when non-empty, so a field left out keeps what is
        // shown.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (!TextUtils.isEmpty(data.getStringExtra("Name"))) {//名字
                tvName.setText(data.getStringExtra("Name"));
                tvTop.setText(data.getStringExtra("Name"));// 顶部名字
            }

            if (!TextUtils.isEmpty(data.getStringExtra("avatarUrl"))) { //获取头像
                ImageLoader.with(this).load(data.getStringExtra("avatarUrl")).into(civTop);
                // The new avatar goes to both the top-bar avatar and the header avatar.
                ImageLoader.with(this).load(data.getStringExtra("avatarUrl")).into(civHead);
            }
        }
    }

    /**
     * All eight tab images and both labels are first reset to the unselected look, then one group
     * is highlighted. The dynamic tab maps to page 0 and the like tab to page 1.
     */
    private void switchTab(boolean isDynamic) {
        ivDynamicLeft.setBackgroundResource(R.mipmap.ic_nleft);
        ivDynamicSelect1.setBackgroundResource(R.mipmap.ic_nselect2);
        ivDynamicSelect2.setBackgroundResource(R.mipmap.ic_nselect2);
        ivDynamicRight.setBackgroundResource(R.mipmap.ic_nright);
        tvDynamic.setTextColor(getResources().getColor(R.color.color_000000));
        tvLikeTab.setTextColor(getResources().getColor(R.color.color_000000));
        ivLikeLeft.setBackgroundResource(R.mipmap.ic_nleft);
        ivLikeSelect1.setBackgroundResource(R.mipmap.ic_nselect2);
        ivLikeSelect2.setBackgroundResource(R.mipmap.ic_nselect2);
        ivLikeRight.setBackgroundResource(R.mipmap.ic_nright);
        if (isDynamic) {
            tvDynamic.setTextColor(getResources().getColor(R.color.color_f6afc8));
            ivDynamicLeft.setBackgroundResource(R.mipmap.ic_left);
            ivDynamicSelect1.setBackgroundResource(R.mipmap.ic_select2);
            ivDynamicSelect2.setBackgroundResource(R.mipmap.ic_select2);
            ivDynamicRight.setBackgroundResource(R.mipmap.ic_right);
            viewPager.setCurrentItem(0);
        } else {
            tvLikeTab.setTextColor(getResources().getColor(R.color.color_f6afc8));
            ivLikeLeft.setBackgroundResource(R.mipmap.ic_left);
            ivLikeSelect1.setBackgroundResource(R.mipmap.ic_select2);
            ivLikeSelect2.setBackgroundResource(R.mipmap.ic_select2);
            ivLikeRight.setBackgroundResource(R.mipmap.ic_right);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Reads the outer fragments list, userId and isSelf when getItem is called, so it uses the
     * latest loaded values.
     */
    class HomePagePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of making a new one. Position 0 gets type "1"
            // and position 1 gets type "2", with the current fuid and isSelf added.
            CommentListFragment fragment = (CommentListFragment) fragments.get(position);
            Bundle args = new Bundle(); //传入参数
            args.putString("type", String.valueOf(position + 1));
            args.putString("fuid", userId);
            args.putString("isSelf", isSelf); //是否为自己主页
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two after a successful load, and zero before the first one.
            return fragments.size();
        }
    }
}
