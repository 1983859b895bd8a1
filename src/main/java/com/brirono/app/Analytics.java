/*
 * Wraps the Umeng analytics SDK behind static calls. initAnalytics sets up UMConfigure with the
 * app key from resources and the channel from JxlyApplication, then selects the normal scenario
 * type. The resume and pause calls forward activity lifecycle to MobclickAgent, and trackEvent
 * reports a named event, optionally with a label, under that key and channel.
 */
package com.brirono.app;

import android.content.Context;

import com.brirono.app.entity.CommConfig;
import com.sakuragamer.jxly.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Analytics {
    private static void configureAnalytics(Context context) {
        // The key comes from a string resource, so a different build can report to its own
        // analytics app without changing this code.
        final String appId = context.getString(R.string.uemng_appkey);
        UMConfigure.init(context
                , appId
                , JxlyApplication.getChannel()
                , UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static void initAnalytics(Context context) {
        configureAnalytics(context);
    }

    public static void resumeAnalytics(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void pauseAnalytics(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void trackEvent(Context context, String event) {
        // Any exception is caught and dropped, so a failed report never reaches the caller; both
        // branches send the same event.
        try {
            boolean DEBUG = CommConfig.DEBUG;
            if (DEBUG) {
                MobclickAgent.onEvent(context, event);
            } else {
                MobclickAgent.onEvent(context, event);
            }
        } catch (Exception e) {
        }
    }

    public static void trackEvent(Context context, String event, String label) {
        try {
            boolean DEBUG = CommConfig.DEBUG;
            if (DEBUG) {
                MobclickAgent.onEvent(context, event, label);
            } else {
                MobclickAgent.onEvent(context, event, label);
            }
        } catch (Exception e) {
        }
    }
}
