/*
 * Turns per-activity lifecycle callbacks into app-level events that subclasses receive by
 * overriding the empty hook methods at the end. A live-activity counter marks entering the app
 * (first activity created) and exiting it (last one destroyed); the first creation also registers
 * a home-key receiver, which is unregistered at exit. The pause/resume/stop callbacks share
 * pausedActivity and inBackground to tell a switch between activities apart from the app going to
 * the background, and pendingAppEnter lets the first resume after entering be flagged.
 */
package com.brirono.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    private static final String   TAG            = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Set when the first activity is created and cleared after the next resume, so that resume's
     * onAppResume gets alongWithAppEnter true.
     */
    private              boolean  pendingAppEnter;
    /**
     * Set when an activity stops with no resume since the last pause; the next resume clears it
     * and fires onAppResume.
     */
    private              boolean  inBackground;
    /**
     * Non-null only between a pause and the next resume; the stop callback and the home-key check
     * both read it.
     */
    private              String   pausedActivity;
    private              String   resumedActivity;
    private              BroadcastReceiver homeKeyReceiver;
    /**
     * Created minus destroyed activities; only the 0-to-1 and 1-to-0 changes trigger enter and
     * exit.
     */
    private AtomicInteger          activityCount     = new AtomicInteger(0);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Log.i(TAG, TAG + " onActivityCreated : " + activity.getClass().getName());

        // getAndIncrement returns the old value, so with two activities created (old values 0 then
        // 1) only the first runs this block.
        if (activityCount.getAndIncrement() == 0)
        {
            homeKeyReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                    {
                        String reason = intent.getStringExtra("reason");

                        // Reported only while no pause has been recorded since the last resume, so
                        // a home press is not reported after the app has already paused.
                        if(reason != null && reason.equals("homekey") && pausedActivity == null)
                        {
                            Log.w(TAG, TAG + " onHomePressed.");
                            onHomePressed();
                        }
                    }
                }
            };

            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            // Registered on the application context so it outlives the activity that triggered it;
            // it is removed when the count returns to zero.
            activity.getApplicationContext().registerReceiver(homeKeyReceiver, homeFilter);

            pendingAppEnter = true;
            Log.w(TAG, TAG + " onEnterApp.");
            onEnterApp(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Log.i(TAG, TAG + " onActivityStarted : " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        String className = activity.getClass().getName();
        Log.i(TAG, TAG + " onActivityResumed : " + className);

        pausedActivity = null;
        resumedActivity = className;

        // Runs on the first resume after entering or after going to the background, not on every
        // activity switch.
        if (inBackground || pendingAppEnter)
        {
            inBackground = false;

            Log.w(TAG, TAG + " onAppResume : " + pendingAppEnter + ", " + resumedActivity);
            onAppResume(activity, pendingAppEnter);
            pendingAppEnter = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        String className = activity.getClass().getName();
        Log.i(TAG, TAG + " onActivityPaused : " + className);

        pausedActivity = className;
        resumedActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        String className = activity.getClass().getName();
        Log.i(TAG, TAG + " onActivityStopped : " + className);

        // When A starts B, A pauses, B resumes (clearing pausedActivity), then A stops, so nothing
        // fires; when the app leaves, pause is followed by stop with no resume between, and only
        // then is the app marked as in the background.
        if(pausedActivity != null)
        {
            inBackground = true;

            // A finishing activity is passed as alongWithAppExit.
            boolean finishing = activity.isFinishing();
            Log.w(TAG, TAG + " onAppPause : " + finishing + ", " + pausedActivity);
            onAppPause(activity, finishing);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        Log.i(TAG, TAG + " onActivitySaveInstanceState : " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Log.i(TAG, TAG + " onActivityDestroyed : " + activity.getClass().getName());

        if (activityCount.decrementAndGet() == 0)
        {
            // Errors are swallowed so the state reset and onExitApp still run if unregistering
            // fails.
            try
            {
                activity.getApplicationContext().unregisterReceiver(homeKeyReceiver);
            }
            catch (Exception e)
            {
            }

            // Cleared so the next first creation starts from a fresh state.
            pendingAppEnter = false;
            inBackground = false;
            pausedActivity = null;
            resumedActivity = null;

            Log.w(TAG, TAG + " onExitApp.");
            onExitApp(activity);
        }
    }

    /**
     * The hooks below do nothing here; subclasses override the ones they need.
     */
    public void onEnterApp(Activity activity)
    {
    }

    public void onExitApp(Activity activity)
    {
    }

    public void onHomePressed()
    {
    }

    public void onAppResume(Activity activity, boolean alongWithAppEnter)
    {
    }

    public void onAppPause(Activity activity, boolean alongWithAppExit)
    {
    }
}
