/*
 * Wraps one bitmap as a Resource whose size is the bitmap's allocation in bytes. On recycle the
 * bitmap is offered to the pool, and it is recycled directly only when there is no pool or the
 * pool turns it down.
 */
package com.brirono.app;

import android.graphics.Bitmap;

/**
 * A bitmap resource; recycling hands the bitmap to the pool.
 */
public class BitmapResource implements Resource<Bitmap> {
    private final Bitmap bitmap;
    private final BitmapPool bitmapPool;

    /** Null when the bitmap is null. */
    public static BitmapResource obtain(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, bitmapPool);
    }

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = bitmap;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public int getSize() {
        return bitmap.getAllocationByteCount();
    }

    @Override
    public void recycle() {
        // BitmapPool.put refuses recycled, immutable, oversized or already pooled bitmaps, so
        // those are freed here instead.
        if (bitmapPool == null || !bitmapPool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
