/*
 * Shows an update prompt whose text and button behaviour come from the update JSON held in
 * AppConfig. onCreate styles the views, parses that JSON and, when the force-update field is
 * non-empty, fills in the title, the size or already-downloaded notice, and the description.
 * bindButtons then stores the parsed result, which startDownload later reads to start
 * DownLoadService. Under force type "1", confirming leaves the dialog open and cancelling finishes
 * the app's tracked activities.
 */
package com.brirono.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.Analytics;
import com.brirono.app.AppConfig;
import com.brirono.app.DrawableUtils;
import com.brirono.app.DrawableUtils.GradientBuilder;
import com.brirono.app.JsonUtil;
import com.brirono.app.JxlyApplication;
import com.brirono.app.Md5Utils;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.UpdateAppResult;
import com.brirono.app.service.DownLoadService;
import com.brirono.app.ui2.Challenge2Activity;
import com.brirono.app.ui2.Feedback2Activity;
import com.brirono.app.ui2.HomeActivity;
import com.brirono.app.ui2.InviteActivity;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.app.ui2.Lottery2Activity;
import com.brirono.app.ui2.Setting2Activity;
import com.brirono.app.ui2.StoreActivity;
import com.brirono.app.ui2.WardrobeActivity;
import com.sakuragamer.jxly.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 版本过期的通知提示Dialog
 */
public class UpdateDialog extends Dialog {
	Button okButton;

	Button cancelButton;

	TextView titleText;

	/**
	 * Null until bindButtons runs, so startDownload reports false before that.
	 */
	private UpdateAppResult updateResult;

	private CancelListener cancelListener;

	/**
	 * Read only in onCreate, so it must be set before the dialog is first shown to replace the
	 * server description.
	 */
	public String description = null;

	/**
	 * Kept apart from getContext() because the permission request casts it to Activity.
	 */
	private Context context;

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		LinearLayout ll_all_bg = (LinearLayout) findViewById(R.id.ll_all_bg);
		okButton = (Button) findViewById(R.id.umeng_update_id_ok);
		cancelButton = (Button) findViewById(R.id.umeng_update_id_cancel);

		// Each builder is applied to one view, giving the background and both buttons their own
		// drawables.
		GradientBuilder bgBuilder = DrawableUtils.newGradientBuilder();
		bgBuilder.setSolidColorRes(context, R.color.dialog_update_bg);
		bgBuilder.setCornerRadius(context, (float) context.getResources().getInteger(R.integer.dialog_update_radius));
		bgBuilder.applyTo(ll_all_bg);

		GradientBuilder okBuilder = DrawableUtils.newGradientBuilder();
		okBuilder.setSolidColor(context.getResources().getColor(R.color.dialog_ok_bg));
		okBuilder.setStroke(getContext(), 2.0F, this.context.getResources().getColor(R.color.dialog_ok_stroke));
		okBuilder.setCornerRadius(getContext(), 30.0F);
		okBuilder.applyTo(okButton);

		GradientBuilder cancelBuilder = DrawableUtils.newGradientBuilder();
		cancelBuilder.setSolidColor(context.getResources().getColor(R.color.dialog_cancel_bg));
		cancelBuilder.setStroke(getContext(), 2.0F, this.context.getResources().getColor(R.color.dialog_cancel_stroke));
		cancelBuilder.setCornerRadius(getContext(), 30.0F);
		cancelBuilder.applyTo(cancelButton);

		titleText = (TextView) findViewById(R.id.txt_tit);
		TextView content = (TextView) findViewById(R.id.umeng_update_content);

