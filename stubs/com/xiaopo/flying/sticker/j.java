/*
 * Stand-in for com.xiaopo.flying.sticker.j, the text sticker of the customised, obfuscated sticker
 * fork the app was built with (not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.brirono.app.dress.text.entity.TextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A text sticker: a background image plus text laid out in a text frame, styled by a template's
 * WordBean. Frames are given in template units as (x, y, width, height), the form TextBean returns,
 * and turned into pixels with {@code unit}.
 */
public class j extends h {

    /** Set by the host once the user has picked this sticker on the canvas. */
    public boolean U;

    private final Drawable background;
    private final RectF frame;
    private final RectF imageFrame;
    private final RectF textFrame;
    private final TextLayout layout;
    private String text = "";
    private boolean edited;

    public j(Drawable background, TextBean.WordBean word, RectF bgRect, RectF imgRect, RectF textRect,
             float unit, Typeface typeface) {
        this.background = background;
        this.frame = toPixels(bgRect, unit);
        this.imageFrame = imgRect == null ? new RectF(frame) : toPixels(imgRect, unit);
        this.textFrame = textRect == null ? new RectF(frame) : toPixels(textRect, unit);
        this.layout = new TextLayout(word, unit, typeface);
    }

    private static RectF toPixels(RectF r, float unit) {
        return new RectF(r.left * unit, r.top * unit, (r.left + r.right) * unit, (r.top + r.bottom) * unit);
    }

    /** The text. */
    public String u() {
        return text;
    }

    /** Sets the text; call {@link #w()} afterwards to lay it out again. */
    public void a(String text) {
        this.text = text == null ? "" : text;
    }

    /** Marks the text as edited by the user (true) or as the template's own (false). */
    public void d(boolean edited) {
        this.edited = edited;
    }

    public boolean v() {
        return edited;
    }

    /** Lays the text out again in the text frame. */
    public void w() {
        layout.layout(text, textFrame);
    }

    public TextLayout j() {
        return layout;
    }

