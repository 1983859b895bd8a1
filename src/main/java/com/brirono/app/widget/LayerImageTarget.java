/*
 * Receives one bitmap of a loadNormalDresses batch and hands it, with the view, list, index and
 * shared barrier, to a DressLoadTask.
 */
package com.brirono.app.widget;

import android.graphics.Bitmap;

import com.brirono.app.GlideAnimation;
import com.brirono.app.ResourceTarget;

import java.util.List;
import java.util.concurrent.CyclicBarrier;

/** 获取图片资源后在子线程中转为图层Bean */
class LayerImageTarget extends ResourceTarget<Bitmap> {
    final LDImageView imageView;
    final List list;
    final int index;
    final CyclicBarrier barrier;

    LayerImageTarget(LDImageView imageView, List list, int index, CyclicBarrier barrier) {
        this.imageView = imageView;
        this.list = list;
        this.index = index;
        this.barrier = barrier;
    }

    @Override
    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // A new thread per image, since DressLoadTask blocks in barrier.await until the whole
        // batch is in.
        new Thread(new DressLoadTask(this, resource)).start();
    }
}
