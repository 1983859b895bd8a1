/*
 * Stand-in for com.xiaopo.flying.sticker.d, the drawable sticker of the customised, obfuscated
 * sticker fork the app was built with (not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A sticker that draws one Drawable in its frame (the drawable's intrinsic size by default). */
public class d extends h {

    private final Drawable drawable;
    private final Rect frame = new Rect();

    public d(Context context, Drawable drawable) {
        this.drawable = drawable;
        frame.set(0, 0, Math.max(drawable.getIntrinsicWidth(), 0),
                Math.max(drawable.getIntrinsicHeight(), 0));
    }

    /** Sets the frame the drawable fills, e.g. a tiled wall reaching past the view edges. */
    public void a(int left, int top, int right, int bottom) {
        frame.set(left, top, right, bottom);
    }

    @Override
    protected void getFrame(RectF out) {
        out.set(frame);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(frame);
        drawable.draw(canvas);
    }
}
