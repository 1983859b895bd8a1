/*
 * Builds screen-sized bitmaps. scaleToFit resizes a bitmap uniformly until it covers a target box.
 * cropToScreen and composeWallpaper read the display size and build on that scaling, and
 * tileBitmap repeats a bitmap over a fixed area. composeWallpaper layers these in order: a
 * background (defaultBg stretched, or bg tiled), an optional overlay fitted to the screen width,
 * the main image centered or center-cropped, and an optional text bitmap. No state is kept between
 * calls.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BitmapUtils
{
    /**
     * Scales src uniformly so it covers width x height: one side matches the box and the other is
     * equal or larger, with nothing cropped. For example, 400x200 into 100x100 has ratio 2 >= 1,
     * so the scale is 100 / 200 = 0.5 and the result is 200x100. A null src returns null.
     */
    public static Bitmap
    scaleToFit(Bitmap src,
               int width,
               int height)
    {
        if (src == null)
        {
            return null;
        }
        
        int bitmap_w = src.getWidth();
        int bitmap_h = src.getHeight();
        
        float bitmap_scale = (float) bitmap_w / bitmap_h;
        float new_scale = (float) width / height;
        Matrix matrix;
        if (bitmap_scale >= new_scale)
        {
            float scaleHeight = ((float) height / bitmap_h);
            matrix = new Matrix();
            matrix.postScale(scaleHeight, scaleHeight);// 长和宽放大缩小的比例
        }
        else
        {
            float scaleWidth = ((float) width / bitmap_w);
            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
        }
        
        // The full source rectangle with the matrix resizes the whole bitmap, and filter true
        // smooths the pixels while scaling.
        Bitmap newbm = Bitmap.createBitmap(src,
                                           0,
                                           0,
                                           bitmap_w,
                                           bitmap_h,
                                           matrix,
                                           true);
        
        return newbm;
    }
    
    /**
     * Scales src to cover the screen with its top-left at the screen's top-left, then cuts a
     * square whose position and side come from left, top and widthpx passed through
     * DensityUtil.dpToPx. A null src returns null.
     */
    public static Bitmap
    cropToScreen(Context mContext,
                 Bitmap src,
                 int left,
                 int top,
                 int widthpx,
                 int heightpx)
    {
        if (src == null)
        {
            return null;
        }
        
        int mScreenWidth;
        int mScreenHeight;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try
        {
            mScreenWidth = wm.getDefaultDisplay().getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();
        }
        catch (Exception e)
        {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        }
        
        Bitmap src_scale = scaleToFit(src, mScreenWidth, mScreenHeight);
        
        // the crop area is a square of widthpx, offset into the vertically centered screen area
        int left_cm = DensityUtil.dpToPx(mContext, left);
        // Adds half of height minus width. On 1080x1920 that is (1920 - 1080) / 2 = 420, so top
        // counts from the top of a screen-wide square centered on a portrait screen. On a
        // landscape screen the term is negative.
        int top_cm = DensityUtil.dpToPx(mContext, top) + ((mScreenHeight - mScreenWidth) / 2);
        int width_cm = DensityUtil.dpToPx(mContext, widthpx);
        
        // The square must lie inside src_scale, or Bitmap.createBitmap throws
        // IllegalArgumentException, since no clamping is done.
        return Bitmap.createBitmap(src_scale, left_cm, top_cm, width_cm, width_cm, null, false);
    }
    
    /**
     * Returns null for a null or recycled src. When bg is null, defaultBg must be non-null because
     * it becomes the background.
     */
    public static Bitmap
    composeWallpaper(Context mContext,
                     Bitmap bg,
                     Bitmap src,
                     Bitmap text,
                     Bitmap defaultBg,
                     Bitmap defaultOverlay)
    {
        Bitmap src1 = src;
        
        if (src == null || src.isRecycled())
        {
            return null;
        }
        
        int mScreenWidth;
        int mScreenHeight;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try
        {
            mScreenWidth = wm.getDefaultDisplay().getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();
        }
        catch (Exception e)
        {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        if (bg == null)
        {
            Rect src_rect = new Rect();
            src_rect.set(0,
                         0,
                         defaultBg.getWidth(),
                         defaultBg.getHeight());
            
            RectF dst_rect = new RectF();
            dst_rect.set(0,
                         0,
                         mScreenWidth,
                         mScreenHeight);
            
            // The whole defaultBg is stretched to the screen without keeping its aspect ratio.
            canvas.drawBitmap(defaultBg, src_rect, dst_rect, null);
        }
        else
        {
            Paint p = new Paint();
            // REPEAT on both axes tiles bg from the canvas origin across the entire bitmap.
            BitmapShader mShader = new BitmapShader(bg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            p.setShader(mShader);
            canvas.drawPaint(p);
        }
        
        if (defaultOverlay != null)
        {
            Rect src_rect1 = new Rect();
            src_rect1.set(0,
                          0,
                          defaultOverlay.getWidth(),
                          defaultOverlay.getHeight());
            
            // Keeps the overlay's aspect at full screen width and centers it vertically. A 540x300
            // overlay on 1080x1920 becomes 600 tall, starting at 660.
            int dst_h1 = (int) (((double) mScreenWidth / 1.0 / (double) defaultOverlay.getWidth()) * (double) defaultOverlay.getHeight());
            RectF dst_rect1 = new RectF();
            int dst_top1 = ((mScreenHeight - dst_h1) / 2);
            dst_rect1.set(0,
                          dst_top1,
                          mScreenWidth,
                          dst_top1 + dst_h1);
            
            canvas.drawBitmap(defaultOverlay, src_rect1, dst_rect1, null);
        }
        
        canvas.drawBitmap(bitmap, 0, 0, null);
        
        // Only a src narrower than the screen is enlarged. Because h follows src's own aspect,
        // scaleToFit brings its width to the screen width. A wider src keeps its size and is
        // cropped below.
        if (src.getWidth() < mScreenWidth)
        {
            int novel_w = src.getWidth();
            int novel_h = src.getHeight();
            
            int h = (int) (((double) mScreenWidth / 1.0 / (double) novel_w) * (double) novel_h);
            
            src1 = BitmapUtils.scaleToFit(src, mScreenWidth, h);
        }
        
        // Each axis is handled separately. For example, a 720x1600 src on 1080x1920 is scaled to
        // 1080x2400, drawn at full width, and its rows 240 to 2160 fill the screen height.
        Rect src_rect = new Rect();
        RectF dst_rect = new RectF();
        if(src1.getWidth() <= mScreenWidth){
	        // center horizontally
	        src_rect.left = 0;
	        src_rect.right = src1.getWidth();
	        dst_rect.left = (mScreenWidth - src1.getWidth())/2;
	        dst_rect.right = dst_rect.left + src1.getWidth();
        }else{
	        // crop the middle part horizontally
	    	src_rect.left = (src1.getWidth() - mScreenWidth)/2;
	        src_rect.right = src_rect.left  + mScreenWidth;
	        dst_rect.left = 0;
	        dst_rect.right = mScreenWidth;
        }
        
        if(src1.getHeight() <= mScreenHeight){
	        // center vertically
	        src_rect.top = 0;
	        src_rect.bottom = src1.getHeight();
	        dst_rect.top = (mScreenHeight - src1.getHeight())/2;
	        dst_rect.bottom = dst_rect.top + src1.getHeight();
        }else{
	        // crop the middle part vertically
	    	src_rect.top = (src1.getHeight() - mScreenHeight)/2;
	        src_rect.bottom = src_rect.top  + mScreenHeight;
	        dst_rect.top = 0;
	        dst_rect.bottom = mScreenHeight;
        }

        canvas.drawBitmap(src1, src_rect, dst_rect, null);
 
        if (text != null)
        {
            // The text bitmap keeps its own size at x 0 and is centered vertically, with no
            // scaling to the screen.
            canvas.drawBitmap(text, 0, (bitmap.getHeight() - text.getHeight()) / 2, null);
        }
        
        canvas.save();
        canvas.restore();
        
        return bitmap;
    }
    
    /**
     * Fills a new width x height bitmap with copies of src starting at the top-left. The counts
     * are ceiling divisions: 1080 wide with a 100-wide src gives (1080 + 99) / 100 = 11 columns,
     * and the bitmap edge clips the last one. src must be non-null.
     */
    public static Bitmap
    tileBitmap(int width,
               int height,
               Bitmap src)
    {
        int wcountX = ((width + src.getWidth() - 1) / src.getWidth());
        int wcountY = ((height + src.getHeight() - 1) / src.getHeight());
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        for (int idx = 0; idx < wcountX; ++idx)
        {
            int left = src.getWidth() * idx;
            for (int idy = 0; idy < wcountY; ++idy)
            {
                int top = src.getHeight() * idy;
                canvas.drawBitmap(src, left, top, null);
            }
        }
        
        return bitmap;
    }
    
}
