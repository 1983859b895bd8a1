package com.brirono.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays the frames of an {@link ItemProvider} in order, each for its own duration. Loops unless
 * the provider is one-shot, in which case it stops on the last frame. Only the current frame is
 * kept, since providers may reuse one bitmap for every frame.
 */
public class AnimatedDrawable extends Drawable implements Animatable, Runnable {
    private final ItemProvider provider;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Frame frame;
    private int index;
    private boolean running;
    private boolean startRequested;

    public AnimatedDrawable(ItemProvider provider) {
        this.provider = provider;
    }

    private Frame currentFrame() {
        if (frame == null && provider.getFrameCount() > 0) {
            frame = provider.getItem(index);
        }
        return frame;
    }

    @Override
    public void draw(Canvas canvas) {
        Frame current = currentFrame();
        if (current != null) {
            current.draw(canvas, getBounds(), paint);
        }
    }

    @Override
    public void start() {
        startRequested = true;
        if (running || !isVisible() || provider.getFrameCount() <= 1) {
            return;
        }
        running = true;
        Frame current = currentFrame();
        scheduleSelf(this, SystemClock.uptimeMillis() + (current != null ? current.getDuration() : 0));
    }

    @Override
    public void stop() {
        startRequested = false;
        pause();
    }

    private void pause() {
        if (running) {
            running = false;
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        int next = index + 1;
        if (next >= provider.getFrameCount()) {
            if (provider.getOneShot() == 1) {
                running = false;
                return;
            }
            next = 0;
        }
        index = next;
        frame = provider.getItem(index);
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + frame.getDuration());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            pause();
        } else if (startRequested) {
            start();
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return provider.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return provider.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
