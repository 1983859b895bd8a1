package com.brirono.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A still image: draws its bitmap into its bounds. Its intrinsic size is the bitmap's size at the
 * display density. Start and stop do nothing.
 */
public class BitmapHolderDrawable extends GifDrawable {
    private final BitmapState state;
    private final Paint paint;

    public BitmapHolderDrawable(Resources res, Bitmap bitmap) {
        this(new BitmapState(bitmap, res != null ? res.getDisplayMetrics().densityDpi : 0));
    }

    private BitmapHolderDrawable(BitmapState state) {
        this.state = state;
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public Bitmap getBitmap() {
        return state.bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!state.bitmap.isRecycled()) {
            canvas.drawBitmap(state.bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return state.targetDensity > 0 ? state.bitmap.getScaledWidth(state.targetDensity) : state.bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.targetDensity > 0 ? state.bitmap.getScaledHeight(state.targetDensity) : state.bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return state.bitmap.hasAlpha() || paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    static class BitmapState extends ConstantState {
        final Bitmap bitmap;
        final int targetDensity;

        BitmapState(Bitmap bitmap, int targetDensity) {
            this.bitmap = bitmap;
            this.targetDensity = targetDensity;
        }

        @Override
        public Drawable newDrawable() {
            return new BitmapHolderDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
