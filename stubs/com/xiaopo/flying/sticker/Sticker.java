/*
 * Stand-in for com.xiaopo.flying.sticker.Sticker (obfuscated as `h` in the customised fork the app
 * was built with; that fork is not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One item on a StickerView: its own frame, a matrix that places it in the view, flip flags and
 * a data tag. The obfuscated name `h` is this same class (h extends Sticker and adds nothing).
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private boolean flippedX;
    private boolean flippedY;
    private boolean touchable = true;
    private Object data;

    /** The sticker's own frame, before the matrix is applied. */
    protected abstract void getFrame(RectF out);

    /** Draws the content in the sticker's own coordinates. */
    protected abstract void drawContent(Canvas canvas);

    /** The live matrix that places the sticker in the view. */
    public Matrix i() {
        return matrix;
    }

    /** The data tag the host attached. */
    public Object l() {
        return data;
    }

    public void a(Object data) {
        this.data = data;
    }

    /** Current scale (length of the matrix's x axis). */
    public float c() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Centre of the frame, mapped into view coordinates. */
    public PointF h() {
        getFrame(frame);
        float[] p = {frame.centerX(), frame.centerY()};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** True when flipped horizontally. */
    public boolean n() {
        return flippedX;
    }

    /** Whether the user can select and move this sticker (walls and floors can't). */
    public void c(boolean touchable) {
        this.touchable = touchable;
    }

    /** Starts from a clean transform: identity matrix, not flipped. */
    public void r() {
        matrix.reset();
        flippedX = false;
        flippedY = false;
    }

    boolean isTouchable() {
        return touchable;
    }

    /** Bit 1 flips horizontally, bit 2 vertically. */
    void flip(int direction) {
        if ((direction & 1) != 0) {
            flippedX = !flippedX;
        }
        if ((direction & 2) != 0) {
            flippedY = !flippedY;
        }
    }

    /** Mapped corners: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    float[] corners() {
        getFrame(frame);
        float[] p = {frame.left, frame.top, frame.right, frame.top,
                frame.left, frame.bottom, frame.right, frame.bottom};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        getFrame(frame);
        return frame.contains(p[0], p[1]);
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flippedX || flippedY) {
            getFrame(frame);
            canvas.scale(flippedX ? -1f : 1f, flippedY ? -1f : 1f, frame.centerX(), frame.centerY());
        }
        drawContent(canvas);
        canvas.restore();
    }
}
