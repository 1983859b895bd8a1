/*
 * Stand-in for com.xiaopo.flying.sticker.b, the obfuscated name of BitmapStickerIcon in the
 * customised fork the app was built with (not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The obfuscated name of {@link BitmapStickerIcon}: the same class, nothing added. */
public class b extends BitmapStickerIcon {

    public b(Context context, Drawable drawable, int gravity, boolean withBackground) {
        super(context, drawable, gravity, withBackground);
    }
}
