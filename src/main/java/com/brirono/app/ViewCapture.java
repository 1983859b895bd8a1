/*
 * Takes a snapshot of a View as a Bitmap. It first asks for the view's drawing cache. If no cache
 * is produced, it draws the view into a new ARGB_8888 bitmap, shrunk so that its byte estimate
 * fits maxCacheSize. The two-argument overload uses the system's scaled maximum drawing-cache size
 * as that limit.
 */
package com.brirono.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;

public class ViewCapture {
    public static Bitmap captureView(View view, boolean releaseCache){
        int maxCacheSize = ViewConfiguration.get(view.getContext()).getScaledMaximumDrawingCacheSize();
        return captureView(view, releaseCache, maxCacheSize);
    }

    public static Bitmap captureView(View view, boolean releaseCache, int maxCacheSize) {
        //  如果释放绘图缓存，则在生成缓存前将缓存清空
        if (releaseCache) {
            view.destroyDrawingCache();
        }
        // 绘图缓存生成成功时直接返回，否则自行绘制
        view.buildDrawingCache();
        // The cache bitmap is returned directly, not copied.
        Bitmap cacheBmp = view.getDrawingCache();
        if (cacheBmp != null) return cacheBmp;

        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) Log.e("getDrawingCache", "#1 0x0");
        // 超过指定大小时，进行缩放后再截图
        float scale = ((float)maxCacheSize) / (width * height * 4);
        if (scale > 1 || scale <= 0) scale = 1;
        // Adding 0.5 before the int cast rounds each side to the nearest pixel.
        width = (int)(width * scale + 0.5f);
        height = (int)(height * scale + 0.5f);

        Bitmap bitmap = null;
        try {
            Bitmap.Config toConfig = Bitmap.Config.ARGB_8888;
            if (Build.VERSION.SDK_INT > 17)
                bitmap = Bitmap.createBitmap(view.getResources().getDisplayMetrics(), width, height, toConfig);
            else
                bitmap = Bitmap.createBitmap(width, height, toConfig);
        }
        catch (OutOfMemoryError out) { return null; }
        catch (IllegalArgumentException ill) { throw new RuntimeException(ill); }
        Canvas c = new Canvas(bitmap);
        c.scale(scale, scale);
        // The scroll offset is undone so the visible content lands at the origin. Because this
        // follows scale, the offset is scaled too.
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        return bitmap;
    }




}
