/*
 * Crops a decoded image file to a fixed region of the screen and saves the crop as a JPEG in the
 * cache directory, returning the new file's path or an empty string on failure. Both crop methods
 * first scale the source to the screen size held by JxlyApplication. They then compute an origin
 * and size from that screen size, cut the region and write it. Callers reach the class as a lazily
 * created single instance through getInstance.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropper {

    /**
     * 截取头像
     *
     * @param path     文件路径
     */
    public String cropHeadImage(Context context, String path) {
        String headPath = "";
        Bitmap sourceBitmap = BitmapUtils.scaleToFit(BitmapFactory.decodeFile(path), JxlyApplication.screenWidth, JxlyApplication.screenHeight);

        int dpSize = DensityUtil.dpToPx(context, HEAD_SIZE);
        // 偏移位
        int ratioH = - (int)(HEAD_OFFSET_RATIO * JxlyApplication.screenWidth);
        // Because ratioH is negative, subtracting it moves the square down: on a 1080 by 1920
        // screen ratioH = -(int)(37.39) = -37, so y = (1920 - 1080) / 2 + 37 = 457.
        int y = (JxlyApplication.screenHeight - JxlyApplication.screenWidth)/2 - ratioH;

        // Centres the square horizontally; if HEAD_SIZE converts to 384 px, x = (1080 - 384) / 2 =
        // 348.
        int x = (JxlyApplication.screenWidth - dpSize)/2;

        // createBitmap throws IllegalArgumentException when the region runs past the scaled
        // bitmap's edge, and this call sits outside the try block, so that exception reaches the
        // caller.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, x, y, dpSize, dpSize, null, false);

        FileOutputStream out = null;
        try {
            // The file is named by the current milliseconds. If writing fails, the method
            // returns "".
            headPath = CacheDirUtils.getCacheDirPath(context)+"/"+System.currentTimeMillis()+".jpg";
            out = new FileOutputStream(headPath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
            headPath = "";
        }
        catch (Exception e){
            e.printStackTrace();
            headPath = "";
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return headPath;
    }

    /**
     * 截取预览图
     *
     * @param path     文件路径
     */
    public String cropPreviewImage(Context context, String path) {
        String headPath = "";
        Bitmap sourceBitmap = BitmapUtils.scaleToFit(BitmapFactory.decodeFile(path), JxlyApplication.screenWidth, JxlyApplication.screenHeight);

        // The preview is four fifths of the screen width wide and 16/15 of it high, centred on the
        // screen: for 1080 by 1920 that gives 864 by 1152 at x = 108, y = 384.
        int width = JxlyApplication.screenWidth * 4 / 5;
        int height = JxlyApplication.screenWidth * 16 / 15;
        int y = (JxlyApplication.screenHeight - height)/2;
        int x = (JxlyApplication.screenWidth - width)/2;

        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height, null, false);

        FileOutputStream out = null;
        try {
            // Same naming and empty-string-on-failure rule as cropHeadImage.
            headPath = CacheDirUtils.getCacheDirPath(context)+"/"+System.currentTimeMillis()+".jpg";
            out = new FileOutputStream(headPath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
            headPath = "";
        }
        catch (Exception e){
            e.printStackTrace();
            headPath = "";
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return headPath;
    }

    private static final double HEAD_OFFSET_RATIO = 0.03462157809983897;
    private static final int HEAD_SIZE = 128;

    public static ImageCropper getInstance(){
        return ImageCropper.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * then creates the single instance exactly once.
     */
    private static class SingletonHolder {
        static ImageCropper INSTANCE = new ImageCropper();
    }
}
