package com.brirono.app;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;

/**
 * Delete icon: asks the view's listener to delete the current sticker and removes it when the
 * listener confirms. With no listener the sticker is removed at once.
 */
public class DeleteIconAction implements StickerIconEvent {

    /** The listener's answer: confirmed, the sticker, and whether the removal is reported back. */
    public interface DeleteCallback {
        void onDelete(boolean confirmed, h sticker, boolean notify);
    }

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(final StickerView view, MotionEvent event) {
        h sticker = view.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        DeleteCallback callback = (confirmed, s, notify) -> {
            if (confirmed) {
                view.a(s, notify, true);
            }
        };
        StickerView.c listener = view.getOnStickerOperationListener();
        if (listener != null) {
            listener.a(view, sticker, callback, true);
        } else {
            callback.onDelete(true, sticker, true);
        }
    }
}
