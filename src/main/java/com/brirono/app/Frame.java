package com.brirono.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One frame of a frame sequence: its place in the sequence, size and display time (ms).
 */
public abstract class Frame {
    protected final int index;
    protected final int width;
    protected final int height;
    protected final int duration;

    protected Frame(int index, int width, int height, int duration) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /** Draws the frame scaled into dst. */
    public abstract void draw(Canvas canvas, Rect dst, Paint paint);
}
