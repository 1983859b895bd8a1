/*
 * Lends bitmaps for GIF frames from a pool and takes them back. Bitmaps come from getDirty, so
 * they may hold old pixels; a returned bitmap the pool won't keep is recycled on the spot.
 */
package com.brirono.app;

import android.graphics.Bitmap;

/**
 * Gives GIF frames bitmaps from the pool and takes them back.
 */
public class GifBitmapProvider implements GifDecoder.BitmapProvider {
    private final BitmapPool bitmapPool;

    public GifBitmapProvider(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return bitmapPool.getDirty(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        if (!bitmapPool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
