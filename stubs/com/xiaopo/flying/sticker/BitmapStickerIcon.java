/*
 * Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon (obfuscated as `b` in the customised
 * fork the app was built with; that fork is not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A control icon drawn at one corner of the current sticker. Gravity: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom. The obfuscated name `b` is this same class.
 */
public class BitmapStickerIcon {

    private final Drawable drawable;
    private final int gravity;
    private final boolean withBackground;
    private final float radius;
    private StickerIconEvent event;
    private float x;
    private float y;

    public BitmapStickerIcon(Context context, Drawable drawable, int gravity, boolean withBackground) {
        this.drawable = drawable;
        this.gravity = Math.max(0, Math.min(3, gravity));
        this.withBackground = withBackground;
        int size = drawable == null ? 0 : Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        float fallback = 12 * context.getResources().getDisplayMetrics().density;
        this.radius = size > 0 ? size / 2f : fallback;
    }

    /** Sets what the icon does when touched. */
    public void a(StickerIconEvent event) {
        this.event = event;
    }

    StickerIconEvent getEvent() {
        return event;
    }

    /** Puts the icon on its corner of the mapped sticker corners. */
    void place(float[] corners) {
        x = corners[gravity * 2];
        y = corners[gravity * 2 + 1];
    }

    boolean hit(float px, float py, float minRadius) {
        return Math.hypot(px - x, py - y) <= Math.max(radius, minRadius);
    }

    void draw(Canvas canvas, Paint backgroundPaint) {
        if (withBackground) {
            canvas.drawCircle(x, y, radius, backgroundPaint);
        }
        if (drawable != null) {
            drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            drawable.draw(canvas);
        }
    }
}
