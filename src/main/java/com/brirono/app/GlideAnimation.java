package com.brirono.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows a new resource on a view, possibly animated. Returns false when it did not set the
 * resource itself, so the target sets it plainly.
 */
public interface GlideAnimation<R> {
    boolean transition(R current, ViewAdapter adapter);

    /** The view side a transition works on. */
    interface ViewAdapter {
        View getView();

        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }
}
