package com.brirono.app;

import android.graphics.drawable.Drawable;

/**
 * Where a loaded resource goes: told when the load starts, when it fails and when the resource is
 * ready. All three are called on the main thread.
 */
public interface ImageTarget<R> {
    /** A size meaning "keep the source size" on that axis. */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Exception e, Drawable errorDrawable);

    void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation);
}
