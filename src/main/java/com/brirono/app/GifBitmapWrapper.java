package com.brirono.app;

import android.graphics.Bitmap;

/**
 * A decoded image that is either a still bitmap or an animated GIF; exactly one side is set.
 */
public class GifBitmapWrapper {
    private final Resource<Bitmap> bitmapResource;
    private final Resource<GifDrawable2> gifResource;

    public GifBitmapWrapper(Resource<Bitmap> bitmapResource, Resource<GifDrawable2> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }

    /** The bitmap side, or null for a GIF. */
    public Resource<Bitmap> a() {
        return bitmapResource;
    }

    /** The GIF side, or null for a bitmap. */
    public Resource<GifDrawable2> b() {
        return gifResource;
    }

    public int getSize() {
        return bitmapResource != null ? bitmapResource.getSize() : gifResource.getSize();
    }
}
