/*
 * Shows a photo from a file path and lets the user share it through the Umeng ShareAction API,
 * save it as an avatar image, or set it as the wallpaper. The path arrives in the "photo_path"
 * argument and is kept in savedPath, which every action reads. When saveImage writes a cropped
 * JPEG to the cache directory successfully, savedPath points to that copy, so later shares and
 * wallpaper use it. onClick maps button ids to codes for shareToPlatform, and its per-platform
 * methods share one listener that reports the outcome by toast and analytics event.
 * applyLayoutMode switches the views between a tall photo layout and a square avatar layout, and
 * closeFragment hides the fragment and tells MainActivity.
 */
package com.brirono.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.widget.RoundFrameLayout;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePhotoFragment extends BaseFragment implements View.OnClickListener{
	private ImageView backButton;
	private ImageView photoView;
	private TextView saveAvatarButton;
	private TextView setWallButton;
	private TextView titleText;
	private LinearLayout shareList;
	private ImageView qqButton;
	private ImageView qzoneButton;
	private ImageView wechatButton;
	private ImageView timelineButton;
	private ImageView weiboButton;
	private RoundFrameLayout photoFrame;
	private String savedPath;

	/**
	 * The path is stored under "photo_path", the key that onCreateView reads back.
	 */
	public static SharePhotoFragment newInstance(String photoPath){
		Bundle args= new Bundle();
		args.putString("photo_path",photoPath);

		SharePhotoFragment fragment = new SharePhotoFragment();
		fragment.setArguments(args);

		return fragment;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_photo,container,false);
		// initViews must run first because it assigns photoView, which is used just below.
		initViews(view);
		if (getArguments() != null) {
			savedPath = getArguments().getString("photo_path");
			// decodeFile returns null for a missing or unreadable file. The image then stays
			// empty, but savedPath still holds the path.
			photoView.setImageBitmap(BitmapFactory.decodeFile(savedPath));
		}
		return view;
	}

	private void initViews(View view) {
		shareList=(LinearLayout) view.findViewById(R.id.ll_share_list);
		titleText =(TextView) view.findViewById(R.id.tv_save_tit);
		photoView=(ImageView) view.findViewById((R.id.sv_photo));
		photoFrame = (RoundFrameLayout) view.findViewById(R.id.rf_photo);
		backButton = (ImageView) view.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		qqButton=(ImageView) view.findViewById(R.id.iv_share_qq);
		qzoneButton=(ImageView) view.findViewById(R.id.iv_share_zone);
		wechatButton=(ImageView) view.findViewById(R.id.iv_share_wechat);
		timelineButton=(ImageView) view.findViewById(R.id.iv_share_pyq);
		weiboButton=(ImageView) view.findViewById(R.id.iv_share_sina);
		qqButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		timelineButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		saveAvatarButton = (TextView) view.findViewById(R.id.save_to_head);
		// Both buttons get the same look, a 2dp stroke with 30dp corners, but each comes from its
		// own builder, so each view owns a separate GradientDrawable.
		DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
		builder.setSolidColor(getResources().getColor(R.color.setting_btn_bg));
		builder.setStroke(getContext(),2.0f, getResources().getColor(R.color.setting_btn_stroke));
		builder.setCornerRadius(getContext(),30.0f);
		builder.applyTo(saveAvatarButton);
		saveAvatarButton.setOnClickListener(this);
		setWallButton = (TextView) view.findViewById(R.id.set_to_wall);
		DrawableUtils.GradientBuilder builder2 = DrawableUtils.newGradientBuilder();
		builder2.setSolidColor(getResources().getColor(R.color.setting_btn_bg));
		builder2.setStroke(getContext(),2.0f, getResources().getColor(R.color.setting_btn_stroke));
		builder2.setCornerRadius(getContext(),30.0f);
		builder2.applyTo(setWallButton);
		setWallButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The share codes do not follow the screen order: iv_share_sina is 2 and iv_share_wechat
		// is 3, which matches the switch in shareToPlatform.
		switch (v.getId()) {
			case R.id.back:
				closeFragment();
				break;
			case R.id.iv_share_qq:
				shareToPlatform(0);
				break;
			case R.id.iv_share_zone:
				shareToPlatform(1);
				break;
			case R.id.iv_share_sina:
				shareToPlatform(2);
				break;
			case R.id.iv_share_wechat:
				shareToPlatform(3);
				break;
			case R.id.iv_share_pyq:
				shareToPlatform(4);
				break;
			case R.id.save_to_head:
				Analytics.trackEvent(getContext(), "saved_portraits");
				// saveImage runs first so that, when its write succeeds, saveToAlbum receives the
				// new cropped file. If the write fails, it receives the previous path.
				saveImage(savedPath);
				AlbumUtil.saveToAlbum(getContext(), savedPath);
				break;
			case R.id.set_to_wall:
				Analytics.trackEvent(getContext(), "saved_wallpaper");
				setAsWallpaper(savedPath);
				break;
		}
	}

	/**
	 * Switches to the avatar layout, crops and shows the photo, then writes it as a new JPEG. On
	 * failure it returns with no message, and savedPath keeps its previous value.
	 */
	private void saveImage(String photoPath) {
		// The layout switches before decoding, so it stays in avatar mode, with both action
		// buttons gone, even when the file cannot be decoded.
		applyLayoutMode(1);
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
		if (bitmap == null) {
			return;
		}
		// The cropped bitmap replaces the decoded one and is both displayed and written to the
		// file below.
		bitmap = BitmapUtils.cropToScreen(getContext(), bitmap, 125, 30, 110, 110);
		photoView.setImageBitmap(bitmap);
		// Kept so that each failure branch can restore savedPath.
		String previousPath = savedPath;
		FileOutputStream fout;
		try {
			String path = CacheDirUtils.getCacheDirPath(getContext());
			// The file is named after the current time in milliseconds, so saves made at different
			// moments go to different files in the cache directory.
			savedPath = path + "/" + System.currentTimeMillis() + ".jpg";
			fout = new FileOutputStream(savedPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedPath = previousPath;
			return;
		}
		// written stays false if compress throws, and compress itself returns false when it cannot
		// encode.
		boolean written = false;
		try {
			// Quality 100 is the highest JPEG quality. Any failure while writing or closing
			// removes the new file and keeps the previous savedPath.
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fout.close();
			} catch (IOException e) {
				// A failed close may leave an incomplete file, so it counts as a failed write.
				written = false;
			}
		}
		if (!written) {
			// Deleting the file leaves no partial or empty JPEG behind after a failed save.
			new File(savedPath).delete();
			savedPath = previousPath;
		}
	}

	/**
	 * Mode 0 is the tall photo layout: a 182x315dp frame around a 170x303dp image, the share list
	 * 30dp above the bottom, and both action buttons visible. Mode 1 is the square avatar layout:
	 * a 124dp frame around a 110dp image, the share list raised to 170dp, and both buttons gone.
	 * Any other value changes nothing.
	 */
	public void applyLayoutMode(int mode){
		switch (mode){
			case 0:
				// These casts require photoFrame and shareList to sit in a ConstraintLayout and
				// photoView in a FrameLayout; any other parent type throws ClassCastException.
				ConstraintLayout.LayoutParams rfParams = (ConstraintLayout.LayoutParams) photoFrame.getLayoutParams();
				rfParams.width = DensityUtil.dpToPx(getContext(),182f);
				rfParams.height = DensityUtil.dpToPx(getContext(),315f);
				photoFrame.setLayoutParams(rfParams);

				FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams)photoView.getLayoutParams();
				photoParams.width = DensityUtil.dpToPx(getContext(),170f);
				photoParams.height = DensityUtil.dpToPx(getContext(),303f);
				photoView.setLayoutParams(photoParams);

				ConstraintLayout.LayoutParams shareLayoutParams = (ConstraintLayout.LayoutParams) shareList.getLayoutParams();
				shareLayoutParams.bottomMargin = DensityUtil.dpToPx(getContext(),30f);
				shareList.setLayoutParams(shareLayoutParams);

				titleText.setText(getResources().getString(R.string.share_photo_save_toast_txt));

				saveAvatarButton.setVisibility(View.VISIBLE);
				setWallButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				ConstraintLayout.LayoutParams params_rf_head = (ConstraintLayout.LayoutParams) photoFrame.getLayoutParams();
				params_rf_head.width = DensityUtil.dpToPx(getContext(),124f);
				params_rf_head.height = DensityUtil.dpToPx(getContext(),124f);
				photoFrame.setLayoutParams(params_rf_head);

				FrameLayout.LayoutParams params_head = (FrameLayout.LayoutParams)photoView.getLayoutParams();
				params_head.width = DensityUtil.dpToPx(getContext(),110f);
				params_head.height = DensityUtil.dpToPx(getContext(),110f);
				photoView.setLayoutParams(params_head);

				ConstraintLayout.LayoutParams shareParams = (ConstraintLayout.LayoutParams) shareList.getLayoutParams();
				shareParams.bottomMargin = DensityUtil.dpToPx(getContext(),170f);
				shareList.setLayoutParams(shareParams);

				titleText.setText(getResources().getString(R.string.share_photo_save_avatar_txt));

				saveAvatarButton.setVisibility(View.GONE);
				setWallButton.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * An IOException from opening or streaming the file shows the error toast. A failure while
	 * closing is ignored and does not change which toast was shown.
	 */
	private void setAsWallpaper(String path){
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			wallpaperManager.setStream(fileInputStream);
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_success), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_error), Toast.LENGTH_SHORT).show();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void closeFragment() {
		FragmentActivity activity = getActivity();
		// getActivity returns null once the fragment is detached, and then nothing happens.
		if(activity==null) return;
		// hide keeps the fragment, its views and savedPath alive so it can be shown again without
		// reloading. commitAllowingStateLoss lets the hide go through even after the activity has
		// saved its state.
		activity.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out)
				.hide(this)
				.commitAllowingStateLoss();
		((MainActivity) getActivity()).onShareVisibilityChanged(false);
		try {
			// This applies the hide at once instead of on a later main-thread pass. An
			// IllegalStateException, which is thrown for example while the manager is already
			// running transactions, is ignored and the commit stays pending.
			activity.getSupportFragmentManager().executePendingTransactions();
		} catch (IllegalStateException ex) {
		}
	}

	/**
	 * Codes outside 0 to 4 share nothing.
	 */
	private void shareToPlatform(int platform) {
		switch (platform) {
			case 0:
				shareToQq(savedPath);
				break;
			case 1:
				shareToQzone(savedPath);
				break;
			case 2:
				shareToWeibo(savedPath);
				break;
			case 3:
				shareToWeixin(savedPath);
				break;
			case 4:
				shareToTimeline(savedPath);
				break;
			default:
				break;
		}
	}

	/**
	 * One listener object serves all five share methods. Each callback returns early once the
	 * fragment is detached, because the toasts need the activity, and each toast text starts with
	 * the SHARE_MEDIA name.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		// A successful share is logged as "saved_share_result" with the label 成功; the error and
		// cancel callbacks use 失败 and 取消.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (getActivity() == null) {
				return;
			}
			if (CommConfig.DEBUG) {
				Log.d("plat", "platform" + platform);
			}
			Analytics.trackEvent(getContext(), "saved_share_result", "成功");
			Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_success), Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if (getActivity() == null) {
				return;
			}
			Analytics.trackEvent(getContext(), "saved_share_result", "失败");
			Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_fail), Toast.LENGTH_SHORT).show();
			// A null throwable only skips the debug log; the toast and event have already been
			// sent.
			if (t != null) {
				if (CommConfig.DEBUG) {
					Log.d("throw", "throw:" + t.getMessage());
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (getActivity() == null) {
				return;
			}
			Analytics.trackEvent(getContext(), "saved_share_result", "取消");
			Toast.makeText(getActivity(), platform + getActivity().getResources().getString(R.string.share_msg_cancel), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Records the click event, wraps savedPath in a UMImage with QUALITY compression, and starts a
	 * share whose outcome reaches shareListener. The other four methods differ only in platform,
	 * plus an added text for SINA.
	 */
	private void shareToQq(String savedPath) {
		Analytics.trackEvent(getContext(),"saved_share_click","QQ");
		UMImage imagelocal = new UMImage(getActivity(),new File(savedPath));
		imagelocal.compressStyle=UMImage.CompressStyle.QUALITY;
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
				.withMedia(imagelocal)
				.setCallback(shareListener).share();
	}

	private void shareToQzone(String savedPath) {
		Analytics.trackEvent(getContext(),"saved_share_click","QQ空间");
		UMImage imagelocal = new UMImage(getActivity(),new File(savedPath));
		imagelocal.compressStyle=UMImage.CompressStyle.QUALITY;
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
				.withMedia(imagelocal)
				.setCallback(shareListener).share();
	}

	private void shareToWeibo(String savedPath) {
		Analytics.trackEvent(getContext(),"saved_share_click","微博");
		UMImage imagelocal = new UMImage(getActivity(),new File(savedPath));
		imagelocal.compressStyle=UMImage.CompressStyle.QUALITY;
		// Only the SINA share adds text, taken from photo_share_des_weibo.
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
				.withMedia(imagelocal)
				.withText(getActivity().getResources().getString(R.string.photo_share_des_weibo))
				.setCallback(shareListener).share();
	}

	private void shareToWeixin(String savedPath) {
		Analytics.trackEvent(getContext(),"saved_share_click","微信");
		UMImage imagelocal = new UMImage(getActivity(),new File(savedPath));
		imagelocal.compressStyle=UMImage.CompressStyle.QUALITY;
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
				.withMedia(imagelocal)
				.setCallback(shareListener).share();
	}

	private void shareToTimeline(String savedPath) {
		Analytics.trackEvent(getContext(),"saved_share_click","朋友圈");
		UMImage imagelocal = new UMImage(getActivity(),new File(savedPath));
		imagelocal.compressStyle=UMImage.CompressStyle.QUALITY;
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.withMedia(imagelocal)
				.setCallback(shareListener).share();
	}
}
