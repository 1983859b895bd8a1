/*
 * Runs a lottery screen with four parts: a looping, auto-scrolling pager of cover cards, two draw
 * buttons with count badges, a prize-pool link and a payment dialog for buying draws. A
 * lottery-info request fills lotteryData, the pager and the badges. The draw buttons read the
 * stored draw count and either post draws or open payment for the matching product. A five-draw
 * batch runs as a chain of single requests counted down in drawCount, and each draw response or
 * successful payment triggers a fresh info request. onCreate must run initScreenSize before
 * initDialog, because initDialog starts the first request and its callback writes to the pager and
 * badges.
 */
package com.brirono.app.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.Analytics;
import com.brirono.app.AwardDialogBuilder;
import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.EventStatHelper;
import com.brirono.app.HttpRequest;
import com.brirono.app.ImageLoader;
import com.brirono.app.JxlyApplication;
import com.brirono.app.JsonParser;
import com.brirono.app.LogUtil;
import com.brirono.app.LotteryNotGetDialog;
import com.brirono.app.LotteryPoolDialog;
import com.brirono.app.NavBarStyler;
import com.brirono.app.PayDialog;
import com.brirono.app.StringCallback;
import com.brirono.app.RuleDialog;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.entity.LotteryPostInfo;
import com.brirono.app.entity.LotteryPostResult;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.app.ui2.entity.LotteryInfo;
import com.brirono.app.ui2.entity.LotteryPoolInfo;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Lottery2Activity extends BaseActivity {
    private View rootView;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
     * screen is alive.
     */
    public static Lottery2Activity instance;

    /**
     * Launches with an empty origin tag.
     */
    public static void launch(Activity activity) {
        launchFrom(activity, "");
    }

    /**
     * The origin string is passed as the "from" extra, and the activity is started for a result so
     * the caller's onActivityResult sees it close.
     */
    public static void launchFrom(Activity activity, String from) {
        Intent intent = new Intent(activity, Lottery2Activity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 40863);
    }

    /**
     * Wires the views, sizes the card pager and builds the tappable rule icon; it reads no network
     * data and leaves both badges hidden.
     */
    protected void initScreenSize() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_pool).setOnClickListener(clickListener);
        findViewById(R.id.btn_get_one).setOnClickListener(clickListener);
        findViewById(R.id.btn_get_more).setOnClickListener(clickListener);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        cardAdapter = new CardPagerAdapter();

        viewPager.setAdapter(cardAdapter);
        // Keeping two pages on each side alive, with clipping off, lets the scaled neighbour cards
        // draw past their own bounds.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(20);
        viewPager.setClipChildren(false);

        viewPager.setPageTransformer(true, new CardPageTransformer());
        // Side padding centres a 274dp card and lets neighbours peek in, e.g. 1080px screen at
        // density 3: w=822, margin=(1080-822)/2=129px each side.
        int w = DensityUtil.dpToPx(this, 274.0F);
        int margin = (getScreenWidth() - w) / 2;
        int tb_margin = DensityUtil.dpToPx(this, 65.0F) / 2;

        viewPager.setPadding(margin, tb_margin, margin, tb_margin);
        // Any touch other than up or cancel stops the auto-scroll timer, and lifting the finger
        // restarts it. Returning false leaves the swipe itself to the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    startAutoScroll();
                } else {
                    stopAutoScroll();
                }
                return false;
            }
        });

        poolText = (TextView) findViewById(R.id.tv_pool);
        poolText.getPaint().setFlags(poolText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // This listener replaces clickListener set on the same view above, so tapping the pool
        // text requests pool data rather than going through the switch.
        poolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lotteryApi.getLotteryPool(new PoolInfoCallback());
            }
        });

        getOneButton = (Button) findView(R.id.btn_get_one, clickListener);
        Button getMoreButton = (Button) findView(R.id.btn_get_more, clickListener);

        getOneBadge = (TextView) findView(R.id.tv_get_one_badge);
        getMoreBadge = (TextView) findView(R.id.tv_get_more_badge);

        TextView tvDesc = (TextView) findView(R.id.tv_bottom_desc);

        // Two spaces are appended so the last character can be covered by the info icon while the
        // text stays separated from it.
        String text = tvDesc.getText().toString() + "  ";
        ImageSpan imgSpan = new ImageSpan(this, R.mipmap.lottery_ic_info);
        SpannableString spanString = new SpannableString(text);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new RuleDialog(getContext()).show();
            }
        };
        // The image and click spans cover the same final character, so tapping the icon opens the
        // rule dialog.
        spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvDesc.setText(spanString);
        // ClickableSpan only receives taps with LinkMovementMethod, and highlight colour 0 removes
        // the tap highlight.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvDesc.setHighlightColor(0);

        // Badges start hidden until lottery info arrives.
        resetBadges();
    }

    /**
     * Creates the API client and payment dialog, then starts the first info request with a loading
     * dialog; lotteryApi must exist before any click reaches it.
     */
    protected void initDialog() {
        lotteryApi = new ChallengeApi(this);
        payHelper = new PayDialog(this);
        payHelper.setCallback(payCallback);

        loadLotteryInfo();
    }

    private void loadLotteryInfo() {
        fetchLotteryInfo(true);
    }

    /**
     * isShowLoading only decides whether a loading dialog opens; the response always dismisses it.
     */
    private void fetchLotteryInfo(boolean isShowLoading) {
        lotteryApi.getLottery(new LotteryInfoCallback(isShowLoading));
    }

    /**
     * A draw needs network and cached lotteryData. Without data it only reloads, and the user taps
     * again once the info has arrived.
     */
    private void drawLottery(boolean isOne) {
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (lotteryData == null) {
            loadLotteryInfo();
            return;
        }

        LotteryInfo.DataBean.LotteryDetailBean detail = this.lotteryData.getLotteryDetail();
        LotteryInfo.DataBean.ProductListBean productInfo = findProduct(lotteryData, isOne);

        // Single draws need at least 1 stored draw and batches need at least 5; e.g. with 3 stored
        // draws the batch button falls through to buying the multi-draw product.
        if (isOne) {
            if (detail != null && detail.getLotteryNum() > 0) {
                drawCount = 1;
                postLottery();
            } else {
                buyProduct(productInfo);
            }
        } else  {
            if (detail != null && detail.getLotteryNum() >= 5) {
                drawCount = 5;
                postLottery();
            } else {
                buyProduct(productInfo);
            }
        }
    }

    /**
     * Returns the first product whose draw count fits the button: exactly 1 for single, more than
     * 1 for batch. Returns null on a missing or empty list or no match, and buyProduct then shows
     * an error toast.
     */
    private LotteryInfo.DataBean.ProductListBean findProduct(LotteryInfo.DataBean data, boolean isOne) {
        if (data == null || data.getProductList() == null || data.getProductList().size() == 0) {
            return null;
        }

        for (LotteryInfo.DataBean.ProductListBean item : data.getProductList()) {
            if (isOne && item.getLotteryNum() == 1) {
                return item;
            } else if (!isOne && item.getLotteryNum() > 1) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reports the buy event twice, then opens the payment dialog. Its result comes back through
     * payCallback.
     */
    private void buyProduct(LotteryInfo.DataBean.ProductListBean info) {
        if (info == null || info.getPrice() == null) {
            Toast.makeText(this, "噢，购买信息错误了", Toast.LENGTH_SHORT).show();
            return;
        }

        Analytics.trackEvent(this, "pro_info_buy", "从抽奖页面");
        EventStatHelper.reportWithProduct(this, "pro_info_buy", "从抽奖页面", info.getProductId());

        payHelper.setPayInfo(info.getName(), info.getProductId(), info.getPrice(), "抽奖页面");
        payHelper.show();
    }

    /**
     * Sends one draw request. A batch calls this again from handleLotteryResult until drawCount
     * reaches 0, so five draws are five sequential requests.
     */
    private void postLottery() {
        lotteryApi.getLotteryInfo(new StringCallback() {
            @Override
            public void onBefore(HttpRequest request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            // A network error ends any running batch, since handleLotteryResult is not reached and
            // no next request is scheduled.
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(Lottery2Activity.this, "抽奖失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();

                JsonParser gson = new JsonParser();
                LotteryPostResult data;
                try {
                    data = gson.fromJson(response, LotteryPostResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable draw response is reported like an empty one.
                    data = null;
                }

                // An empty or unparsable body, or a code of "1", shows a toast, refreshes info
                // silently and returns without touching drawCount, so the batch chain stops here.
                if (data == null) {
                    Toast.makeText(Lottery2Activity.this, "噢，抽奖失败了...", Toast.LENGTH_SHORT).show();
                    fetchLotteryInfo(false);
                    return;
                } else if ("1".equals(data.getCode())) {
                    Toast.makeText(Lottery2Activity.this, "" + data.getMsg(), Toast.LENGTH_LONG).show();
                    fetchLotteryInfo(false);
                    return;
                }

                LotteryPostInfo info = data.getData();
                // Without a returned detail, the cached count is decremented locally by one, never
                // below 0, so the next button press sees the spent draw. A returned detail instead
                // replaces the cached one and redraws the badges.
                if (info == null || info.getLotteryDetail() == null) {
                    if (lotteryData != null && lotteryData.getLotteryDetail() != null) {
                        LotteryInfo.DataBean.LotteryDetailBean detail = lotteryData.getLotteryDetail();
                        if (detail.getLotteryNum() > 0) {
                            detail.setLotteryNum(detail.getLotteryNum() - 1);
                        }
                    }
                } else {
                    updateBadges(info.getLotteryDetail().getTip(), info.getLotteryDetail().getLotteryNum());
                    if (lotteryData != null) {
                        LotteryInfo.DataBean.LotteryDetailBean detail = new LotteryInfo.DataBean.LotteryDetailBean();
                        lotteryData.setLotteryDetail(detail);
                        detail.setLotteryNum(info.getLotteryDetail().getLotteryNum());
                        detail.setTip(info.getLotteryDetail().getTip());
                    }
                }
                // The silent refresh runs before the result dialog so badges and cached counts
                // catch up with the server while the dialog is showing.
                fetchLotteryInfo(false);

                handleLotteryResult(info);
            }
        });
    }

    /**
     * Counts one draw as done and shows either the no-prize dialog or the award dialog. Either
     * path schedules the next postLottery while drawCount is still positive.
     */
    private void handleLotteryResult(LotteryPostInfo info) {
        drawCount -= 1;

        // Only an isSuccess value of exactly "1" counts as a win; a null info counts as no prize.
        if (info == null || !"1".equals(info.getIsSuccess())) {
            final LotteryNotGetDialog dlg = new LotteryNotGetDialog(this);
            dlg.show();

            // On no prize the next draw starts automatically after 1000ms, dismissing this dialog
            // first. The final draw's dialog is left for the user to close.
            if (drawCount > 0) {
                getOneButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                        postLottery();
                    }
                }, 1000);
            }
        } else {
            // One award item per prize thumbnail; a null prize list gives an empty dialog.
            List<AwardDialog.AwardDialogItem> awardList = new ArrayList<>();
            if (info.getPrizeList() != null) {
                for (LotteryPostInfo.Prize item : info.getPrizeList()) {
                    awardList.add(new AwardDialogBuilder.AwardItem(item.getThumb()));
                }
            }

            AwardDialogBuilder builder = new AwardDialogBuilder(this);
            builder.setItems(awardList);
            builder.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (awardDialog != null) {
                        awardDialog.dismiss();
                    }
                    // After a win the batch waits for the user to confirm, then continues 500ms
                    // later.
                    if (drawCount > 0) {
                        getOneButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postLottery();
                            }
                        }, 500);
                    }
                }
            });

            this.awardDialog = builder;
            awardDialog.show();

            // After a win it also requests new user tips with no callback and marks the account to
            // refresh its dress data.
            lotteryApi.getUserNewTip((ChallengeApi.NewTipCallback) null);
            AccountManager.getInstance(this).setNeedRefreshDress(true);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Hides both badges, since updateBadges with no tip and count 0 matches neither branch.
     */
    private void resetBadges() {
        updateBadges(null, 0);
    }

    /**
     * Shows at most one badge: counts below 5 go on the single-draw button, 5 or more on the batch
     * button. E.g. count 3 shows "3" on the single badge, and 7 shows "7" on the batch badge.
     */
    private void updateBadges(String tips, int lotteryNum) {
        getOneBadge.setVisibility(View.GONE);
        getMoreBadge.setVisibility(View.GONE);

        // A tip containing 免费 shows the badge with whatever text it already has instead of the
        // count.
        if (tips != null && tips.contains("免费")) {
            if (lotteryNum < 5) {
                getOneBadge.setVisibility(View.VISIBLE);
            } else {
                getMoreBadge.setVisibility(View.VISIBLE);
            }
        } else if (lotteryNum > 0) {
            if (lotteryNum < 5) {
                getOneBadge.setVisibility(View.VISIBLE);
                getOneBadge.setText("" + lotteryNum);
            } else {
                getMoreBadge.setVisibility(View.VISIBLE);
                getMoreBadge.setText("" + lotteryNum);
            }
        }
    }

    /**
     * Handles the pool request: a loading dialog opens before sending, and on success the pool
     * dialog shows single and multi lists.
     */
    private class PoolInfoCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            LogUtil.logDebug("onBefore:" + ("loading..."));
            showDialog();
        }

        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.logDebug("onError:" + (e.getMessage()));
            dismissDialog();
            Toast.makeText(Lottery2Activity.this, "获取奖池信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            dismissDialog();

            if (response == null) {
                Toast.makeText(Lottery2Activity.this, "获取奖池信息失败，无数据", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JsonParser gson = new JsonParser();
                LotteryPoolInfo info = gson.fromJson(response, LotteryPoolInfo.class);

                LotteryPoolInfo.DataBean data = info.getData();
                if (data != null) {
                    // One pool dialog is created lazily and reused, with its lists replaced on
                    // each request.
                    if (poolDialog == null)
                        poolDialog = new LotteryPoolDialog(Lottery2Activity.this);
                    poolDialog.setLists(data.getSingelList(), data.getMultiList());
                    poolDialog.show();
                } else {
                    Toast.makeText(Lottery2Activity.this, "获取奖池信息失败，无数据", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Handles lottery-info responses, storing the data block in lotteryData, filling the pager
     * once and redrawing the badges.
     */
    private class LotteryInfoCallback extends StringCallback {
        private boolean showLoading;

        private LotteryInfoCallback(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onBefore(HttpRequest request, int id) {
            LogUtil.logDebug("onBefore:" + ("loading..."));
            if (showLoading) {
                showDialog();
            }
        }

        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.logDebug("onError:" + (e.getMessage()));
            dismissDialog();
            Toast.makeText(Lottery2Activity.this, "获取抽奖信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // On failure the badges are hidden, while lotteryData keeps whatever was stored
            // before.
            resetBadges();
        }

        @Override
        public void onResponse(String response, int id) {
            dismissDialog();

            if (response == null) {
                Toast.makeText(Lottery2Activity.this, "获取抽奖信息失败，无数据", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JsonParser gson = new JsonParser();
                LotteryInfo info = gson.fromJson(response, LotteryInfo.class);

                LotteryInfo.DataBean data = info.getData();
                if (data != null) {
                    lotteryData = data;

                    // Covers are only appended while the pager is empty. The refreshes that follow
                    // each draw leave the pager unchanged instead of adding the covers again.
                    if (data.getCoverList() != null && cardAdapter.getCount() == 0) {
                        for (LotteryInfo.DataBean.CoverListBean item : data.getCoverList()) {
                            cardAdapter.addItem(new CoverItem(item));
                        }
                        cardAdapter.notifyDataSetChanged();
                        // The pager reports Integer.MAX_VALUE pages once there are two or more
                        // covers. Starting at 3000 leaves room to swipe left, and e.g. with 3
                        // covers 3000%3=0 shows the first cover.
                        viewPager.setCurrentItem(3000);
                        startAutoScroll();
                    }

                    LotteryInfo.DataBean.LotteryDetailBean detail = data.getLotteryDetail();
                    if (detail == null) {
                        resetBadges();
                    } else {
                        updateBadges(detail.getTip(), detail.getLotteryNum());
                    }
                } else {
                    Toast.makeText(Lottery2Activity.this, "获取抽奖信息失败，无数据", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Shared handler for the back and draw buttons; ids outside the switch are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_get_one:
                    drawLottery(true);
                    break;
                case R.id.btn_get_more:
                    drawLottery(false);
                    break;
            }
        }
    };

    /**
     * Draws still to run in the current batch: set to 1 or 5 before postLottery and decremented
     * once per result.
     */
    private int drawCount = 0;

    private Button getOneButton;

    private PayDialog payHelper;
    private Timer autoScrollTimer;

    /**
     * Only onPayResult acts. Any result closes the payment dialog, and a result code of 0 reloads
     * lottery info with a loading dialog after a 1000ms delay.
     */
    private PayDialog.PayCallback payCallback =
            new PayDialog.PayCallback() {
                @Override
                public void onAwardGranted() {
                }

                @Override
                public void onPayFailed() {
                }

                @Override
                public void onPayResult(int platform, int resultCode, String resultMessage, String paramsJson) {
                    if (payHelper != null && payHelper.isShowing()) {
                        payHelper.dismiss();
                    }

                    if (resultCode == 0) {
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                loadLotteryInfo();
                                return false;
                            }
                        }).sendMessageDelayed(new Message(), 1000);
                    }
                }

                @Override
                public void onPayFinished(boolean success) {
                }
            };

    private ChallengeApi lotteryApi;
    private ViewPager viewPager;
    private TextView poolText;
    private TextView getOneBadge, getMoreBadge;
    private CardPagerAdapter cardAdapter;
    private LotteryPoolDialog poolDialog;
    private AwardDialogBuilder awardDialog = null;

    private LotteryInfo.DataBean lotteryData = null;

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);

            // Once the activity is finishing, the next tick cancels the timer so no further page
            // changes are posted.
            if (((Activity) getContext()).isFinishing()) {
                stopAutoScroll();
            }
        }
    };

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
     * startAutoScroll builds a new one.
     */
    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * The null check stops a second timer from starting on repeated touches. Fewer than two covers
     * never auto-scroll, because the count is then 0 or 1. Ticks come every 5000ms after a first
     * 5000ms delay.
     */
    public void startAutoScroll() {
        if (autoScrollTimer == null && cardAdapter.getCount() > 1) {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    autoScrollHandler.sendMessage(autoScrollHandler.obtainMessage(1));
                }
            }, 5000, 5000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        StatusBarHelper.setStatusBarColor(
                this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);

        setContentView(R.layout.activity_lottery2);

        rootView = getLayoutInflater().inflate(R.layout.activity_lottery2, null);
        setContentView(rootView);
        initScreenSize();
        initDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug("onActivityResult " + requestCode + ", " + resultCode + ", " + data);
        if (payHelper != null)
            payHelper.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == 999 && data == null) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAutoScroll();
        instance = null;
    }

    /**
     * Scales cards by their distance from the centre and nudges neighbours inward by a few pixels.
     */
    public class CardPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= 1) {
                // Scale is 0.85 at position plus or minus 1, 1.2 at the centre, and e.g. 1.025 at
                // 0.5. Pages right of position 1 stay at 0.85.
                float scaleFactor = 0.85f + (1 - Math.abs(position)) * 0.35000002f;
                page.setScaleX(scaleFactor);

                if (position > 0) {
                    page.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    page.setTranslationX(scaleFactor * 2);
                }
                page.setScaleY(scaleFactor);
            } else {
                page.setScaleX(0.85f);
                page.setScaleY(0.85f);
            }
        }
    }

    public interface PagerItem {
    }

    /**
     * Wraps one cover entry from the lottery data for the pager.
     */
    public class CoverItem {
        public LotteryInfo.DataBean.CoverListBean cover;

        public CoverItem(LotteryInfo.DataBean.CoverListBean cover) {
            this.cover = cover;
        }
    }

    /**
     * Loops covers endlessly by reporting a huge page count and mapping each position onto the
     * list with modulo.
     */
    public class CardPagerAdapter extends PagerAdapter implements PagerItem {
        private float cardElevation;
        private List<CoverItem> items = new ArrayList<>();
        private List<CardView> cardViews = new ArrayList<>();

        /**
         * cardViews stays the same length as items, holding null until a card for that index is
         * inflated.
         */
        public void addItem(CoverItem item) {
            cardViews.add(null);
            items.add(item);
        }

        /**
         * One cover gives 1 page and none gives 0, so looping and auto-scroll only apply from two
         * covers upward.
         */
        @Override
        public int getCount() {
            if (items.size() > 1)
                return Integer.MAX_VALUE;
            else
                return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.activity_lottery2_card_item, container, false);
            container.addView(view);
            // Position maps onto the cover list by modulo, e.g. 3001 with 3 covers gives index 1,
            // the second cover.
            bindCover(items.get(position % items.size()), view);

            CardView cardView = (CardView) view.findViewById(R.id.card_view);
            // The first inflated card's elevation is kept as the base and reused for every later
            // card.
            if (cardElevation == 0) {
                cardElevation = cardView.getCardElevation();
            }
            // Set the maximum elevation to be 8 times larger
            // the default card elevation
            cardView.setMaxCardElevation(cardElevation * 8);

            // Slots are shared modulo the list size, so a later card with the same index
            // overwrites the stored view.
            cardViews.set(position % items.size(), cardView);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Loads the cover URL into the card image, centre-cropped.
         */
        private void bindCover(final CoverItem item, View view) {
            ImageView iv = (ImageView) view.findViewById(R.id.card_img);

            ImageLoader.with(view.getContext())
                    .load(item.cover.getCover())
                    .centerCrop()
                    .into(iv);
        }
    }
}
