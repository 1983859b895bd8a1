package com.brirono.app;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;

import java.util.List;

/**
 * Top icon: moves the current sticker to the top of the drawing order and tells the view's
 * listener, which may adjust its layer. Nothing happens when it is the only sticker.
 */
public class TopIconAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        h sticker = view.getCurrentSticker();
        if (sticker == null || view.getStickerCount() < 2) {
            return;
        }
        List<h> stickers = view.getStickers();
        if (stickers.remove(sticker)) {
            stickers.add(sticker);
        }
        if (view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().b(view, sticker);
        }
        view.invalidate();
    }
}
