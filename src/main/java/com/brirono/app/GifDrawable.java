package com.brirono.app;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * What a plain load delivers: a still image ({@link BitmapHolderDrawable}) or an animated GIF
 * ({@link GifDrawable2}).
 */
public abstract class GifDrawable extends Drawable implements Animatable {
}
