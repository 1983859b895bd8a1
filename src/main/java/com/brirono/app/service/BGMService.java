/*
 * Plays one raw audio resource on a loop inside a started service. Callers use start, which passes
 * a mute flag, and stop to end it. onCreate builds and starts the player once per service
 * instance, and every start request reaches onStartCommand, which mutes or unmutes by volume
 * alone. Exceptions in playback setup, volume changes and teardown are swallowed, so a broken
 * player leaves the service running silently.
 */
package com.brirono.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sakuragamer.jxly.R;

/**
 * Defines the background music service
 */

public class BGMService extends Service {
    private MediaPlayer mediaPlayer;

    /**
     * Calling this while the service is already running does not rebuild the player; it only
     * reaches onStartCommand, so it also serves as the way to toggle mute.
     */
    public static void start(Context context, boolean mute) {
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("extra_mute", mute);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, BGMService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // MediaPlayer.create returns null on failure; the NullPointerException from setLooping
            // is then caught below, leaving mediaPlayer null, which onStartCommand checks.
            mediaPlayer = MediaPlayer.create(this, R.raw.backdrop_music);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            // ignore any exception
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // not supported
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean mute = intent.getBooleanExtra("extra_mute", false);
            if (mediaPlayer != null) {
                setMuted(mute);
            }
        }
        // START_NOT_STICKY means the system does not restart the service after its process is
        // killed; music returns only on the next start call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void setMuted(boolean mute) {
        // Muting sets both channels to volume 0 while playback keeps running, so unmuting
        // continues from the current position.
        float volume = mute ? 0.0f : 1.0f;
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            // ignore any exception
        }
    }
}
