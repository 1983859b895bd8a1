/*
 * Handles a drag on the scale icon as a down, move, up sequence. onActionDown records the current
 * sticker, a start Matrix and the finger's offset from the centre point. Each move computes the
 * scale factors against that first offset. onActionUp applies the final position and clears the
 * sticker, so moves and ups without a sticker from the down are ignored.
 */
package com.brirono.app;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;

/**
 * Zoom icon: dragging it scales the current sticker about its centre by how far the finger is from
 * the centre compared with where it started.
 */
public class ScaleIconAction implements StickerIconEvent {

    public static final int SCALE_X = 0;
    public static final int SCALE_Y = 1;
    public static final int SCALE_BOTH = 2;

    private final int mode;
    private final Matrix start = new Matrix();
    private h sticker;
    private PointF centre;
    /**
     * The finger's offset from the centre at the down event; each zoom factor is the current
     * offset divided by this one.
     */
    private float startDx;
    private float startDy;

    /** @param mode {@link #SCALE_X}, {@link #SCALE_Y} or {@link #SCALE_BOTH} (keeps the aspect ratio) */
    public ScaleIconAction(int mode) {
        this.mode = mode;
    }

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        sticker = view.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        start.set(sticker.i());
        centre = sticker.h();
        startDx = event.getX() - centre.x;
        startDy = event.getY() - centre.y;
        if (view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().e(view, sticker);
        }
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        if (sticker == null) {
            return;
        }
        float dx = event.getX() - centre.x;
        float dy = event.getY() - centre.y;
        float fx = 1f;
        float fy = 1f;
        if (mode == SCALE_X) {
            // Ratio of horizontal offsets. For example, starting 50px right of the centre and
            // moving to 100px gives 2. abs lets the finger cross the centre without a negative
            // factor, and a zero start offset keeps the factor at 1 instead of dividing by zero.
            fx = startDx == 0 ? 1f : Math.abs(dx / startDx);
        } else if (mode == SCALE_Y) {
            fy = startDy == 0 ? 1f : Math.abs(dy / startDy);
        } else {
            // Straight-line distances keep the aspect ratio. A start offset of (30,40) is 50px,
            // and a finger at (60,80) is 100px, so both factors are 2.
            double startDistance = Math.hypot(startDx, startDy);
            fx = startDistance == 0 ? 1f : (float) (Math.hypot(dx, dy) / startDistance);
            fy = fx;
        }
        // The factors are measured from the down event, which is why the start matrix saved then
        // is passed in.
        view.zoomSticker(sticker, start, fx, fy, centre.x, centre.y);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (sticker == null) {
            return;
        }
        // The up position is applied once more as a final move before the listener is told.
        onActionMove(view, event);
        if (view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().d(view, sticker);
        }
        // Clearing the sticker ends the gesture, so stray moves are ignored until the next down.
        sticker = null;
    }
}
