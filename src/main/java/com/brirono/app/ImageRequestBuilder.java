package com.brirono.app;

/**
 * The request as load() returns it, typed by its model so that a listener can be added;
 * build() gives the request itself.
 */
public class ImageRequestBuilder<T> extends ImageRequest {
    ImageRequestBuilder(ImageLoader2 loader, T model) {
        super(loader, model);
    }

    /** The listener hears of the result before the target (see {@link ImageLoadListener}). */
    public ImageRequestBuilder<T> addListener(ImageLoadListener<T, GifDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public ImageRequest build() {
        return this;
    }
}
