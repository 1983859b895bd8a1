package com.brirono.app;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A target for displaying a {@link android.graphics.drawable.Drawable} in an {@link
 * android.widget.ImageView}.
 */
public class ImageViewDrawableTarget extends ViewTarget<Drawable> {
  /**
   * The ImageView is handed to ViewTarget, whose inherited view field setResource writes the
   * drawable into.
   */
  public ImageViewDrawableTarget(ImageView view) {
    super(view);
  }

  /**
   * Sets the given {@link Drawable} on the view using {@link
   * ImageView#setImageDrawable(android.graphics.drawable.Drawable)}.
   *
   * @param resource {@inheritDoc}
   */
  @Override
  protected void setResource(Drawable resource) {
    view.setImageDrawable(resource);
  }
}
