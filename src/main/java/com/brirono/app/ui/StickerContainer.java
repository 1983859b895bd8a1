/*
 * Lets a host expose its StickerView, clear its stickers and show a tap-text toast.
 */
package com.brirono.app.ui;

import com.xiaopo.flying.sticker.StickerView;

public interface StickerContainer {

    void clearStickers();

    StickerView getStickerView();

    void showTapTextToast();
}
