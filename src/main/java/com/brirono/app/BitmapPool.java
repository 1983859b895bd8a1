package com.brirono.app;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps mutable bitmaps that are no longer shown so that transformations and GIF frames can reuse
 * them. Holds at most maxSize bytes; the least recently added go first.
 */
public class BitmapPool {
    private final int maxSize;
    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();
    private int currentSize;

    public BitmapPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Takes a bitmap nobody uses any more. Returns false when it was not kept. */
    public synchronized boolean put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return false;
        }
        int size = bitmap.getAllocationByteCount();
        if (size > maxSize || bitmaps.contains(bitmap)) {
            return false;
        }
        bitmaps.addLast(bitmap);
        currentSize += size;
        while (currentSize > maxSize) {
            Bitmap evicted = bitmaps.removeFirst();
            currentSize -= evicted.getAllocationByteCount();
            evicted.recycle();
        }
        return true;
    }

    /** A cleared (transparent) bitmap of this size and config, reused when one is pooled. */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Bitmap result = getDirty(width, height, config);
        result.eraseColor(Color.TRANSPARENT);
        return result;
    }

    /** A bitmap of this size and config whose pixels may hold old content. */
    public synchronized Bitmap getDirty(int width, int height, Bitmap.Config config) {
        Bitmap.Config wanted = config != null ? config : Bitmap.Config.ARGB_8888;
        for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
            Bitmap candidate = it.next();
            if (candidate.getWidth() == width && candidate.getHeight() == height
                    && candidate.getConfig() == wanted) {
                it.remove();
                currentSize -= candidate.getAllocationByteCount();
                return candidate;
            }
        }
        return Bitmap.createBitmap(width, height, wanted);
    }
}
