package com.brirono.app;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A target that shows the placeholder, the error drawable and the resource in an ImageView.
 * Animated resources are started once they are set.
 */
public abstract class ViewTarget<Z> implements ImageTarget<Z>, GlideAnimation.ViewAdapter {
    protected final ImageView view;

    public ViewTarget(ImageView view) {
        if (view == null) {
            throw new NullPointerException("View must not be null");
        }
        this.view = view;
    }

    @Override
    public ImageView getView() {
        return view;
    }

    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // A recycled view must not keep animating or showing the previous image.
        Drawable old = view.getDrawable();
        if (old instanceof GifDrawable) {
            ((Animatable) old).stop();
        }
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        if (glideAnimation == null || !glideAnimation.transition(resource, this)) {
            setResource(resource);
        }
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    protected abstract void setResource(Z resource);
}
