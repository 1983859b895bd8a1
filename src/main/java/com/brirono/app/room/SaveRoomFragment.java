/*
 * Shows a saved room photo and offers five share targets, a set-as-wallpaper button, a back button
 * and a dismiss button that is forwarded to the host activity. After onCreateView has run, the
 * host calls applyPhotoLayout with an orientation code and a file path. That call sizes the photo
 * frame and the share row, stores the path, hands it to AlbumUtil and loads it into the image
 * view. Later share and wallpaper clicks all read the stored path. Share results come back through
 * one shared UMShareListener that logs analytics events and shows a toast, and back hides the
 * fragment rather than removing it.
 */
package com.brirono.app.room;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.Analytics;
import com.brirono.app.AlbumUtil;
import com.brirono.app.BaseFragment;
import com.brirono.app.BitmapFormat;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.ImageLoader;
import com.brirono.app.ImageRequest;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.widget.RoundFrameLayout;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SaveRoomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Internal codes used only between onClick and shareToPlatform to choose a share method; they
     * are never passed to the share SDK.
     */
    private static final int PLATFORM_QQ = 0;
    private static final int PLATFORM_QZONE = 1;
    private static final int PLATFORM_SINA = 2;
    private static final int PLATFORM_WEIXIN = 3;
    private static final int PLATFORM_WEIXIN_CIRCLE = 4;

    /**
     * 显示照片
     */
    private ImageView photoView;

    private RoundFrameLayout photoFrame;

    /**
     * 返回
     */
    private ImageView backButton;

    /**
     * Host activity cast in onCreateView, so the host must implement RoomActionListener or that
     * cast throws ClassCastException; it is used only to forward the save_to_panoramic click as
     * onDismiss.
     */
    private RoomActionListener activityListener;

    /**
     * 分享到QQ
     */
    private ImageView shareQqButton;

    /**
     * 分享到Qzone
     */
    private ImageView shareZoneButton;

    /**
     * 分享到微信
     */
    private ImageView shareWechatButton;

    /**
     * 分享到朋友圈
     */
    private ImageView sharePyqButton;

    /**
     * 分享到新浪
     */
    private ImageView shareSinaButton;

    private TextView saveToPanoramicView;

    /**
     * 设置为壁纸
     */
    private TextView setToWallView;

    /**
     * Path of the photo on screen, set only by applyPhotoLayout when it gets a non-empty path and
     * read by the share and wallpaper actions; a later call with an empty path leaves the previous
     * value in place.
     */
    private String photoPath;

    /**
     * Uses an empty argument bundle and reads no arguments; the photo arrives later through
     * applyPhotoLayout.
     */
    public static SaveRoomFragment newInstance() {
        Bundle args = new Bundle();
        SaveRoomFragment fragment = new SaveRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_room, container, false);

        activityListener = (RoomActionListener) getActivity();

        // initViews must run before bindClickListeners, because the listeners are attached to the
        // views that initViews looks up.
        initViews(view);
        bindClickListeners();

        return view;
    }

    /**
     * 初始化话页面
     */
    private void initViews(View view) {

        TextView titleView = view.findViewById(R.id.tv_save_tit);

        photoView = view.findViewById(R.id.iv_photo);

        photoFrame = view.findViewById(R.id.rf_photo);

        backButton = view.findViewById(R.id.back);

        shareQqButton = view.findViewById(R.id.iv_share_qq);

        shareZoneButton = view.findViewById(R.id.iv_share_zone);

        shareWechatButton = view.findViewById(R.id.iv_share_wechat);

        sharePyqButton = view.findViewById(R.id.iv_share_pyq);

        shareSinaButton = view.findViewById(R.id.iv_share_sina);

        saveToPanoramicView = view.findViewById(R.id.save_to_panoramic);

        // Both action buttons get the same generated background, a solid fill and a corner radius
        // of 30 resolved against the context, applied directly to each view.
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor(-23352);
        builder.setCornerRadius(getContext(), 30f);
        builder.applyTo(saveToPanoramicView);

        setToWallView = view.findViewById(R.id.set_to_wall);

        DrawableUtils.GradientBuilder buttonBuilder = DrawableUtils.newGradientBuilder();
        buttonBuilder.setSolidColor(-23352);
        buttonBuilder.setCornerRadius(getContext(), 30f);
        buttonBuilder.applyTo(setToWallView);
    }

    /**
     * 绑定点击事件监听器
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);

        shareQqButton.setOnClickListener(this);

        shareZoneButton.setOnClickListener(this);

        shareWechatButton.setOnClickListener(this);

        sharePyqButton.setOnClickListener(this);

        shareSinaButton.setOnClickListener(this);

        saveToPanoramicView.setOnClickListener(this);

        setToWallView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all eight views bound in bindClickListeners and dispatches on view
        // id.
        switch (v.getId()) {
            case R.id.back:
                closeFragment();
            break;
            case R.id.iv_share_qq:
                shareToPlatform(PLATFORM_QQ);
                break;
            case R.id.iv_share_zone:
                shareToPlatform(PLATFORM_QZONE);
                break;
            case R.id.iv_share_wechat:
                shareToPlatform(PLATFORM_WEIXIN);
                break;
            case R.id.iv_share_pyq:
                shareToPlatform(PLATFORM_WEIXIN_CIRCLE);
                break;
            case R.id.iv_share_sina:
                shareToPlatform(PLATFORM_SINA);
                break;
            case R.id.save_to_panoramic:
                // The listener is null if getActivity returned null when onCreateView ran, and in
                // that case the click is ignored.
                if (activityListener != null) {
                    activityListener.onDismiss();
                }
                break;
            case R.id.set_to_wall:
                // The event is logged before the attempt, so it counts tries whether or not the
                // wallpaper is then set.
                Analytics.trackEvent(getContext(), "room_set_as_background");
                setAsWallpaper(photoPath);
            break;
        }
    }

    /**
     * 0: portrait photo frame, 1: landscape photo frame
     */
    public void applyPhotoLayout(int orientation, String photoPath) {
        // A null or empty path returns before any change, so the previous photo and photoPath stay
        // as they were.
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        // The casts require both views to sit directly in a ConstraintLayout; the params objects
        // are edited in place and then set back below so the views lay out again.
        ConstraintLayout.LayoutParams photoFrameLayoutParams = (ConstraintLayout.LayoutParams) photoFrame.getLayoutParams();

        ConstraintLayout.LayoutParams shareBtnLayoutParams = (ConstraintLayout.LayoutParams) shareQqButton.getLayoutParams();

        switch (orientation) {
            case 0:
                photoFrameLayoutParams.width = DensityUtil.dpToPx(getContext(), 182f);

                photoFrameLayoutParams.height = DensityUtil.dpToPx(getContext(), 315f);

                photoFrameLayoutParams.topMargin = DensityUtil.dpToPx(getContext(), 54f);

                shareBtnLayoutParams.bottomMargin = DensityUtil.dpToPx(getContext(), 30f);

                saveToPanoramicView.setVisibility(View.GONE);
                setToWallView.setVisibility(View.VISIBLE);

                break;
            case 1:
                photoFrameLayoutParams.width = DensityUtil.dpToPx(getContext(), 272f);

                photoFrameLayoutParams.height = DensityUtil.dpToPx(getContext(), 166f);

                photoFrameLayoutParams.topMargin = DensityUtil.dpToPx(getContext(), 84f);

                shareBtnLayoutParams.bottomMargin = DensityUtil.dpToPx(getContext(), 242f);

                saveToPanoramicView.setVisibility(View.GONE);
                setToWallView.setVisibility(View.GONE);

                break;
        }

        photoFrame.setLayoutParams(photoFrameLayoutParams);

        shareQqButton.setLayoutParams(shareBtnLayoutParams);

        // The path is stored before the album save and the load, so later share and wallpaper
        // clicks act on the photo now shown.
        this.photoPath = photoPath;

        AlbumUtil.saveToAlbum(getContext(), photoPath);

        loadPhoto(photoPath);
    }

    private void loadPhoto(String photoPath) {
        // The format and cache options are set on the request before into, which starts the load
        // into photoView.
        ImageRequest request = ImageLoader.with(getContext()).load(photoPath).build();
        request.setFormat(BitmapFormat.PREFER_ARGB_8888);
        request.skipMemoryCache();
        request.into(photoView);
    }

    /**
     * Streams the file at the path to the system wallpaper through WallpaperManager.setStream and
     * reports the result with a toast. An empty path and any IOException, from opening the file or
     * from setting the wallpaper, show the same error toast. The success toast appears only after
     * setStream returns.
     */
    private void setAsWallpaper(String photoPath) {

        WallpaperManager wpm = WallpaperManager.getInstance(getContext());
        try{
            if(TextUtils.isEmpty(photoPath)){
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_error), Toast.LENGTH_SHORT).show();
                return;
            }
            FileInputStream out = new FileInputStream(photoPath);
            try {
                wpm.setStream(out);
            } finally {
                out.close();
            }
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_success), Toast.LENGTH_SHORT).show();
        }catch(IOException e){
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the fragment with the push_bottom animations instead of removing it, so its views and
     * photoPath remain for the next applyPhotoLayout. commitAllowingStateLoss lets the hide go
     * through even after the activity has saved its state.
     */
    private void closeFragment() {
        FragmentActivity activity = getActivity();

        // With no attached activity there is no fragment manager, so the method does nothing.
        if (activity == null) {
            return;
        }

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out)
                .hide(SaveRoomFragment.this).commitAllowingStateLoss();

        ((EditRoomActivity)getActivity()).updateStatusBar(false);

        // Runs the committed hide now rather than on the next main-thread pass; an
        // IllegalStateException from this call is ignored, and the hide stays committed.
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // Do nothing here
        }
    }

    /**
     * Routes an internal platform code to its share method, each of which reads the stored
     * photoPath; any other code does nothing.
     */
    private void shareToPlatform(int platform) {
        switch (platform) {
            case PLATFORM_QQ:
                shareToQq(photoPath);
                break;
            case PLATFORM_QZONE:
                shareToQzone(photoPath);
                break;
            case PLATFORM_SINA:
                shareToWeibo(photoPath);
                break;
            case PLATFORM_WEIXIN:
                shareToWeixin(photoPath);
                break;
            case PLATFORM_WEIXIN_CIRCLE:
                shareToMoments(photoPath);
                break;
        }
    }

    /**
     * The five share methods follow one pattern. Each logs a click event labelled with its
     * platform, wraps the photo file in a UMImage with QUALITY compression, and sends it through a
     * ShareAction whose callbacks go to shareListener. The File is built from photoPath, so
     * applyPhotoLayout must have stored a path first.
     */
    private void shareToQq(String photoPath) {
        Analytics.trackEvent(getContext(), "room_save_share_click", "QQ");

        UMImage imagelocal = new UMImage(getActivity(), new File(photoPath));
        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.QQ)
                .withMedia(imagelocal)
                .setCallback(shareListener)
                .share();
    }

    private void shareToQzone(String photoPath) {
        Analytics.trackEvent(getContext(), "room_save_share_click", "QQ空间");

        UMImage imagelocal = new UMImage(getActivity(), new File(photoPath));
        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(imagelocal)
                .setCallback(shareListener)
                .share();
    }

    private void shareToWeibo(String photoPath) {
        Analytics.trackEvent(getContext(), "room_save_share_click", "微博");

        UMImage imagelocal = new UMImage(getActivity(), new File(photoPath));
        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;

        // Only the Weibo share also attaches a description string from resources alongside the
        // image.
        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(imagelocal)
                .withText(getActivity().getResources().getString(R.string.photo_share_des_weibo))
                .setCallback(shareListener)
                .share();
    }

    private void shareToWeixin(String photoPath) {
        Analytics.trackEvent(getContext(), "room_save_share_click", "微信");

        UMImage imagelocal = new UMImage(getActivity(), new File(photoPath));
        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(imagelocal)
                .setCallback(shareListener)
                .share();
    }

    private void shareToMoments(String photoPath) {
        Analytics.trackEvent(getContext(), "room_save_share_click", "朋友圈");

        UMImage imagelocal = new UMImage(getActivity(), new File(photoPath));
        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(imagelocal)
                .setCallback(shareListener)
                .share();
    }

    /**
     * One listener serves all five platforms. Each result callback checks getActivity first,
     * because getActivity returns null once the fragment is detached and the toast needs that
     * activity. onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (getActivity() == null) {
                return;
            }

            if(CommConfig.DEBUG)
                Log.d("plat","platform"+platform);

            // Success events reuse the platform labels of the click events, so clicks and
            // successes pair up per platform; any other SHARE_MEDIA value logs no event but still
            // gets the toast.
            switch (platform) {
                case QQ:
                    Analytics.trackEvent(getActivity(), "room_save_share_success", "QQ");
                break;
                case WEIXIN:
                    Analytics.trackEvent(getActivity(), "room_save_share_success", "微信");
                break;
                case QZONE:
                    Analytics.trackEvent(getActivity(), "room_save_share_success", "QQ空间");
                break;
                case SINA:
                    Analytics.trackEvent(getActivity(), "room_save_share_success", "微博");
                break;
                case WEIXIN_CIRCLE:
                    Analytics.trackEvent(getActivity(), "room_save_share_success", "朋友圈");
                break;
            }

            // The toast text is the platform value's string form followed by the success message.
            Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_success), Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (getActivity() == null) {
                return;
            }
            // The failure toast is always shown once an activity exists; the throwable's message
            // is logged only when t is non-null and CommConfig.DEBUG is set.
            Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_fail), Toast.LENGTH_SHORT).show();

            if (t != null) {
                if(CommConfig.DEBUG)
                    Log.d("throw", "throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (getActivity() == null) {
                return;
            }
            // Cancellation shows its own toast, with the same platform prefix, and logs no
            // analytics event.
            Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_cancel), Toast.LENGTH_SHORT).show();
        }
    };
}
