/*
 * Runs on the UI thread and forwards one finished DrawableBean to onLayerChanged; the listener is
 * read when this runs, so a null listener at that moment skips it.
 */
package com.brirono.app.widget;

import com.brirono.app.entity.DrawableBean;

/** 回调choiceListener.onLayerChanged */
class LayerAddedNotifier implements Runnable {
    final DressLoadTask task;
    final DrawableBean drawableBean;

    LayerAddedNotifier(DressLoadTask task, DrawableBean drawableBean) {
        this.task = task;
        this.drawableBean = drawableBean;
    }

    public void run() {
        if (task.target.imageView.mChoiceListener != null) {
            task.target.imageView.mChoiceListener.onLayerChanged(drawableBean);
        }
    }
}
