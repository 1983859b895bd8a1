/*
 * Rounds a bitmap's corners. The source is drawn through a clamped BitmapShader into a same-sized
 * ARGB_8888 bitmap taken from the pool, and only the rounded rectangle is filled. The radius is
 * converted from dp to pixels once, in the constructor.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of a bitmap; the radius is given in dp.
 */
public class RoundedTransformation extends BitmapTransformation {
    private final float radius;

    public RoundedTransformation(Context context, int radiusDp) {
        super(context);
        // For example, 8dp on a screen with density 3 gives a 24px radius.
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Detaches the canvas from result before the bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so transformations with different radii report different
        // ids.
        return "RoundedTransformation(radius=" + radius + ")";
    }
}
