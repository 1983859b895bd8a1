package com.brirono.app;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brirono.app.dress.text.entity.TextBean;
import com.xiaopo.flying.sticker.j;

import java.io.File;

/** Builds text stickers from a downloaded text style. */
public class TextStickerFactory {

    /** Share of the container's width (or height) the sticker's background takes at first. */
    private static final float START_SIZE = 0.5f;

    /**
     * Builds a text sticker whose background fits half of the container, with the given text (the
     * template's text when null) in the style's font, tagged with the style. point receives the
     * place to add it at: the container's centre.
     *
     * @param style    the text style (StyleTextBean) the sticker carries as its data tag
     * @param typeface a font to use, or null to load the one at fontPath
     */
    public static j create(Object style, Activity activity, TextBean textBean, Drawable background,
                           RectF bgRect, RectF imgRect, RectF textRect, int containerWidth, int containerHeight,
                           String fontPath, String text, PointF point, Typeface typeface) {
        float unit = 1f;
        if (bgRect.width() > 0 && bgRect.height() > 0 && containerWidth > 0 && containerHeight > 0) {
            unit = Math.min(containerWidth * START_SIZE / bgRect.width(),
                    containerHeight * START_SIZE / bgRect.height());
        }
        if (typeface == null && !TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        TextBean.WordBean word = textBean.getWord();
        j sticker = new j(background, word, bgRect, imgRect, textRect, unit, typeface);
        if (text == null) {
            text = word == null ? "" : word.getText();
        }
        sticker.a(text);
        sticker.d(false);
        sticker.a(style);
        sticker.w();
        if (point != null) {
            point.set(containerWidth / 2f, containerHeight / 2f);
        }
        return sticker;
    }
}
