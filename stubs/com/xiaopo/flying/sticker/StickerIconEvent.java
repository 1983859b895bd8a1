/*
 * Stand-in for the icon-event interface of the customised, obfuscated sticker fork the app was
 * built with (not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a control icon does when touched. Events come in the view's room coordinates (the
 * horizontal slide of the view already taken off).
 */
public interface StickerIconEvent {

    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
