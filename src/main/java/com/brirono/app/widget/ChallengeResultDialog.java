/*
 * Shows a full-screen result dialog whose visible panel is picked by the "dialogType" argument: 1
 * is the sign-in prize panel, 2 is the challenge-success panel with a prize grid and share
 * buttons, and 3 is the challenge-failure panel with an optional package offer. A caller builds it
 * with newInstance and may chain setPrizeList. The arguments are read during onCreateView, inside
 * setupListeners. Taps and the back key then either dismiss the dialog, finish the host activity
 * with a "challengeRefresh" result, or call the ChallengeResultListener. A successful share
 * records today in AppPrefs, swaps the share rows for the success panel and reports the challenge
 * through ChallengeApi.
 */
package com.brirono.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.ChallengeApi;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.Call;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.StringCallback;
import com.brirono.app.NotchHelper;
import com.brirono.app.ImageLoader;
import com.brirono.app.DrawableUtils;
import com.brirono.app.ui.UserDressCenterActivity;
import com.brirono.app.DensityUtil;
import com.brirono.app.PrizeAdapter2;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ChallengeResultDialog extends DialogFragment implements View.OnClickListener {
    private ConstraintLayout signLayout;
    private ConstraintLayout challengeLayout;
    private ConstraintLayout challengeErrorLayout;
    private ConstraintLayout shareSuccessLayout;
    private TextView signText, challengeText, challengeContinueText, challengeBackText;
    private RecyclerView signPrizeList, challengePrizeList;
    /**
     * Holds whatever list setPrizeList received, which may arrive before the view exists;
     * setupListeners replaces a null list with an empty one so the adapter always gets a list.
     */
    private List<String> prizeList;
    private PrizeAdapter2 prizeAdapter;
    /**
     * Created only in setPrizeList; setupRecyclerView attaches whatever this field holds when the
     * view is built.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Stays 0 until setupListeners reads the arguments, so setPrizeList and the back key do
     * nothing panel-specific before the view is created.
     */
    private int dialogType;

    private LinearLayout shareTitleLayout, shareListLayout;
    private ImageView qqButton, zoneButton, wechatButton, pyqButton, sinaButton, shareTitleImage;
    private RoundFrameLayout shopPhotoLayout;
    private ImageView shopPhotoImage;
    private TextView goToPayText, pkgNameText;
    private FrameLayout goToPayLayout;
    /**
     * All read from the arguments bundle in setupListeners; newInstance only stores "dialogType",
     * so any other key left out of the bundle gives null here.
     */
    private String challengeId, shareProps, pkgCatId, pkgId, pkgCover, pkgName, pkgPrice;
    /**
     * Created lazily by submitChallenge; once non-null it also marks that the share report has
     * already been sent.
     */
    private ChallengeApi challengeService;
    private ChallengeResultListener listener;

    /**
     * Stores only the panel type; prizes go in through setPrizeList and the other values through
     * extra keys in the same arguments bundle.
     */
    public static ChallengeResultDialog newInstance(int dialogType) {
        Bundle args = new Bundle();
        args.putInt("dialogType", dialogType);
        ChallengeResultDialog fragment = new ChallengeResultDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes priority over the host activity; if neither implements the
        // interface, listener stays null and the back and pay callbacks are skipped.
        if (getParentFragment() instanceof ChallengeResultListener) {
            listener = (ChallengeResultListener) getParentFragment();
        } else if (context instanceof ChallengeResultListener) {
            listener = (ChallengeResultListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen result theme; it must be set in onCreate, before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.DialogTheme_ResultFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_result, container, false);
        bindViews(view);
        setupListeners();
        // The key listener goes on the dialog itself, so the back key is handled by
        // BackKeyListener before the dialog's default cancel behaviour.
        getDialog().setOnKeyListener(new BackKeyListener());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flags are chosen in the notch callback: with a notch the window is forced out of
        // fullscreen so content avoids the cutout, otherwise it is made fullscreen.
        NotchHelper.checkNotch(getActivity(), new NotchHelper.NotchCallback() {
            @Override
            public void onNotchChecked(boolean isNotch) {
                if (isNotch) {
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Must run before setupListeners, which dereferences every view found here. The three primary
     * buttons get the same fill, radius 30 and stroke 2, while the back button is transparent with
     * a translucent stroke and radius 23.
     */
    private void bindViews(View view) {
        signLayout = view.findViewById(R.id.dialog_sign);
        signText = view.findViewById(R.id.tv_sign);
        DrawableUtils.GradientBuilder signBuilder = DrawableUtils.newGradientBuilder();
        signBuilder.setSolidColor(0xFFFFABCF);
        signBuilder.setCornerRadius(getActivity(), 30);
        signBuilder.setStroke(getActivity(), 2, 0xFFFFA3CB);
        signBuilder.applyTo(signText);
        signPrizeList = view.findViewById(R.id.rv_sign_prize);

        challengeLayout = view.findViewById(R.id.dialog_challenge);
        challengeText = view.findViewById(R.id.tv_challenge);
        DrawableUtils.GradientBuilder challengeBuilder = DrawableUtils.newGradientBuilder();
        challengeBuilder.setSolidColor(0xFFFFABCF);
        challengeBuilder.setCornerRadius(getActivity(), 30);
        challengeBuilder.setStroke(getActivity(), 2, 0xFFFFA3CB);
        challengeBuilder.applyTo(challengeText);
        challengePrizeList = view.findViewById(R.id.rv_challenge_prize);

        challengeErrorLayout = view.findViewById(R.id.dialog_challenge_error);
        challengeContinueText = view.findViewById(R.id.tv_challenge_continue);
        DrawableUtils.GradientBuilder continueBuilder = DrawableUtils.newGradientBuilder();
        continueBuilder.setSolidColor(0xFFFFABCF);
        continueBuilder.setCornerRadius(getActivity(), 30);
        continueBuilder.setStroke(getActivity(), 2, 0xFFFFA3CB);
        continueBuilder.applyTo(challengeContinueText);
        challengeBackText = view.findViewById(R.id.tv_challenge_back);
        DrawableUtils.GradientBuilder backBuilder = DrawableUtils.newGradientBuilder();
        backBuilder.setSolidColor(Color.TRANSPARENT);
        backBuilder.setStroke(getActivity(), 2, 0x26FFFFFF);
        backBuilder.setCornerRadius(getActivity(), 23);
        backBuilder.applyTo(challengeBackText);

        shareTitleLayout = view.findViewById(R.id.ll_share_title);
        shareListLayout = view.findViewById(R.id.ll_share_list);
        // Once onResult has called markShareAppToday, later dialogs on the same day hide the share
        // offer from the start.
        if (AppPrefs.isShareAppToday(getActivity())) {
            shareTitleLayout.setVisibility(View.GONE);
            shareListLayout.setVisibility(View.GONE);
        }
        qqButton = view.findViewById(R.id.iv_share_qq);
        zoneButton = view.findViewById(R.id.iv_share_zone);
        wechatButton = view.findViewById(R.id.iv_share_wechat);
        pyqButton = view.findViewById(R.id.iv_share_pyq);
        sinaButton = view.findViewById(R.id.iv_share_sina);
        shareTitleImage = view.findViewById(R.id.img_share_title);

        shopPhotoLayout = view.findViewById(R.id.rf_shop_photo);
        shopPhotoImage = view.findViewById(R.id.img);
        pkgNameText = view.findViewById(R.id.pkg_name);
        goToPayLayout = view.findViewById(R.id.fl_btn_go_to_pay);
        goToPayText = view.findViewById(R.id.go_to_pay);
        DrawableUtils.GradientBuilder payBuilder = DrawableUtils.newGradientBuilder();
        payBuilder.setSolidColor("#FFABCC");
        // This radius is converted from dp to pixels here, while the other builders pass the
        // activity and let the builder do the conversion.
        payBuilder.setCornerRadiusPx(DensityUtil.dpToPx(getActivity(), 16));
        payBuilder.applyTo(goToPayLayout);

        shareSuccessLayout = view.findViewById(R.id.cl_share_success);
        ImageView shareSuccessImage = view.findViewById(R.id.img_share_success);
        // The success panel stays hidden until a share succeeds in onResult.
        shareSuccessLayout.setVisibility(View.INVISIBLE);
    }

    private void setupListeners() {
        signText.setOnClickListener(this);
        challengeText.setOnClickListener(this);
        challengeContinueText.setOnClickListener(this);
        challengeBackText.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        challengeLayout.setOnClickListener(this);
        challengeErrorLayout.setOnClickListener(this);
        shareSuccessLayout.setOnClickListener(this);

        qqButton.setOnClickListener(this);
        zoneButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        pyqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        goToPayLayout.setOnClickListener(this);
        shopPhotoLayout.setOnClickListener(this);

        // The adapter is built on each view creation from the current prizeList, so prizes must be
        // set before the dialog is shown to appear.
        prizeAdapter = new PrizeAdapter2(getActivity());
        if (prizeList == null) {
            prizeList = new ArrayList<>();
        }
        prizeAdapter.setItems(prizeList, true);

        // Arguments are read here rather than in onCreate, so dialogType and the package fields
        // only become valid once the view is created.
        dialogType = getArguments().getInt("dialogType");
        challengeId = getArguments().getString("dialogChallengeId");
        shareProps = getArguments().getString("dialogChallengeShareProps");
        pkgCatId = getArguments().getString("dialogChallengePkgCatId");
        pkgId = getArguments().getString("dialogChallengePkgId");
        pkgCover = getArguments().getString("dialogChallengePkgCover");
        pkgName = getArguments().getString("dialogChallengePkgName");
        pkgPrice = getArguments().getString("dialogChallengePkgPrice");
        // Each case shows exactly one panel. Any other type changes no visibility and leaves both
        // prize lists without an adapter.
        switch (dialogType) {
            case 1:
                setupRecyclerView(signPrizeList);
                signPrizeList.setAdapter(prizeAdapter);

                signLayout.setVisibility(View.VISIBLE);
                challengeLayout.setVisibility(View.INVISIBLE);
                challengeErrorLayout.setVisibility(View.INVISIBLE);
                shareSuccessLayout.setVisibility(View.INVISIBLE);

                break;
            case 2:
                setupRecyclerView(challengePrizeList);
                challengePrizeList.setAdapter(prizeAdapter);

                // A null or non-numeric shareProps falls back to 0; for example "3" gives 3 and
                // "abc" gives 0.
                int shareCount = 0;
                try {
                    shareCount = Integer.parseInt(shareProps);
                } catch (Exception e) {
                }

                setShareCount(shareCount);
                // The exposure event is logged only when the share rows survived the shared-today
                // check in bindViews.
                if (shareListLayout.getVisibility() == View.VISIBLE) {
                    Analytics.trackEvent(getActivity(), "challenge_reward_share_show");
                }

                signLayout.setVisibility(View.INVISIBLE);
                challengeLayout.setVisibility(View.VISIBLE);
                challengeErrorLayout.setVisibility(View.INVISIBLE);
                shareSuccessLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                signLayout.setVisibility(View.INVISIBLE);
                challengeLayout.setVisibility(View.INVISIBLE);
                challengeErrorLayout.setVisibility(View.VISIBLE);
                shareSuccessLayout.setVisibility(View.INVISIBLE);

                // The offer is shown only when the category id, package id and cover are all
                // non-empty. Otherwise the photo card is hidden, and with it the tap target for
                // rf_shop_photo.
                if (!TextUtils.isEmpty(pkgCatId) && !TextUtils.isEmpty(pkgId) && !TextUtils.isEmpty(pkgCover)) {
                    ImageLoader.with(getActivity()).load(pkgCover).centerCrop().into(shopPhotoImage);
                    pkgNameText.setText(pkgName);
                    goToPayText.setText("¥ " + pkgPrice);
                } else {
                    shopPhotoLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The spacing works out to 0 dp, so the decoration adds no offsets. The grid manager comes
     * from setPrizeList, and removing the animator stops item change animations.
     */
    private void setupRecyclerView(RecyclerView prizeList) {
        int space = DensityUtil.dpToPx(getActivity(), 0);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(
                space, space, space, space);
        prizeList.addItemDecoration(itemDecoration);
        prizeList.setLayoutManager(gridLayoutManager);
        prizeList.setHasFixedSize(true);
        prizeList.setItemAnimator(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign:
                Analytics.trackEvent(getActivity(), "person_library_from", "从签到获取奖励");
                UserDressCenterActivity.start(getActivity(), 1, null);
                dismiss();
                break;
            // Opens the dress center, then finishes the host with challengeRefresh true; the
            // dialog closes along with the activity instead of through dismiss.
            case R.id.tv_challenge:
                Analytics.trackEvent(getActivity(), "person_library_from", "从挑战成功");
                UserDressCenterActivity.start(getActivity(), 1, null);

                Intent intent = new Intent();
                intent.putExtra("challengeRefresh", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                break;
            case R.id.tv_challenge_continue:
                dismiss();
                break;
            // Only notifies the listener; the dialog stays open unless the listener closes it.
            case R.id.tv_challenge_back:
                if (listener != null) {
                    listener.onChallengeBack();
                }
                break;
            case R.id.dialog_sign:
                dismiss();
                break;
            // A tap on the panel background sets the activity result and goes through the
            // activity's back handling. Success reports refresh true and failure reports false,
            // matching BackKeyListener.
            case R.id.dialog_challenge:
                Intent intent_challenge = new Intent();
                intent_challenge.putExtra("challengeRefresh", true);
                getActivity().setResult(Activity.RESULT_OK, intent_challenge);
                getActivity().onBackPressed();
                break;
            case R.id.dialog_challenge_error:
                Intent intent_challenge_error = new Intent();
                intent_challenge_error.putExtra("challengeRefresh", false);
                getActivity().setResult(Activity.RESULT_OK, intent_challenge_error);
                getActivity().onBackPressed();
                break;
            case R.id.cl_share_success:
                shareSuccessLayout.setVisibility(View.INVISIBLE);
                break;
            // shareChannel is set before sharing because shareListener.onResult logs the success
            // event under this same channel name.
            case R.id.iv_share_qq:
                shareChannel = "QQ";
                Analytics.trackEvent(getActivity(),"challenge_reward_share_click", shareChannel);

                String tit = this.getActivity().getResources().getString(R.string.setting_share_tit_qq);
                String content = this.getActivity().getResources().getString(R.string.setting_share_content_qq);
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.QQ).withMedia(buildShareWeb(tit, content))
                        .setCallback(shareListener).share();

                break;

            case R.id.iv_share_zone:
                shareChannel = "QQ空间";
                Analytics.trackEvent(getActivity(),"challenge_reward_share_click", shareChannel);

                String tit_zone = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_tit_qzone);
                String content_zone = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_content_qzone);
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(buildShareWeb(tit_zone, content_zone)).setCallback(shareListener).share();

                break;
            case R.id.iv_share_wechat:
                shareChannel = "微信";
                Analytics.trackEvent(getActivity(),"challenge_reward_share_click", shareChannel);

                String tit_wechat = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_tit_weixin);
                String content_wechat = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_content_weixin);
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(buildShareWeb(tit_wechat, content_wechat)).setCallback(shareListener).share();

                break;
            case R.id.iv_share_pyq:
                shareChannel = "朋友圈";
                Analytics.trackEvent(getActivity(),"challenge_reward_share_click", shareChannel);

                String tit_pyq = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_tit_pyq);
                String content_pyq = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_content_pyq);
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(buildShareWeb(tit_pyq, content_pyq)).setCallback(shareListener).share();

                break;
            // Weibo is the only channel that adds a text body, taken from setting_share_des_sina,
            // on top of the web card.
            case R.id.iv_share_sina:
                shareChannel = "微博";
                Analytics.trackEvent(getActivity(),"challenge_reward_share_click", shareChannel);

                String tit_sina = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_tit_sina);
                String content_sina = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_content_sina);
                String des = ChallengeResultDialog.this.getActivity().getResources().getString(R.string.setting_share_des_sina);
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(buildShareWeb(tit_sina, content_sina)).withText(des).setCallback(shareListener).share();

                break;
            // The photo and the pay button behave the same: the dialog dismisses first, then the
            // listener gets the package ids read from the arguments.
            case R.id.rf_shop_photo:
            case R.id.fl_btn_go_to_pay:
                dismiss();
                if (listener != null) {
                    listener.onGoToPay(pkgCatId, pkgId);
                }
                break;
        }
    }

    /**
     * The column count equals the prize count for 1 or 2 prizes and is 3 otherwise; for example 2
     * prizes give 2 columns, while 0 or 5 give 3. The manager is attached directly only when
     * dialogType is already 1 or 2. Before the view exists it is only stored for
     * setupRecyclerView. Returns this so calls can be chained.
     */
    public ChallengeResultDialog setPrizeList(List<String> prizeList) {
        this.prizeList = prizeList;
        if (prizeList != null && prizeList.size() > 0 && prizeList.size() < 3) {
            gridLayoutManager = new GridLayoutManager(getActivity(), prizeList.size(), GridLayoutManager.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        }
        switch (dialogType) {
            case 1:
                signPrizeList.setLayoutManager(gridLayoutManager);
                break;
            case 2:
                challengePrizeList.setLayoutManager(gridLayoutManager);
                break;
            default:
                break;
        }
        return this;
    }

    private void setShareCount(int shareCount) {
    }

    /**
     * Mirrors the panel-background taps: type 1 dismisses, while types 2 and 3 set the refresh
     * result and go back through the activity. Only events with a repeat count of 0 are handled,
     * so holding the key does not repeat the action. Every such back event is consumed, even for
     * an unknown type, so the dialog never cancels on its own.
     */
    public class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
                switch (dialogType) {
                    case 1:
                        dismiss();
                        break;
                    case 2:
                        Intent intent_challenge = new Intent();
                        intent_challenge.putExtra("challengeRefresh", true);
                        getActivity().setResult(Activity.RESULT_OK, intent_challenge);
                        getActivity().onBackPressed();
                        break;
                    case 3:
                        Intent intent_challenge_error = new Intent();
                        intent_challenge_error.putExtra("challengeRefresh", false);
                        getActivity().setResult(Activity.RESULT_OK, intent_challenge_error);
                        getActivity().onBackPressed();
                        break;
                }

                return true;
            } else {
                return false;
            }
        }
    }



    //友盟
    private String shareChannel;
    /**
     * Each callback returns early when the fragment has no activity, because the share result can
     * arrive after the dialog has been detached.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(ChallengeResultDialog.this.getActivity() == null) {
                return;
            }

            if (CommConfig.DEBUG) {
                Log.d("plat", "platform" + platform);
            }

            // The steps run in order inside one try. If one throws, the later steps are skipped,
            // but the success event below is still logged.
            try {
                Toast.makeText(ChallengeResultDialog.this.getActivity(), platform + ChallengeResultDialog.this.getActivity().getResources().getString(R.string.sharephoto_msg_success), Toast.LENGTH_SHORT).show();

                // Recording the share here is what makes bindViews hide the share rows for the
                // rest of the day.
                AppPrefs.markShareAppToday(ChallengeResultDialog.this.getActivity());

                shareTitleLayout.setVisibility(View.GONE);
                shareListLayout.setVisibility(View.GONE);

                shareSuccessLayout.setVisibility(View.VISIBLE);
                // Reports the share for the challenge id read from the arguments; submitChallenge
                // sends it only once for each dialog instance.
                submitChallenge(challengeId);
            } catch (Exception e) {

            }
            Analytics.trackEvent(getActivity(), "challenge_reward_share_success", shareChannel);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(ChallengeResultDialog.this.getActivity() == null) {
                return;
            }

            try {
                Toast.makeText(ChallengeResultDialog.this.getActivity(), platform + ChallengeResultDialog.this.getActivity().getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
            if (CommConfig.DEBUG) {
                Log.d("onError", platform + ChallengeResultDialog.this.getActivity().getResources().getString(R.string.sharephoto_msg_fail));
            }

            if (CommConfig.DEBUG) {
                Log.d("onError", "throw:" + t.getMessage());
            }

            if ((t != null) && CommConfig.DEBUG) {
                Log.d("throw", "throw:" + t.getMessage());
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(ChallengeResultDialog.this.getActivity() == null) {
                return;
            }

            try {
                Toast.makeText(ChallengeResultDialog.this.getActivity(), platform + ChallengeResultDialog.this.getActivity().getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Every platform shares the same link and thumbnail, and only the title and description
     * differ.
     */
    private UMWeb buildShareWeb(String title, String content) {
        UMWeb web = new UMWeb(CommConfig.APP_SHARE_URL);
        web.setTitle(title);
        web.setDescription(content);
        web.setThumb(new UMImage(this.getActivity(), R.mipmap.share_icon));
        return web;
    }

    /**
     * The request is sent only on the first call, when the service is still null. Later calls do
     * nothing, and both the response and any error are ignored.
     */
    private void submitChallenge(String challengeId) {
        if (challengeService == null) {
            challengeService = new ChallengeApi(getActivity());
            challengeService.reportChallengeShare(challengeId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }
                @Override
                public void onResponse(String response, int id) {

                }
            });
        }
    }

    /**
     * Implemented by the parent fragment or host activity found in onAttach; onChallengeBack comes
     * from the failure panel's back button and onGoToPay from the package offer.
     */
    public interface ChallengeResultListener {
        void onChallengeBack();
        void onGoToPay(String pkgCatId, String pkgId);
    }
}
