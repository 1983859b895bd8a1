/*
 * Runs on a worker thread for one loaded image: builds a DrawableBean from the NormalDressBean at
 * the target's index and the bitmap, posts it to the UI thread for onLayerChanged, then blocks on
 * the batch's shared barrier.
 */
package com.brirono.app.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brirono.app.entity.DrawableBean;
import com.brirono.app.entity.NormalDressBean;

/** 生成图层Bean，回调到UI线程后等待其它图片加载完成 */
class DressLoadTask implements Runnable {
    final LayerImageTarget target;
    final Bitmap resource;

    DressLoadTask(LayerImageTarget target, Bitmap resource) {
        this.target = target;
        this.resource = resource;
    }

    public void run() {
        DrawableBean drawableBean = new DrawableBean(((NormalDressBean) target.list.get(target.index)).getType(),
                ((NormalDressBean) target.list.get(target.index)).getLayerIndex(), new BitmapDrawable(resource),
                ((NormalDressBean) target.list.get(target.index)).getCategoryId(), ((NormalDressBean) target.list.get(target.index)).getImage(),
                ((NormalDressBean) target.list.get(target.index)).getDressupId(), ((NormalDressBean) target.list.get(target.index)).getImageWidth(),
                ((NormalDressBean) target.list.get(target.index)).getImageHeight(), null);
        ((Activity)target.imageView.context).runOnUiThread(new LayerAddedNotifier(this, drawableBean));
        // await returns only after every task of the batch has arrived; interruption or a broken
        // barrier is swallowed and the thread simply ends.
        try {
            target.barrier.await();
        } catch (Exception e) {
            // 忽略等待异常
        }
    }
}
