package com.brirono.app;

import android.graphics.drawable.Drawable;

/**
 * A target that only wants the resource: start and failure do nothing unless overridden. The
 * resource is requested at its source size.
 */
public abstract class ResourceTarget<R> implements ImageTarget<R> {
    public ResourceTarget() {
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }
}
