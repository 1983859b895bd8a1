/*
 * Draws a scaled watermark onto a new copy of an image, at one of five positions.
 */
package com.brirono.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class WatermarkHelper {
    public static Bitmap applyWatermark(Bitmap src, Bitmap watermark, int position, boolean isWatermark) {
        // A null source gives null, and with isWatermark false the same source object comes back
        // as it is.
        if (src == null) {
            return null;
        }else if(!isWatermark){
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();
//先缩放
        float ratio = 1;
        float padding = 0;
        // For a portrait image the mark's width becomes a quarter of the image width; otherwise
        // its height becomes a quarter of the image height. Padding is 5% of that same side. For
        // example, a 1080×1920 image with a 200 px wide mark gives ratio 1.35, a 270 px wide mark
        // and 54 px padding, so a top-right mark starts at x = 1080 − 54 − 270 = 756.
        if (w < h) {
            ratio = w * 0.25f / (float) ww;
            padding = w * 0.05f;
        } else {
            ratio = h * 0.25f / (float) wh;
            padding = h * 0.05f;
        }

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);

        // A position outside 0 to 4 adds no translation, so the mark sits at the top-left corner
        // with no padding.
        switch (position) {
            //左上角
            case 0:
                matrix.postTranslate(padding, padding);//平移
                break;
            //左下角
            case 1:
                matrix.postTranslate(padding, h - padding - (ratio * wh));//平移
                break;
            //右上角
            case 2:
                matrix.postTranslate(w - padding - (ratio * ww), padding);//平移
                break;
            //右下角
            case 3:
                matrix.postTranslate(w - padding - (ratio * ww), h - padding - (ratio * wh));//平移
                break;
            //居中
            case 4:
                matrix.postTranslate(w / 2 - (ratio * ww) / 2, h / 2 - (ratio * wh) / 2);//平移
                break;
        }
//        渲染操作
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入原图
//            其次在图片原尺寸的指定位置添加水印
        cv.drawBitmap(watermark, matrix, null);
        cv.save();// 保存
        cv.restore();
        return newb;
    }
}
