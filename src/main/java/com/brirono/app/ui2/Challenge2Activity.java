/*
 * Shows the challenge chapters screen: one chapter at a time as a background image with level
 * buttons placed on top of it, plus arrows to move between chapters and a box button for the
 * chapter prize. loadChapters fetches and parses the chapter list into the shared chapters field,
 * then picks the first unfinished chapter and hands its index to showChapter. showChapter rebuilds
 * the chapter layout and calls updateNavButtons, which reads chapters and chapterIndex to decide
 * which arrows work. Claiming a prize goes through receivePrize and showAwardDialog, and
 * confirming the award, or coming back from a started challenge, reloads the chapter list.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AwardDialogBuilder;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.ChallengeDescDialog;
import com.brirono.app.Call;
import com.brirono.app.DensityUtil;
import com.brirono.app.HttpRequest;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.LogUtil;
import com.brirono.app.NavBarStyler;
import com.brirono.app.PrizeDialog;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.app.ui2.entity.ChallengeChapterInfo;
import com.brirono.app.ui2.entity.InviteCodeExchange;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class Challenge2Activity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; showChapter checks it so that a network callback
     * arriving after the screen is destroyed does not rebuild views.
     */
    public static Challenge2Activity instance = null;

    private View rootView;
    private ConstraintLayout chapterLayout;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton boxButton;
    private TextView  curChapterText;
    private TextView  totalChapterText;

    private ChallengeApi dataLoader;
    private AwardDialogBuilder awardDialog;

    /**
     * Ratio of the chapter layout width to the screen width, set by adjustChapterLayout and
     * multiplied into every level button margin so buttons keep their place on the widened
     * background.
     */
    private double scale = 1.0;
    /**
     * Index into chapters of the chapter on screen; showChapterPrize, updateNavButtons and the
     * prize confirm listener all read it.
     */
    private int chapterIndex = 0;

    private View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btn_left) {
                goPrevChapter();
            } else if(id == R.id.btn_right) {
                goNextChapter();
            } else if(id == R.id.btn_box) {
                showChapterPrize();
            }
        }
    };

    public static void start(Activity activity) {
        startFrom(activity, "");
    }

    public static void startFrom(Activity activity, String from) {
        Intent intent = new Intent(activity, Challenge2Activity.class);
        intent.putExtra("from", from);
        // The started activity's result comes back to onActivityResult, which reloads the chapters
        // for any request code.
        activity.startActivityForResult(intent, 40863);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_user_activity), 0);
        NavBarStyler.applyNavigationBarColor(this, 3);

        rootView = getLayoutInflater().inflate(R.layout.activity_challenge2, null);
        setContentView(rootView);

        initScreenSize();
        initDialog();
    }

    protected void initScreenSize() {
        findViewById(R.id.btn_back).setOnClickListener(backListener);

        curChapterText = findViewById(R.id.tv_cur);
        totalChapterText = findViewById(R.id.tv_total);

        leftButton = (ImageButton) findView(R.id.btn_left, navListener);
        rightButton = (ImageButton) findView(R.id.btn_right, navListener);
        boxButton = (ImageButton) findView(R.id.btn_box, navListener);

        leftButton.setEnabled(false);
        rightButton.setEnabled(false);

        chapterLayout = findViewById(R.id.layout_chapter);
        // Has to run after chapterLayout is found, since it resizes that view.
        adjustChapterLayout();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_back) {
                finish();
            }
        }
    };

    protected void initDialog() {
        dataLoader = new ChallengeApi(this);
        loadChapters();
    }

    private void adjustChapterLayout() {
        // Starts from the screen width and only grows it when the screen is relatively taller than
        // the background. Example: 1080x1920 gives scrRate 0.5625, which is above bgRate, so the
        // width stays 1080 and scale is 1.0; 1080x2340 gives scrRate about 0.4615, so bgW becomes
        // (int)(2340 * 0.56222) = 1315 and scale about 1.2176.
        int bgW = getScreenWidth();
        // 背景图的宽高比
        double bgRate = 0.5622188905547226;
        double scrRate = getScreenWidth() * 1.0 / getScreenHeight();
        if(bgRate > scrRate) {
            bgW = (int)(getScreenHeight() * bgRate);
        }

        scale = bgW * 1.0 / getScreenWidth();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) chapterLayout.getLayoutParams();
        params.width = bgW;
        chapterLayout.setLayoutParams(params);
    }

    private PrizeDialog prizeDialog = null;
    private List<ChallengeChapterInfo.ChapterBean> chapters = null;

    /**
     * Clears and rebuilds the whole chapter layout for the given index, which must be valid for
     * chapters. Each call resets chapterIndex, the box icon, the counters, the background image
     * and every level button.
     */
    void showChapter(int chapterIdx) {
        if(instance == null) return;

        this.chapterIndex = chapterIdx;
        ChallengeChapterInfo.ChapterBean info = this.chapters.get(chapterIdx);

        // Prize status 2 is the claimed state, matching the "已领取" text used in showChapterPrize.
        if(info.getPrizeStatus() == 2) {
            boxButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.challenge_chapter_ic_box_open));
        } else {
            boxButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.challenge_chapter_ic_box));
        }

        // The index is zero-based, so the label adds one.
        curChapterText.setText(chapterIndex + 1 + "");
        totalChapterText.setText(this.chapters.size() + "");

        chapterLayout.removeAllViews();

        ImageView chapterImg = new ImageView(this);
        // -1 for both sizes is MATCH_PARENT, so the background image fills the widened layout.
        ConstraintLayout.LayoutParams chapterParams = new ConstraintLayout.LayoutParams(-1, -1);
        chapterImg.setLayoutParams(chapterParams);
        chapterLayout.addView(chapterImg);

        ImageLoader.with(this).load(info.getBgUrl()).centerCrop().into(chapterImg);

        List<ChallengeChapterInfo.ChapterBean.LevelBean> items = info.getChallengeLevel();

        int btnWH = DensityUtil.dpToPx(this, 60.5f);
        boolean hasEnableFirstUnPass = false;

        for(int i = 0; items != null && i < items.size(); ++i) {
            ChallengeChapterInfo.ChapterBean.LevelBean item = items.get(i);
            Button btn = new Button(this);
            ConstraintLayout.LayoutParams levelParams = new ConstraintLayout.LayoutParams(btnWH, btnWH);

            // These defaults of 100 survive only when a coordinate cannot be parsed; a null or
            // empty coordinate gives 0.
            float leftPos = 100.0f;
            float bottomPos = 100.0f;

            try {
                leftPos = isNullOrEmpty(item.getX()) ? 0.0f : Float.parseFloat(item.getX());
            } catch (NumberFormatException e) {
                LogUtil.logError("x format is err: " + leftPos + " -> " + e);
                e.printStackTrace();
            }

            try {
                bottomPos = isNullOrEmpty(item.getY()) ? 0.0f : Float.parseFloat(item.getY());
            } catch (NumberFormatException e) {
                LogUtil.logError("y format is err: " + bottomPos + " -> " + e);
                e.printStackTrace();
            }

            // Coordinates are taken as dp from the layout's bottom-left corner and scaled.
            // Example: x of "40" with scale 1.2176 gives dpToPx of about 48.7.
            levelParams.leftMargin = DensityUtil.dpToPx(this, (float)(leftPos * this.scale));
            levelParams.bottomMargin = DensityUtil.dpToPx(this, (float)(bottomPos * this.scale));

            // 0 is the parent id, so both margins are measured from the parent's left and bottom
            // edges.
            levelParams.leftToLeft = 0;
            levelParams.bottomToBottom = 0;

            btn.setLayoutParams(levelParams);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btn.setTextColor(levelTextColors());
            // The label is chapter-level, both one-based, such as "2-3" for the third level of the
            // second chapter.
            btn.setText((chapterIdx + 1) + "-" + (i + 1));
            btn.setPadding(0, 0, 0, DensityUtil.dpToPx(this, 6.0f));

            chapterLayout.addView(btn);

            boolean hasPass = item.getIsChallenged() == 1;
            // Passed levels are enabled but get no click listener below, so tapping them does
            // nothing; unpassed levels start disabled.
            btn.setEnabled(hasPass);
            btn.setBackgroundResource(hasPass ? R.mipmap.challenge_btn_level_passed : R.drawable.challenge_btn_level_selector);

            // 第一个未通过的关卡可点击
            if(!hasPass && !hasEnableFirstUnPass) {
                btn.setEnabled(true);
                btn.setTextColor(0xFF89B0F1);
                hasEnableFirstUnPass = true;
            }

            btn.setTag(item);

            // The listener is attached to every unpassed level, but only the enabled first one can
            // receive clicks.
            if(!hasPass) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLevelClick(v);
                    }
                });
            }
        }

        updateNavButtons();
    }

    private void onLevelClick(View v) {
        // The tag set in showChapter carries the level data, so the click handler needs no index
        // lookup.
        final ChallengeChapterInfo.ChapterBean.LevelBean item = (ChallengeChapterInfo.ChapterBean.LevelBean)v.getTag();
        updateNavButtons();

        if(item != null) {
            final ChallengeDescDialog dialog = new ChallengeDescDialog(this);
            dialog.setTitle(item.getTitle());
            dialog.setDesc(item.getDesc());
            dialog.setPrizes(item.getPrizeList());

            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Starts the challenge from this activity, so the later result arrives in
                    // onActivityResult and triggers a reload.
                    MainActivity.startChallenge(Challenge2Activity.this, "actionChallenge", item.getChallengeId(),
                            item.getName(), item.getTitle(), item.getTipImage(), item.getCategoryId(),
                            item.getPackageId(), item.getPackageCover(), item.getPackageName(),
                            item.getPackagePrice(), item.getShareFishPropsNum() + "");
                }
            });

            dialog.show();
        }
    }

    private void showChapterPrize() {
        // With no chapters, or with chapterIndex out of range, only a toast is shown and no dialog
        // opens.
        if(this.chapters == null || this.chapters.size() == 0) {
            showToast("暂无奖品信息，敬请期待哦！");
            return;
        }

        if(this.chapterIndex < 0 || this.chapterIndex > this.chapters.size() - 1) {
            showToast("暂无奖品信息，敬请期待哦~");
            return;
        }

        ChallengeChapterInfo.ChapterBean item = this.chapters.get(this.chapterIndex);
        final PrizeDialog dialog = new PrizeDialog(this.getContext());
        // Kept in a field so receivePrize can mark this dialog as claimed once the reward arrives.
        prizeDialog = dialog;

        dialog.setTitle(item.getName());
        dialog.setImageUrl(item.getPrizeUrl());
        int status = item.getPrizeStatus();
        // The button starts disabled and is enabled only for status 1, the claimable state; 2 and
        // any other value stay disabled with different text.
        dialog.setButtonEnabled(false);

        if(status == 1)  {
            dialog.setButtonText("领取奖励");
            dialog.setButtonEnabled(true);
        } else if(status == 2) {
            dialog.setButtonText("已领取");
        } else {
            dialog.setButtonText("未完成本章挑战");
        }

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads chapterIndex at click time and checks the list again, because chapters may
                // have been replaced by a reload after the dialog opened.
                if(chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size() && chapters.get(chapterIndex) != null && !isNullOrEmpty(chapters.get(chapterIndex).getChapterId())) {
                    ChallengeChapterInfo.ChapterBean info = chapters.get(chapterIndex);
                    receivePrize(info.getChapterId());
                } else {
                    showToast("噢，抱歉，领取失败了...（参数错误）");
                }
            }
        });

        dialog.show();
    }

    /**
     * A chapter counts as completed only when it has at least one level and no level has
     * getIsChallenged of 0; a missing chapter, a null level list or an empty level list all return
     * false.
     */
    private boolean isChapterCompleted(int chapterIdx) {
        if(this.chapters == null) return false;
        if(chapterIdx < 0 || chapterIdx > this.chapters.size() - 1) return false;
        if(this.chapters.get(chapterIdx) == null || this.chapters.get(chapterIdx).getChallengeLevel() == null || this.chapters.get(chapterIdx).getChallengeLevel().size() == 0) return false;

        List<ChallengeChapterInfo.ChapterBean.LevelBean> list = this.chapters.get(chapterIdx).getChallengeLevel();
        for (ChallengeChapterInfo.ChapterBean.LevelBean item : list) {
            if (item.getIsChallenged() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The left arrow works whenever there is more than one chapter and the current one is not the
     * first. The right arrow also needs the current chapter completed and is always disabled on
     * the last chapter.
     */
    private void updateNavButtons() {
        if(this.chapters == null || this.chapters.size() == 0) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            return;
        }

        if(chapterIndex >= this.chapters.size() - 1) {
            rightButton.setEnabled(false);
        
            if(this.chapters.size() > 1) {
                leftButton.setEnabled(true);
            } else {
                leftButton.setEnabled(false);
            }
        } else if(chapterIndex <= 0) {
            leftButton.setEnabled(false);
        
            if(this.chapters.size() > 1 && isChapterCompleted(chapterIndex)) {
                rightButton.setEnabled(true);
            } else {
                rightButton.setEnabled(false);
            }
        } else {
            if(this.chapters.size() > 1) {
                leftButton.setEnabled(true);
            } else {
                leftButton.setEnabled(false);
            }
        
            if(this.chapters.size() > 1 && isChapterCompleted(chapterIndex)) {
                rightButton.setEnabled(true);
            } else {
                rightButton.setEnabled(false);
            }
        }
    }

    private void goPrevChapter() {
        if(this.chapters == null || this.chapters.size() == 0) {
            updateNavButtons();
            return;
        }

        int nextChapterIdx = this.chapterIndex - 1;
        // Clamps to the first chapter, so the arrow on chapter 0 re-shows chapter 0.
        if(nextChapterIdx <=  0) nextChapterIdx = 0;
        showChapter(nextChapterIdx);
        updateNavButtons();
    }

    private void goNextChapter() {
        if(this.chapters == null || this.chapters.size() == 0) {
            updateNavButtons();
            return;
        }

        int nextChapterIdx = this.chapterIndex + 1;
        // Clamps to the last index, so on the last chapter the same chapter is shown again.
        if(nextChapterIdx >=  this.chapters.size() - 1) nextChapterIdx = this.chapters.size() - 1;

        showChapter(nextChapterIdx);
        updateNavButtons();
    }

    /**
     * Enabled levels get the first colour and all others the second, since ColorStateList takes
     * the first matching state set.
     */
    private ColorStateList levelTextColors() {
        // 两种状态对应的颜色值
        int[] colors = new int[] { 0xFFFF9481, 0xFF848484 };

        // 定义两种状态
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_enabled };
        // An empty state set matches any state, so it must stay last or it would hide the enabled
        // entry.
        states[1] = new int[] { };

        return new ColorStateList(states, colors);
    }

    private void loadChapters() {
        dataLoader.getChallengeChapter(new StringCallback() {
            @Override
            public void onBefore(HttpRequest request, int id) {
                showDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                showToast("噢，抱歉，获取章节信息失败了..." + e);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();

                ChallengeChapterInfo chapterInfo = null;

                try {
                    JsonParser jsonParser = new JsonParser();
                    chapterInfo = jsonParser.fromJson(response, ChallengeChapterInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed parse returns quietly and keeps the previous chapters and view.
                if(chapterInfo == null) return;
                Challenge2Activity.this.chapters = chapterInfo.getData();

                if(chapters == null ||chapters.size() <= 0) return;

                // Shows the first chapter that is not completed, or the last one if all are.
                // Example: with three chapters where only the first is complete, index 1 is shown.
                // A chapter with no levels counts as not completed and stops the loop.
                for(int i = 0; i < Challenge2Activity.this.chapters.size(); ++i) {
                    if (!isChapterCompleted(i)) {
                        showChapter(i);
                        break;
                    }

                    if(i == Challenge2Activity.this.chapters.size() - 1) {
                        showChapter(i);
                    }
                }
            }
        });
    }

    private void receivePrize(String chapterId) {
        dataLoader.getChapterReward(chapterId, new StringCallback() {
            @Override
            public void onBefore(HttpRequest request, int id) {
                showDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                showToast("噢，抱歉，获取章节奖励失败了..." + e);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();

                if(isNullOrEmpty(response)) {
                    showToast("噢，抱歉，获取章节奖励失败了...（返回值为空）");
                    return;
                }

                try {
                    JsonParser jsonParser = new JsonParser();
                    InviteCodeExchange info = jsonParser.fromJson(response, InviteCodeExchange.class);

                    // Code 1 only shows the server message; any other code needs a non-empty prize
                    // list before the reward is treated as granted.
                    if(info.getCode() == 1) {
                        Toast.makeText(Challenge2Activity.this, info.getMsg() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        if(info.getData() == null || info.getData().getPrizeList() == null || info.getData().getPrizeList().size() == 0) {
                            Toast.makeText(Challenge2Activity.this, info.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            // Updates the open prize dialog at once so the same reward cannot be
                            // claimed twice from it.
                            if(prizeDialog != null) {
                                prizeDialog.setButtonEnabled(false);
                                prizeDialog.setButtonText("已领取");
                            }

                            showAwardDialog(info.getData().getPrizeList());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, or a null info or data, ends up here and is reported with
                    // a toast.
                    showToast("噢，抱歉，获取章节奖励失败了...");
                }
            }
        });
    }

    private void showAwardDialog(List<InviteCodeExchange.DataBean.PrizeListBean> list) {
        List<AwardDialog.AwardDialogItem> items = new ArrayList<>();

        if(list != null) {
            for(InviteCodeExchange.DataBean.PrizeListBean v : list) {
                // Only each prize's thumbnail is passed on to the award dialog.
                items.add(new AwardDialogBuilder.AwardItem(v.getThumb()));
            }
        }

        AwardDialogBuilder builder = new AwardDialogBuilder(this);
        builder.setItems(items);
        builder.setOnConfirmClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if(awardDialog != null) {
                    awardDialog.dismiss();
                }

                // Reloads the chapters so prize statuses and the box icon reflect the claim.
                Challenge2Activity.this.loadChapters();
            }
        });

        // Kept in a field so the confirm listener can dismiss it.
        awardDialog = builder;
        awardDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned result, so a finished challenge refreshes level states and may
        // move the view to the next unfinished chapter.
        loadChapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
