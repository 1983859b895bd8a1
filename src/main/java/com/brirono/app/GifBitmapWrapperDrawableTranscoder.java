/*
 * Turns a GifBitmapWrapper resource into a GifDrawable resource by using the wrapper's bitmap
 * resource when it has one and the injected bitmap transcoder to convert it. Otherwise the
 * wrapper's other resource is returned.
 */
package com.brirono.app;

import android.graphics.Bitmap;

public class GifBitmapWrapperDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper, GifDrawable> {
    /**
     * Supplied by the caller; this class only calls its transcode method.
     */
    private final ResourceTranscoder<Bitmap, BitmapHolderDrawable> bitmapDrawableTranscoder;

    public GifBitmapWrapperDrawableTranscoder(ResourceTranscoder<Bitmap, BitmapHolderDrawable> bitmapDrawableResourceTranscoder) {
        this.bitmapDrawableTranscoder = bitmapDrawableResourceTranscoder;
    }

    @Override
    public Resource<GifDrawable> transcode(Resource<GifBitmapWrapper> toTranscode) {
        GifBitmapWrapper gifBitmap = toTranscode.get();
        Resource<Bitmap> bitmapResource = gifBitmap.a();
        // bitmap content goes through the bitmap transcoder, otherwise the gif resource is used as is
        Resource result;
        if (bitmapResource != null) {
            result = this.bitmapDrawableTranscoder.transcode(bitmapResource);
        } else {
            result = gifBitmap.b();
        }
        return result;
    }

    @Override
    public String getId() {
        // A constant, so every instance reports the same id whatever transcoder it wraps.
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
