/*
 * Common base for the app's FragmentActivity screens. onCreate applies the locale, records the
 * screen size, checks the package signature in non-debug builds, registers a receiver for
 * system-dialog and screen-off broadcasts, and checks for a display notch. Between onResume and
 * onPause, background music is started and a local offline receiver is registered. That pairing
 * must hold, because onPause uses the receiver created in onResume. Subclasses also get view
 * lookup, fragment add, show and hide helpers, and a lazily built loading dialog.
 */
package com.brirono.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.service.BGMService;
import com.brirono.app.service.OfflineReceiver;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui.WelcomeActivity;
import com.sakuragamer.jxly.R;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements LocaleHelper.LocaleCallback {

	/**
	 * Screen width and height are written only by initScreenSize during onCreate, so they keep the
	 * values measured at creation.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Loading dialog, built on the first showDialog call and reused afterwards.
	 */
	private Dialog dialog;
	/**
	 * Together with transitionStyle, this picks the exit animation in onBackPressed: style 2
	 * slides right, style 1 slides to the bottom, and any other style with sliding enabled leaves
	 * the default animation.
	 */
	private boolean slideAnimEnabled = true;
	private int transitionStyle = 1;
	/**
	 * Set to true by ScreenReceiver on home, recent-apps or screen-off, and reset to false at the
	 * start of each onResume.
	 */
	protected boolean isBackground = false;
	private ScreenReceiver screenReceiver;
	/**
	 * Set as the first step of onDestroy so that showDialog refuses to show anything while the
	 * activity is being torn down.
	 */
	public boolean isDestroyed = false;
	public boolean isNotch = false;
	/**
	 * Replaced with a new instance on every onResume and unregistered in onPause, so onPause
	 * depends on onResume having run first.
	 */
	OfflineReceiver offlineReceiver;

	public <T extends View> T findView(@IdRes int id) {
		return findView(id, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(@IdRes int id, View.OnClickListener onClickListener) {
		T ret = (T) findViewById(id);
		if (onClickListener != null) {
			ret.setOnClickListener(onClickListener);
		}
		return ret;
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public void showToast(String msg) {
		// A null message is shown as the text "null" instead of failing.
		Toast.makeText(this, (msg == null) ? "null" : msg, Toast.LENGTH_SHORT).show();
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocaleHelper.setLocaleForActivity(this);

		if (!getClass().getSimpleName().contains("CutPasteActivity")) {
		}
		initScreenSize();

		// 非调试包校验签名，欢迎页和主页除外
		if(!CommConfig.DEBUG){
			// Full class names are compared, so subclasses of WelcomeActivity or MainActivity are
			// still checked.
			if(!getClass().getName().equals(WelcomeActivity.class.getName()) &&
					!getClass().getName().equals(MainActivity.class.getName())){
				// A failed check kills this app's own process at once, and the rest of onCreate
				// does not run.
				if(!SignatureVerifier.verifySignature(this, this.getPackageName(), "d2d8defee7ca4410f55a77818c23aab0")){
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}

		// 初始化
		screenReceiver = new ScreenReceiver();
		// Registered on the activity context here and unregistered in onDestroy; these two calls
		// must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// 刘海屏检测
		NotchHelper.checkNotch(this, new NotchHelper.NotchCallback() {
			@Override
			public void onNotchChecked(boolean isNotch) {
				// Only notch devices are changed. A WelcomeActivity whose window NotchHelper
				// already treats as a notch window keeps fullscreen; every other case clears
				// FLAG_FULLSCREEN so the status bar shows.
				if(!isNotch) return;
				BaseActivity.this.isNotch = true;
				if(BaseActivity.this instanceof WelcomeActivity) {
					Window window = BaseActivity.this.getWindow();
					if(NotchHelper.isNotchWindow(window)) return;
				}
				BaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
	}

	public boolean isNotch() {
		return isNotch;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void initScreenSize() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Reads the size through the deprecated Display getters first, and falls back to the
		// resource DisplayMetrics if any exception is thrown.
		try {
			this.screenWidth = wm.getDefaultDisplay().getWidth();
			this.screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
		}
	}

	public void setTransitionStyle(boolean slideAnimEnabled, int style) {
		this.slideAnimEnabled = slideAnimEnabled;
		this.transitionStyle = style;
	}

	public int getScreenWidth() {
		return this.screenWidth;
	}

	public int getScreenHeight() {
		return this.screenHeight;
	}

	public void onBackPressed() {
		try {
			// If the default back handling throws, the activity is finished directly, so a back
			// press always leaves the screen.
			super.onBackPressed();
		} catch (Exception e) {
			super.finish();
		}
		if (this.slideAnimEnabled) {
			switch (this.transitionStyle) {
			case 2:
				this.overridePendingTransition(com.sakuragamer.jxly.R.anim.push_right_in,
						com.sakuragamer.jxly.R.anim.push_right_out);
				return;
			case 1:
				this.overridePendingTransition(com.sakuragamer.jxly.R.anim.push_bottom_out2,
						com.sakuragamer.jxly.R.anim.push_bottom_out3);
				return;
			}

		} else {
			this.overridePendingTransition(com.sakuragamer.jxly.R.anim.fade_in, com.sakuragamer.jxly.R.anim.fade_out);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// NullPointerException and IndexOutOfBoundsException raised while dispatching a touch are
		// logged and swallowed, and returning true reports the event as consumed.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (final NullPointerException ex) {
			Log.e("dispatchTouchEvent", "BaseActivity ate NullPointerException.", ex);
		} catch (final IndexOutOfBoundsException e) {
			Log.e("dispatchTouchEvent", "BaseActivity ate IndexOutOfBoundsException.", e);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		// Undoes the registerReceiver call from onCreate.
		unregisterReceiver(screenReceiver);
		try {
			super.onDestroy();
		} catch (final RuntimeException e) {
			final String msg = e.getLocalizedMessage();
			if (null != msg && msg.contains("AdapterDataSetObserver")) {
				// do nothing.
			} else {
				throw e;
			}
		}
	}

	protected void onPause() {
		super.onPause();
		Analytics.pauseAnalytics(this);

		// The anonymous callback holds a reference to this activity, so it is cleared before the
		// receiver is unregistered.
		offlineReceiver.setCallback(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
	}

	protected void onResume() {
		super.onResume();

		LocaleHelper.refreshActivityLocale(this);

		Analytics.resumeAnalytics(this);

		// Reset just before the music check, so BGMService.start always receives false from this
		// call.
		this.isBackground = false;

		if (AccountManager.getInstance(this).isMusicEnabled()) {
			BGMService.start(this, isBackground);
		}

		// 注册离线广播监听
		final IntentFilter intentFilter = new IntentFilter("offline_action");
		intentFilter.addCategory("android.intent.category.DEFAULT");
		// On an offline broadcast, the callback shows a PaySuccessDialog with mode 3 and empty
		// text, and a Handler on the receiving thread dismisses it 2000 ms later.
		offlineReceiver = new OfflineReceiver();
		offlineReceiver.setCallback(new OfflineReceiver.Callback() {
			@Override
			public void onCallback() {
				final PaySuccessDialog toastDialog = new PaySuccessDialog(BaseActivity.this, 3, "");
				toastDialog.show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toastDialog.dismiss();
					}
				}, 2000);
			}
		});
		// LocalBroadcastManager delivers only in-process broadcasts, so only "offline_action"
		// intents sent inside the app reach this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(offlineReceiver, intentFilter);

	}

	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// A missing reason extra is ignored. Only the reasons "homekey", "recentapps" or
				// the screen-off action string mark the page as background and stop the music when
				// music is enabled.
				String reason = intent.getStringExtra("reason");

				if (reason == null)
					return;
				if (reason.equals("homekey") || reason.equals("recentapps")
						|| reason.equals(Intent.ACTION_SCREEN_OFF)) {

					// 页面不可见了，停止播放BGM
					BaseActivity.this.isBackground = true;

					if (AccountManager.getInstance(BaseActivity.this).isMusicEnabled()) {
						BGMService.stop(BaseActivity.this);
					}
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 熄屏

				// 页面不可见了，停止播放BGM
				BaseActivity.this.isBackground = true;

				if (AccountManager.getInstance(BaseActivity.this).isMusicEnabled()) {
					BGMService.stop(BaseActivity.this);
				}
			}

		}

	}

	public Fragment getFragmentByTag(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}

	/**
	 * When isShow is false, the fragment is added and hidden in the same transaction, so it is
	 * attached but never shown. commitAllowingStateLoss avoids throwing after state is saved, and
	 * executePendingTransactions runs the change immediately; any IllegalStateException from that
	 * call is ignored.
	 */
	public void addFragment(Fragment fragment, int viewId, int enterAnim, int exitAnim, String tag, boolean isShow) {
		FragmentManager fm = getSupportFragmentManager();
		if (isShow) {
			fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(viewId, fragment, tag).commitAllowingStateLoss();
		} else {
			fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(viewId, fragment, tag).hide(fragment).commitAllowingStateLoss();
		}
		try {
			fm.executePendingTransactions();
		} catch (IllegalStateException ex) {
		}
	}

	/**
	 * Toggles visibility: a hidden fragment is shown with the bottom-in animation and a visible
	 * one is hidden. A fragment that is not added is left unchanged.
	 */
	public void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		if (fragment.isAdded()) {
			if (fragment.isHidden()) {
				fm.beginTransaction().setCustomAnimations(com.sakuragamer.jxly.R.anim.push_bottom_in,
						com.sakuragamer.jxly.R.anim.push_bottom_out).show(fragment).commitAllowingStateLoss();
			} else {
				fm.beginTransaction().setCustomAnimations(com.sakuragamer.jxly.R.anim.push_bottom_out2,
						com.sakuragamer.jxly.R.anim.push_bottom_out3).hide(fragment).commitAllowingStateLoss();
			}
			try {
				fm.executePendingTransactions();
			} catch (IllegalStateException ex) {
			}
		}
	}

	/**
	 * Shows the fragment only when it is hidden and isShow is true, and hides it whenever isShow
	 * is false. A visible fragment with isShow true, or a fragment that is not added, is left
	 * unchanged.
	 */
	public void switchFragment(Fragment fragment, int enterAnim, int exitAnim, boolean isShow) {
		FragmentManager fm = getSupportFragmentManager();
		if (fragment.isAdded()) {
			if (fragment.isHidden() && isShow) {
				fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).show(fragment).commitAllowingStateLoss();
			} else {
				if(!isShow) fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).hide(fragment).commitAllowingStateLoss();
			}
			try {
				fm.executePendingTransactions();
			} catch (IllegalStateException ex) {
			}
		}
	}

	public boolean isFragmentVisible(Fragment fragment) {
		if (fragment == null)
			return false;
		return fragment.isAdded() && !fragment.isHidden();
	}

	private void initDialog() {
		if (this.dialog != null)
			return;
		this.dialog = new LoadingDialog(this, com.sakuragamer.jxly.R.style.DialogTheme);
	}

	public void showDialog() {
		this.showDialog(true);
	}

	public void showDialog(boolean cancelable) {
		// 优化崩溃：如果页面不存在(已调用onDestroy方法)显示dialog会brocker
		if (isDestroyed)
			return;
		if (this.dialog == null)
			initDialog();
		// cancelable is applied on every call, so the most recent showDialog call decides it.
		this.dialog.setCancelable(cancelable);
		this.dialog.show();
	}

	public void dismissDialog() {
		// Calling this before any showDialog does nothing.
		if (this.dialog == null)
			return;
		this.dialog.dismiss();
	}

    @Override
    public void onLocaleChanged2(Locale locale) {

    }
}
