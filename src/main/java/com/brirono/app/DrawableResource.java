/*
 * Resource wrapper for a GifDrawable2. Its size is the data byte length plus QueueFactory.sizeOf
 * of the frame count, and recycling stops the drawable before releasing it.
 */
package com.brirono.app;

public class DrawableResource extends DrawableWrapper<GifDrawable2> {
    public DrawableResource(GifDrawable2 drawable) {
        super(drawable);
    }

    @Override
    public int getSize() {
        return this.drawable.getData().length + QueueFactory.sizeOf(this.drawable.getFrameCount());
    }

    @Override
    public void recycle() {
        this.drawable.stop();
        this.drawable.release();
    }
}