    @Override
    protected void getFrame(RectF out) {
        out.set(frame);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            background.setBounds(Math.round(imageFrame.left), Math.round(imageFrame.top),
                    Math.round(imageFrame.right), Math.round(imageFrame.bottom));
            background.draw(canvas);
        }
        layout.draw(canvas, textFrame);
    }

    /** Paints and line breaks for the text, from the template's word style. */
    public static class TextLayout {

        private final TextBean.WordBean word;
        private final float unit;
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final List<String> lines = new ArrayList<>();
        private boolean stroke;
        private float lineGap;

        TextLayout(TextBean.WordBean word, float unit, Typeface typeface) {
            this.word = word;
            this.unit = unit;
            if (typeface != null) {
                paint.setTypeface(typeface);
                strokePaint.setTypeface(typeface);
            }
            paint.setColor(Color.BLACK);
            if (word == null) {
                return;
            }
            paint.setColor(parseColor(word.getTextColor(), Color.BLACK));
            float strokeWidth = parseFloat(word.getStrokeWidth()) * unit;
            stroke = strokeWidth > 0;
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(parseColor(word.getStrokeColor(), Color.WHITE));
            if (word.getShadowRadius() > 0) {
                int shadow = parseColor(word.getShadowColor(), Color.BLACK);
                String opacity = word.getShadowOpacity();
                if (!TextUtils.isEmpty(opacity)) {
                    float a = parseFloat(opacity);
                    shadow = (shadow & 0x00FFFFFF) | ((int) (255 * Math.max(0f, Math.min(1f, a))) << 24);
                }
                paint.setShadowLayer(word.getShadowRadius() * unit, parseFloat(word.getShadowOffsetX()) * unit,
                        parseFloat(word.getShadowOffsetY()) * unit, shadow);
            }
            lineGap = word.getLineSpace() * unit;
        }

        /** The template's word style. */
        public TextBean.WordBean r() {
            return word;
        }

        /** Breaks the text into lines and shrinks the font until it fits the box. */
        void layout(String text, RectF box) {
            lines.clear();
            int max = word == null ? 0 : word.getLineMaxTextCount();
            for (String line : text.split("\n", -1)) {
                while (max > 0 && line.length() > max) {
                    lines.add(line.substring(0, max));
                    line = line.substring(max);
                }
                lines.add(line);
            }
            float size = word != null && word.getFontSize() > 0 ? word.getFontSize() * unit : box.height() / 2f;
            float min = word != null && word.getMinFontSize() > 0 ? word.getMinFontSize() * unit : 1f;
            if (word != null && word.getWordSpace() != 0 && word.getFontSize() > 0) {
                paint.setLetterSpacing(word.getWordSpace() / word.getFontSize());
                strokePaint.setLetterSpacing(paint.getLetterSpacing());
            }
            while (true) {
                paint.setTextSize(size);
                strokePaint.setTextSize(size);
                float widest = 0;
                for (String line : lines) {
                    widest = Math.max(widest, paint.measureText(line));
                }
                float height = lines.size() * lineHeight() - lineGap;
                if ((widest <= box.width() && height <= box.height()) || size * 0.9f < min) {
                    break;
                }
                size *= 0.9f;
            }
        }

        private float lineHeight() {
            return paint.getFontSpacing() + lineGap;
        }

        void draw(Canvas canvas, RectF box) {
            if (lines.isEmpty()) {
                return;
            }
            String align = word == null || word.getTextAlignment() == null ? "" : word.getTextAlignment().toLowerCase();
            float x;
            Paint.Align a;
            if (align.contains("left")) {
                a = Paint.Align.LEFT;
                x = box.left;
            } else if (align.contains("right")) {
                a = Paint.Align.RIGHT;
                x = box.right;
            } else {
                a = Paint.Align.CENTER;
                x = box.centerX();
            }
            paint.setTextAlign(a);
            strokePaint.setTextAlign(a);
            float step = lineHeight();
            float top = box.centerY() - (lines.size() * step - lineGap) / 2f;
            float baseline = top - paint.getFontMetrics().ascent;
            for (String line : lines) {
                if (stroke) {
                    canvas.drawText(line, x, baseline, strokePaint);
                }
                canvas.drawText(line, x, baseline, paint);
                baseline += step;
            }
        }

        private static float parseFloat(String s) {
            if (TextUtils.isEmpty(s)) {
                return 0f;
            }
            try {
                return Float.parseFloat(s.trim());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }

        /** Reads "#RRGGBB", "#AARRGGBB", "0xRRGGBB", bare hex or "r,g,b[,a]" (0-255 or 0-1). */
        static int parseColor(String s, int fallback) {
            if (TextUtils.isEmpty(s)) {
                return fallback;
            }
            String v = s.trim().replace("{", "").replace("}", "").replace("(", "").replace(")", "");
            try {
                if (v.contains(",")) {
                    String[] p = v.split(",");
                    float[] c = new float[]{0, 0, 0, 1};
                    boolean unitRange = true;
                    for (int i = 0; i < Math.min(4, p.length); i++) {
                        c[i] = Float.parseFloat(p[i].trim());
                        if (i < 3 && c[i] > 1) {
                            unitRange = false;
                        }
                    }
                    float k = unitRange ? 255f : 1f;
                    float alpha = c[3] <= 1 ? c[3] * 255f : c[3];
                    return Color.argb(Math.round(alpha), Math.round(c[0] * k), Math.round(c[1] * k), Math.round(c[2] * k));
                }
                if (v.startsWith("0x") || v.startsWith("0X")) {
                    v = v.substring(2);
                } else if (v.startsWith("#")) {
                    v = v.substring(1);
                }
                long n = Long.parseLong(v, 16);
                return v.length() <= 6 ? (int) (0xFF000000L | n) : (int) n;
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }
}
