/*
 * Drives animated drawables on an ImageView. setAnimationResource installs a frame sequence loaded
 * from a raw resource. startAnimation and stopAnimation toggle whatever Animatable drawable the
 * view currently holds. Installing a resource does not start it, so callers follow it with
 * startAnimation.
 */
package com.brirono.app;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AnimatedImageUtils {

    /**
     * Does nothing when the view has no drawable, when the drawable is not Animatable, or when it
     * is already running, so repeated calls are harmless.
     */
    public static void startAnimation(ImageView animatedImageView) {
        Drawable drawable = animatedImageView.getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (!animatable.isRunning()) {
                animatable.start();
            }
        }
    }

    /**
     * Mirrors startAnimation: it stops only a running Animatable, so a call on a stopped or static
     * drawable does nothing.
     */
    public static void stopAnimation(ImageView animatedImageView) {
        Drawable drawable = animatedImageView.getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    public static void setAnimationResource(ImageView animatedImageView, int imageRawResId) {
        SequenceImage sequenceImage = new SequenceImage(animatedImageView.getContext(), imageRawResId, null);
        AnimatedDrawable animatedDrawable = new AnimatedDrawable(sequenceImage);
        animatedImageView.setImageDrawable(animatedDrawable);
    }
}
