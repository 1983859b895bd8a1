package com.brirono.app;

import android.graphics.drawable.Drawable;

/**
 * A drawable resource. get() hands out a fresh drawable from the wrapped one's constant state,
 * so every view gets its own bounds, callback and animation.
 */
public abstract class DrawableWrapper<T extends Drawable> implements Resource<T> {
    protected final T drawable;

    public DrawableWrapper(T drawable) {
        if (drawable == null) {
            throw new NullPointerException("Drawable must not be null!");
        }
        this.drawable = drawable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            return drawable;
        }
        return (T) state.newDrawable();
    }
}
