/*
 * A screen for inviting friends. On creation it inflates the layout, wires its views, and asks the
 * server for the user's invite info. The reply fills in the invite code, three reward steps and a
 * looping cover carousel. Tapping a claimable reward step, or submitting a code in the exchange
 * dialog, sends a request whose reply goes through handleExchangeResponse and shows either a
 * message toast or an award dialog. The invite button opens a share dialog that turns the fetched
 * share title, description and URL into a web link sent through the Umeng share SDK, and records
 * analytics for the click and the result. A Timer posts to a main-thread Handler every five
 * seconds to advance the carousel, and touching the pager pauses it.
 */
package com.brirono.app.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.Analytics;
import com.brirono.app.AwardDialogBuilder;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.ExchangeDialog;
import com.brirono.app.HttpRequest;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.LogUtil;
import com.brirono.app.NavBarStyler;
import com.brirono.app.ShareDialog;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.app.ui2.entity.InviteCodeExchange;
import com.brirono.app.ui2.entity.InviteInfo;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InviteActivity extends BaseActivity {
    public static void start(Activity activity) {
        startWithSource(activity, "");
    }

    /**
     * Opens the screen for a result with request code 40863, passing the caller's source in the
     * "from" extra.
     */
    public static void startWithSource(Activity activity, String source) {
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra("from", source);
        activity.startActivityForResult(intent, 40863);
    }
    /**
     * Holds the most recently created screen; onDestroy sets it back to null.
     */
    public static InviteActivity instance = null;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);
        rootView = getLayoutInflater().inflate(R.layout.activity_invite, null);
        setContentView(rootView);
        // initScreenSize must run before initDialog, because the info reply uses rewardProgress,
        // inviteCodeText, pagerAdapter and viewPager, which are only created there.
        initScreenSize();
        initDialog();
    }

    private ViewPager viewPager;//封面图
    private CoverPagerAdapter pagerAdapter;
    private ExchangeDialog exchangeDialog;
    /**
     * Sends the code typed into the exchange dialog; the reply is handled by ExchangeCodeCallback,
     * which shares handleExchangeResponse with reward claims.
     */
    private ExchangeDialog.ExchangeDialogListener exchangeListener = new ExchangeDialog.ExchangeDialogListener() {
        @Override
        public void onExchange(String code) {
            inviteApi.acceptInvite(code, new ExchangeCodeCallback());
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.btn_back) {
                finish();
            } else if (viewId == R.id.btn_invite) {
                shareDialog.setOnShareItemListener(shareListener);
                shareDialog.show();
            } else if (viewId == R.id.tv_copy){
                ClipboardManager cmb = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code view currently shows, so before the info reply arrives
                // it copies the layout's initial text.
                ClipData clipData = ClipData.newPlainText("code", inviteCodeText.getText().toString());
                cmb.setPrimaryClip(clipData);
                Toast.makeText(view.getContext(), "已复制，快粘贴分享哦~", Toast.LENGTH_SHORT).show();
            } else if (viewId == R.id.tv_exchange) {
                // A new dialog is built on every tap and kept in the field, so that a reply
                // carrying prizes can dismiss the most recent one.
                exchangeDialog = new ExchangeDialog(InviteActivity.this);
                exchangeDialog.setExchangeListener(exchangeListener);
                exchangeDialog.show();
            }
        }
    };
    private View.OnClickListener claimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //领取奖励
            String inviteId = (String)view.getTag();
            inviteApi.claimInviteReward(inviteId, new ClaimRewardCallback());
        }
    };

    /**
     * Guards against a reply that arrives after the screen was destroyed. Each prize thumb becomes
     * one award item, so a null prize list yields a dialog with no items.
     */
    private void showAwardDialog(List<InviteCodeExchange.DataBean.PrizeListBean> prizeList) {
        if (isDestroyed) {
            return;
        }

        List<AwardDialog.AwardDialogItem> items = new ArrayList<>();
        if (prizeList != null) {
            for(InviteCodeExchange.DataBean.PrizeListBean v: prizeList) {
                items.add(new AwardDialogBuilder.AwardItem(v.getThumb()));
            }
        }
        AwardDialogBuilder dlg = new AwardDialogBuilder(this);
        dlg.setItems(items);
        dlg.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whichever dialog the field points to at click time, which is the one
                // being shown unless another award dialog replaced it.
                if (awardDialog != null) {
                    awardDialog.dismiss();
                }
            }
        });
        awardDialog = dlg;
        awardDialog.show();
    }

    private TextView inviteCodeText;
    private ShareDialog shareDialog;
    private RewardProgress rewardProgress;
    private ChallengeApi inviteApi;
    private AwardDialogBuilder awardDialog;
    /**
     * Stays null until an info reply parses; the share listener does nothing while it is null.
     */
    private InviteInfo.DataBean inviteData = null;
    /**
     * Non-null only while auto-scroll runs; startAutoScroll checks it so that a second timer is
     * never started.
     */
    private Timer autoScrollTimer;
    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Moves one page forward with animation; since a looping adapter reports
            // Integer.MAX_VALUE pages, the position keeps growing rather than wrapping.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            // Once the activity is finishing, the timer is cancelled so no further ticks arrive.
            if (((Activity)getContext()).isFinishing()) {
                stopAutoScroll();
            }
        }
    };

    protected void initScreenSize() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        Button btnInvite = (Button) findView(R.id.btn_invite, clickListener);
        inviteCodeText = (TextView) findView(R.id.tv_code);
        TextView tvCopy = (TextView) findView(R.id.tv_copy, clickListener);
        // ORs in the underline flag so the paint's existing flags are kept.
        tvCopy.getPaint().setFlags(tvCopy.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView tvExchange = (TextView) findView(R.id.tv_exchange, clickListener);
        tvExchange.getPaint().setFlags(tvExchange.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new CoverPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any event other than up or cancel stops the timer, so an automatic page change
                // never interrupts a drag. Releasing restarts it, and the first tick comes five
                // seconds later. Returning false lets the pager still handle the swipe.
                if (android.view.MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                    startAutoScroll();// 开始滚动
                } else {
                    stopAutoScroll();
                }
                return false;
            }
        });

        rewardProgress = new RewardProgress();
        rewardProgress.init();
        shareDialog = new ShareDialog(this);
        shareDialog.setTitle("邀请好友可获得套装哦");
    }

    /**
     * Binds the three fixed reward steps and splits the progress line into two weighted segments.
     */
    class RewardProgress {
        View leftLine;
        View rightLine;
        List<RewardStep> steps;
        void init() {
            leftLine = findView(R.id.line_left);
            rightLine = findView(R.id.line_right);
            steps = new ArrayList<>();
            steps.add(new RewardStep(R.id.btn_get_1, R.id.tv_text_1));
            steps.add(new RewardStep(R.id.btn_get_2, R.id.tv_text_2));
            steps.add(new RewardStep(R.id.btn_get_3, R.id.tv_text_3));
        }

        /**
         * Sets the weight ratio of the two line segments from the number of finished steps. For
         * example, 1 gives left:right = 1:2 and 3 gives 1:0, so the left segment takes the whole
         * row. Any other count leaves the weights as they were.
         */
        private void updateProgress(int finishCount) {
            LinearLayout.LayoutParams left = (LinearLayout.LayoutParams)leftLine.getLayoutParams();
            LinearLayout.LayoutParams right = (LinearLayout.LayoutParams)rightLine.getLayoutParams();
            if (finishCount == 0) {
                left.weight = 0;
                right.weight = 1;
            } else if (finishCount == 1) {
                left.weight = 1;
                right.weight = 2;
            } else  if (finishCount == 2) {
                left.weight = 2;
                right.weight = 1;
            } else  if (finishCount == 3) {
                left.weight = 1;
                right.weight = 0;
            }
            // Reassigning the params makes the changed weights get laid out.
            leftLine.setLayoutParams(left);
            rightLine.setLayoutParams(right);
        }

        /**
         * A null or empty list leaves every step and the line untouched. Rewards beyond the third
         * are ignored, and if fewer than three arrive the remaining steps keep their previous
         * state. A null entry is skipped and not counted.
         */
        void bindRewards(List<InviteInfo.DataBean.InviteRewardItem> rewards) {
            if (rewards == null || rewards.size() == 0) {
                return;
            }
            int size = rewards.size();
            if (size > steps.size()) {
                size = steps.size();
            }
            int finishCount = 0;
            for (int i= 0; i < size; i++) {
                InviteInfo.DataBean.InviteRewardItem reward = rewards.get(i);
                RewardStep step = steps.get(i);
                if (reward != null) {
                    // Status 1 is claimable and 2 is claimed; both count as finished, and any
                    // other status is shown as not done. For example, statuses [2, 1, 0] give
                    // finishCount 2 and weights 2:1.
                    if (reward.getStatus() == 1) {
                        step.button.setSelected(true);
                        step.button.setEnabled(true);
                        step.button.setText("领取奖励");
                        finishCount++;
                    } else if (reward.getStatus() == 2) {
                        step.button.setSelected(true);// 领取完成
                        step.button.setEnabled(false);
                        step.button.setText("已领取");
                        finishCount++;
                    } else {
                        step.button.setSelected(false);// 未完成
                        step.button.setEnabled(false);
                        step.button.setText("未完成");
                    }
                    step.button.setTag(reward.getInviteId());
                    step.text.setText("邀请" + reward.getNum() + "人");
                }
            }

            updateProgress(finishCount);
        }
    }

    /**
     * Every step button shares claimClickListener; bindRewards disables the buttons it does not
     * mark claimable, so only those produce a claim request.
     */
    class RewardStep {
        Button button;
        TextView text;
        RewardStep(int btnId, int textId) {
            button = (Button)findViewById(btnId);
            text = (TextView)findViewById(textId);
            button.setOnClickListener(claimClickListener);
        }
    }

    /**
     * Creates inviteApi, which the claim and exchange actions later rely on, then requests the
     * invite info.
     */
    protected void initDialog() {
        showDialog(true);
        inviteApi = new ChallengeApi(this);
        inviteApi.getUserInviteInfo(new InviteInfoCallback());
    }

    public class CoverItem {
        public String url;

        public CoverItem(String thumb) {
            this.url = thumb;
        }
    }

    /**
     * A looping adapter: positions beyond the item count are mapped back to an item by modulo.
     */
    public class CoverPagerAdapter extends PagerAdapter {
        private List<InviteActivity.CoverItem> items = new ArrayList<>();

        public void addItem(InviteActivity.CoverItem item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            // With two or more covers it reports Integer.MAX_VALUE pages so the pager can keep
            // scrolling forward. With zero or one it reports the real count, so nothing loops and
            // startAutoScroll does not start.
            if (items.size() > 1) {
                return Integer.MAX_VALUE;
            }
            return items.size();
        }

        public void clearItems() {
            items.clear();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View newView = inflater.inflate(R.layout.gf_invite_paper_item, container, false);
            container.addView(newView);
            // For example, with 3 covers position 3000 maps to 3000 % 3 = 0, the first cover.
            bindItem(items.get(position % items.size()), newView);

            return newView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which isViewFromObject matches
            // by identity.
            container.removeView((View)object);
        }

        private void bindItem(CoverItem item, View view) {
            ImageView ig = (ImageView) view.findViewById(R.id.img);
            ImageLoader.with(view.getContext()).load(item.url).fitCenter().into(ig);
        }
    }

    /**
     * Cancels the timer and clears the field so a later startAutoScroll can create a new one; with
     * no timer it does nothing.
     */
    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    public void startAutoScroll() {
        // Starts only when no timer exists and the adapter is looping. The first tick comes after
        // 5000 ms, then one every 5000 ms, and each tick hands off to autoScrollHandler.
        if (autoScrollTimer == null && pagerAdapter.getCount() > 1) {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    autoScrollHandler.sendMessage(autoScrollHandler.obtainMessage(1));
                }
            }, 5000, 5000);
        }
    }

    /**
     * Shows the loading indicator before the request and hides it on error or response; a
     * successful reply is parsed by handleExchangeResponse.
     */
    private class ClaimRewardCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            showDialog();
            LogUtil.logDebug("onBefore:loading...");
        }
        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.logDebug("onError:" + e.getMessage());
            dismissDialog();
        }
        @Override
        public void onResponse(String response, int id) {
            dismissDialog();
            handleExchangeResponse(response);
        }
    }

    /**
     * Behaves the same as ClaimRewardCallback, but is used for invite-code exchanges.
     */
    private class ExchangeCodeCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            showDialog();
            LogUtil.logDebug("onBefore:loading...");
        }
        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.logDebug("onError:" + e.getMessage());
            dismissDialog();
        }
        @Override
        public void onResponse(String response, int id) {
            dismissDialog();
            handleExchangeResponse(response);
        }
    }

    /**
     * Shared by the claim and the invite-code responses. Code 1 only shows the server message.
     * Otherwise a non-empty prize list closes the code dialog and shows the awards. Any parse
     * failure, including a null result from fromJson, is ignored.
     */
    private void handleExchangeResponse(String response) {
        if (response == null) {
            return;
        }
        try {
            JsonParser gson = new JsonParser();
            InviteCodeExchange resp = gson.fromJson(response, InviteCodeExchange.class);
            if (resp.getCode() == 1) {
                Toast.makeText(InviteActivity.this, "" + resp.getMsg(), Toast.LENGTH_SHORT).show();
            } else if (resp.getData() != null && resp.getData().getPrizeList() != null && resp.getData().getPrizeList().size() != 0) {
                if (exchangeDialog != null) {
                    exchangeDialog.dismiss();
                }
                showAwardDialog(resp.getData().getPrizeList());
            } else {
                Toast.makeText(InviteActivity.this, "" + resp.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }
    /**
     * No loading indicator is shown here, because initDialog already showed one before this
     * request; both onError and onResponse dismiss it.
     */
    private class InviteInfoCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            LogUtil.logDebug("onBefore:loading...");
        }

        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.logDebug("onError:" + e.getMessage());
            dismissDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            dismissDialog();
            if (response == null) {
                return;
            }

            try {
                JsonParser gson = new JsonParser();
                InviteInfo res = gson.fromJson(response, InviteInfo.class);
                InviteInfo.DataBean data = res.getData();
                // Assigned even when null, so a reply without data leaves sharing disabled.
                inviteData = data;
                if (data != null) {
                    rewardProgress.bindRewards(data.getUserInviteRewardList());
                    inviteCodeText.setText("" + data.getInviteCode());
                }

                // The covers are replaced as a whole; a null cover list keeps the previous covers
                // and does not start scrolling.
                if (data != null && data.getCoverList() != null) {
                    pagerAdapter.clearItems();
                    for (String url : data.getCoverList()) {
                        pagerAdapter.addItem(new CoverItem(url));
                    }
                    pagerAdapter.notifyDataSetChanged();
                    // Starting far from zero lets the user swipe backward as well. With 2 to 6
                    // covers, 3000 is a multiple of the count, so the first cover shows; with 7
                    // covers it maps to 3000 % 7 = 4, the fifth. With a single cover the pager
                    // clamps the position to its only page.
                    viewPager.setCurrentItem(3000);
                    startAutoScroll();// 开始滚动
                }
            } catch(Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Share indexes 1 to 5 map to the five share targets; any other index does nothing.
     */
    private ShareDialog.OnShareItemListener shareListener = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(int index) {
            if (inviteData == null) {
                return;
            }

            String praiseShareTitle = inviteData.getShareTitle();
            String praiseShareDesc = inviteData.getShareDesc();
            String shareUrl = inviteData.getShareUrl();
            switch (index) {
                case 1:
                    shareWeb(SHARE_MEDIA.QQ, praiseShareTitle, praiseShareDesc, shareUrl);
                    break;
                case 2:
                    shareWeb(SHARE_MEDIA.QZONE, praiseShareTitle, praiseShareDesc, shareUrl);
                    break;
                case 3:
                    shareWeb(SHARE_MEDIA.WEIXIN, praiseShareTitle, praiseShareDesc, shareUrl);
                    break;
                case 4:
                    shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, praiseShareTitle, praiseShareDesc, shareUrl);
                    break;
                case 5:
                    shareWeb(SHARE_MEDIA.SINA, praiseShareTitle, praiseShareDesc, shareUrl);
                    break;
            }
        }
    };

    /**
     * Builds a web link with the server's title and description and the app's share icon as the
     * thumbnail, and sends the description as text too. The click is tracked right after share()
     * is called, before any result arrives.
     */
    private void shareWeb(SHARE_MEDIA target, String title, String desc, String url) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(this, R.mipmap.share_icon));
        new ShareAction(this)
            .setPlatform(target)
            .withMedia(web)
            .withText(desc)
            .setCallback(umShareListener).share();
        Analytics.trackEvent(this, "invite_share_click", target.toString());
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Logs only in debug builds.
            if (CommConfig.DEBUG) {
                Log.d("plat", "platform" + platformName(platform));
            }
            try {
                Toast.makeText(InviteActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                Analytics.trackEvent(InviteActivity.this, "invite_share_result", "succ:" + platformName(platform));
            } catch(Exception ec) {
                ec.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                // The toast text is the platform's display name followed by the localized failure
                // suffix; any exception while showing it or tracking it is swallowed inside the
                // SDK callback.
                Toast.makeText(InviteActivity.this, platformName(platform) + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
                Analytics.trackEvent(InviteActivity.this, "invite_share_result", "error:" + platformName(platform));
            } catch(Exception ec) {

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                // Tracked before the toast, so the cancel event is recorded even if showing the
                // toast throws.
                Analytics.trackEvent(InviteActivity.this, "invite_share_result", "cancel:" + platformName(platform));
                Toast.makeText(InviteActivity.this, platformName(platform) + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch(Exception ec) {
            }
        }
    };

    /**
     * Maps the five share targets to display names and falls back to the enum's toString for any
     * other; a null platform reaches toString and throws NullPointerException.
     */
    public static String platformName(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ) {
            return "QQ";
        } else if (platform == SHARE_MEDIA.QZONE) {
            return "QQ空间";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            return "微信好友";
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return "微信朋友圈";
        } else if (platform == SHARE_MEDIA.SINA) {
            return "新浪微博";
        }
        return platform.toString();
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its thread from posting further ticks to the handler after
        // the screen is gone.
        super.onDestroy();
        stopAutoScroll();

        instance = null;
    }
}