		// Reloads the config first so updateJson reflects what is stored, not a stale value.
		AppConfig.loadConfig(context);
		String appverjson = AppConfig.updateJson;
		if (appverjson != null && !"".equals(appverjson)) {
			// Text lacking "code" is skipped entirely, leaving the layout's default texts and no
			// click listeners.
			if (AppConfig.updateJson.contains("code")) {
				UpdateAppResult appver = JsonUtil.parseUpdateResult(AppConfig.updateJson);
				String forceType = appver.getData().getForceUpdate();
				// With an empty force type nothing is filled in and the buttons get no listeners.
				if (forceType != null && !"".equals(forceType)) {
					String tit = context.getResources().getString(R.string.update_new_version) + appver.getData().getVersion() + "\n";
					titleText.setText(context.getResources().getString(R.string.update_tit) + "(" + appver.getData().getVersion() + ")");

					// 更改显示字符串
					String filesize = context.getString(R.string.update_apk_downed);
					String filePath = CommConfig.getApkPath();
					// 检测是否跟下载的包一致，如果不一致显示包大小
					if (CommConfig.DEBUG) {
						Log.d("----MD5----", Md5Utils.getFileMd5(new File(filePath)) + "|\n" + appver.getData().getMd5());
					}
					// With no APK at the path, the size line is shown instead of the downloaded
					// notice.
					if (!new File(filePath).exists()) {
						// Size is a byte count in a string; "5242880" gives 5242880 / 1024 / 1024
						// = 5.0, formatted as "5.00MB".
						double sizefloat = Integer.valueOf(appver.getData().getSize()).intValue() / 1024.00 / 1024.00;
						DecimalFormat df = new DecimalFormat("0.00");
						filesize = context.getResources().getString(R.string.update_apk_size) + df.format(sizefloat) + "MB";
					} else if (new File(filePath).exists() && !Md5Utils.getFileMd5(new File(filePath)).equals(appver.getData().getMd5())) {
						double sizefloat = Integer.valueOf(appver.getData().getSize()).intValue() / 1024.00 / 1024.00;
						DecimalFormat df = new DecimalFormat("0.00");
						filesize = context.getResources().getString(R.string.update_apk_size) + df.format(sizefloat) + "MB";
					}
					// 更改描述
					String desc = "\n" + appver.getData().getDescription();
					if (description != null) {
						desc = "\n" + description;
					}
					content.setText(tit + filesize + "\n" + desc);
					// Values other than "0", "1" or "2" show the text but bind no buttons.
					if ("0".equals(forceType)) {
						bindButtons(appver, forceType);
					} else if ("1".equals(forceType)) { // 强制更新
						cancelButton.setText(context.getResources().getString(R.string.update_cancel_app));
						bindButtons(appver, forceType);
					} else if ("2".equals(forceType)) {
						bindButtons(appver, forceType);
					}
				}

			}
		}

	}

	/**
	 * On API 23 and above without storage permission this only asks for it and returns, so the
	 * download does not start from this call.
	 */
	private void requestPermissionThenDownload() {
		if (Build.VERSION.SDK_INT >= 23) {
			boolean hasWriteStorage = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (!hasWriteStorage) {
				// Requires the dialog to have been built with an Activity context, or the cast
				// throws.
				ActivityCompat.requestPermissions(((Activity) context), new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 22649);
				return;
			} else {
				startDownload();
			}
		} else {
			startDownload();
		}
	}

	/**
	 * Returns whether a download was handed to the service, which is only possible once
	 * bindButtons has stored a result.
	 */
	public boolean startDownload() {
		if (updateResult != null) {
			DownLoadService.startDownload(context, updateResult.getData().getUrl(), updateResult.getData().getMd5(), false);
			return true;
		}
		return false;
	}

	/**
	 * Must run after the buttons are looked up in onCreate, since it sets listeners on them.
	 */
	private void bindButtons(final UpdateAppResult updateResult, final String forceType) {

		this.updateResult = updateResult;

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = UpdateDialog.this.context;
				// For a forced update the dialog stays up after confirming, so the user cannot
				// continue without it.
				if (!forceType.equals("1")) {
					dismiss();
					if (cancelListener != null) {
						cancelListener.onCancel();
					}
				}
				JxlyApplication app = JxlyApplication.instance;
				// A download already under way blocks a second one, but the dialog has already
				// been dismissed for non-forced types.
				if (app != null && app.downloading) {
					return;
				}
				requestPermissionThenDownload();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent(context, "main_version_2", "取消");
				// Cancelling a forced update finishes each tracked screen instance that is set,
				// instead of informing the listener.
				if (forceType.equals("1")) {
					finishActivity(Challenge2Activity.instance);
					finishActivity(Feedback2Activity.instance);
					finishActivity(InviteActivity.instance);
					finishActivity(LoginActivity.instance);
					finishActivity(Lottery2Activity.instance);
					finishActivity(Setting2Activity.currentInstance);
					finishActivity(StoreActivity.instance);
					finishActivity(WardrobeActivity.instance);
					finishActivity(HomeActivity.instance);
				} else {
					if (cancelListener != null) {
						cancelListener.onCancel();
					}
				}
				Context context = UpdateDialog.this.context;
				UpdateDialog.this.dismiss();
			}

			private void finishActivity(Activity activity) {
				if (activity != null) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * The listener is notified both when a non-forced update is confirmed and when a non-forced
	 * prompt is cancelled.
	 */
	public void setCancelListener(CancelListener clickCancel) {
		this.cancelListener = clickCancel;
	}

	public interface CancelListener {
		void onCancel();
	}
}
