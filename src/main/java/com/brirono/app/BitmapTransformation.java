/*
 * Base class for bitmap transformations. transform checks the requested size and treats
 * Integer.MIN_VALUE as "keep the source dimension". It then passes the pixel work to the
 * subclass's transformBitmap along with the shared pool. A result that differs from the input is
 * wrapped in a new pool-backed resource.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    /**
     * The same pool is handed to every transformBitmap call and used to wrap each new output
     * bitmap.
     */
    private BitmapPool bitmapPool;

    public BitmapTransformation(Context context) {
        this(com.brirono.app.ImageLoader.with(context).getBitmapPool());
    }

    public BitmapTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!QueueFactory.isValidSize(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        } else {
            Bitmap toTransform = resource.get();
            // A width of Integer.MIN_VALUE is replaced by the source bitmap's own width; for
            // example a 640x480 input gives targetWidth 640. Any other width is used as given, and
            // height works the same way.
            int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
            Bitmap transformed = this.transformBitmap(this.bitmapPool, toTransform, targetWidth, targetHeight);
            Resource resourceResult;
            // When the subclass returns a bitmap equal to its input, the incoming resource is
            // returned as is rather than wrapped a second time.
            if (toTransform.equals(transformed)) {
                resourceResult = resource;
            } else {
                resourceResult = BitmapResource.obtain(transformed, this.bitmapPool);
            }

            return resourceResult;
        }
    }

    protected abstract Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
