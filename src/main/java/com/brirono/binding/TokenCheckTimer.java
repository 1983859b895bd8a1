/*
 * Runs a server token check on the main thread at a fixed interval, shortening the wait during the
 * last hour of the day so a check lands just after midnight. schedule() sets the interval and
 * posts the first delayed message. Each delivery runs onTick, recomputes the delay with
 * adjustCycle and posts the next message, until cancel() removes them. When the server answers
 * code 1, a local "offline_action" broadcast is sent and the stored token and binding details are
 * cleared.
 */
package com.brirono.binding;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;

import com.brirono.app.ApiClient;
import com.brirono.app.Call;
import com.brirono.app.JsonParser;
import com.brirono.app.JxlyApplication;
import com.brirono.app.StringCallback;
import com.brirono.app.SignUtil2;
import com.brirono.app.TimeUtil;
import com.brirono.binding.entity.SimpleResult;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

public class TokenCheckTimer {
	/**
	 * Each thread gets its own Handler, all on the main looper, so ticks always run on the main
	 * thread; cancel removes only messages posted through the calling thread's handler, but it
	 * removes those of every timer posted there.
	 */
	private static final ThreadLocal<Handler> handlerHolder = new ThreadLocal<Handler>() {
		@Override
		protected Handler initialValue() {
			return new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != 1) {
						return;
					}

					TokenCheckTimer timer = (TokenCheckTimer) msg.obj;
					if (timer == null) {
						return;
					}

					timer.onTick();
					timer.adjustCycle();
					// Reposts through the same handler, so the chain continues until cancel is
					// called from that handler's thread.
					sendMessageDelayed(obtainMessage(1, timer), timer.remainingMillis);
				}
			};
		}
	};

	private long cycleMillis;
	/**
	 * Delay until the next tick; it equals cycleMillis except during hour 23.
	 */
	private long remainingMillis;

	public TokenCheckTimer() {
	}

	/**
	 * @param aCardiacCycle unit is ms
	 */
	public void schedule(long aCardiacCycle) {
		cycleMillis = aCardiacCycle;
		remainingMillis = cycleMillis;
		adjustCycle();
		// Cancels before posting so this handler holds a single pending tick.
		cancel();
		postTick();
	}

	public void cancel() {
		handlerHolder.get().removeMessages(1);
	}

	private void postTick() {
		Message msg = handlerHolder.get().obtainMessage(1, this);
		handlerHolder.get().sendMessageDelayed(msg, remainingMillis);
	}

	public void onTick() {
		verifyToken(JxlyApplication.instance);
	}

	private void adjustCycle() {
		Time time = new Time();
		time.setToNow();
		int h = time.hour;
		int m = time.minute;

		// reduce cycle before midnight
		if (h == 23) {
			// For example, at 23:45 this gives 16 minutes, or 960000 ms; with a 30-minute cycle
			// the next tick then comes about a minute after midnight, where hour 0 restores the
			// full cycle.
			int leftMinute = 61 - m;
			long timeSchedule = leftMinute * 60 * 1000;
			if (timeSchedule < remainingMillis) {
				remainingMillis = timeSchedule;
			}

			return;
		}

		// restore the regular cycle outside the last hour of the day
		if (remainingMillis != cycleMillis) {
			remainingMillis = cycleMillis;
		}
	}

	private void verifyToken(final Context context) {
		if (context == null) {
			return;
		}

		final String token = BindingPrefs.getToken2(context);
		// With no stored token there is nothing to verify.
		if ("".equals(token)) {
			return;
		}

		String url = ApiClient.baseUrl+"cameraSeries/verifyToken.php";
		String appId = context.getResources().getString(R.string.app_id);
		String appSecret = context.getResources().getString(R.string.app_secret);
		String ts = TimeUtil.currentTimestamp();

		Map<String, String> params = new HashMap<String, String>();
		PaymentUtils.fillRequestParams(context, params);
		params.put("appId", appId);
		params.put("ts", ts);
		params.put("sign", SignUtil2.sign(appId + ts + appSecret));

		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", "Bearer "+token);

		ApiClient.request(url, headers, params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				SimpleResult result = null;
				try {
					JsonParser gson = new JsonParser();
					result = gson.fromJson(response, SimpleResult.class);
				} catch (Exception e){
				}
				// Unparseable replies, other codes and network errors leave the stored state
				// unchanged.
				if (result != null && result.getCode() == 1) {
					Intent intent = new Intent("offline_action");
					LocalBroadcastManager.getInstance(JxlyApplication.instance).sendBroadcast(intent);
					// clean local token
					BindingPrefs.saveToken(JxlyApplication.instance, "");
					BindingPrefs.saveBindingState(JxlyApplication.instance, "");
					BindingPrefs.saveBindingName(JxlyApplication.instance, "");
					BindingPrefs.saveBindingAvatar(JxlyApplication.instance, "");
				}
			}
		});
	}
}
