/*
 * When the touch on this icon is released, passes the view's current sticker, if there is one,
 * with the value 1 to the view's b method. Down and move events do nothing.
 */
package com.brirono.app;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;

/** Flip icon: flips the current sticker horizontally. */
public class FlipIconAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        h sticker = view.getCurrentSticker();
        if (sticker != null) {
            view.b(sticker, 1);
        }
    }
}
