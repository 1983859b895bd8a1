package com.brirono.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A frame backed by a bitmap; srcRect picks the part of the bitmap to show (null: all of it).
 */
public class SequenceFrame extends Frame {
    private final Bitmap bitmap;
    private final Rect srcRect;

    public SequenceFrame(int index, int width, int height, int duration, Bitmap bitmap, Rect srcRect) {
        super(index, width, height, duration);
        this.bitmap = bitmap;
        this.srcRect = srcRect;
    }

    @Override
    public void draw(Canvas canvas, Rect dst, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dst, paint);
        }
    }
}
