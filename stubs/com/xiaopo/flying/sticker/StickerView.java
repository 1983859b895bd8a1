/*
 * Stand-in for com.xiaopo.flying.sticker.StickerView from the customised, obfuscated sticker fork
 * the app was built with (not served). Plain code written for this project; the obfuscated method
 * names are the ones the app calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brirono.app.DeleteIconAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers in drawing order (the last one is on top), draws them, and lets the user select,
 * drag and two-finger zoom them, and use the control icons of the current sticker. Sticker
 * coordinates are "room" coordinates: view coordinates when the view is not slid sideways. The
 * view can slide horizontally within the room offsets set by {@link #a(int, int)}.
 */
public class StickerView extends View {

    /** Sticker events. */
    public interface c {
        /** A sticker was added; showMask asks for its border and icons. */
        void a(StickerView view, h sticker, boolean showMask);

        /** Touch down: on a sticker (onSticker true) or elsewhere (sticker is the current one, may be null). */
        void a(StickerView view, h sticker, MotionEvent event, boolean onSticker);

        /** A sticker was removed. */
        void c(StickerView view, h sticker);

        /** The delete icon asks to delete: answer through the callback to delete it. */
        void a(StickerView view, h sticker, DeleteIconAction.DeleteCallback callback, boolean notify);

        /** A drag finished. */
        void a(StickerView view, h sticker);

        /** A zoom finished. */
        void d(StickerView view, h sticker);

        /** A zoom started. */
        void e(StickerView view, h sticker);

        /** A drag started. */
        void f(StickerView view, h sticker);

        /** A sticker was tapped. */
        void b(h sticker);

        /** A sticker was double-tapped. */
        void a(h sticker);

        /** A sticker was flipped. */
        void c(h sticker);

        /** The top icon brought a sticker to the top. */
        void b(StickerView view, h sticker);
    }

    /** View events. */
    public interface d {
        /** A tap on the view that hit no sticker. */
        void a(StickerView view);
    }

    /** Position flag for {@link #a(h, int, PointF)}: centre the sticker on the given point. */
    public static final int POSITION_POINT = 32;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int ICON = 3;
    private static final int SLIDE = 4;
    private static final long DOUBLE_TAP_MS = 300;

    private final List<h> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float snapDistance;

    private h current;
    private c operationListener;
    private d viewListener;
    private boolean constrained;
    private boolean bringToFront;
    private boolean showBorder;
    private boolean showIcons;
    private boolean active;
    private boolean canChangeSticker = true;
    private boolean enableTwoFinger;
    private boolean enableRotate;
    private boolean scaleMidFixed;
    private boolean enableSlide;
    private boolean enableAssistantLine;
    private int minPadding;
    private float minScale = 0.01f;
    private float maxScale = Float.MAX_VALUE;
    private int warnLeft;
    private int warnTop;
    private int warnRight;
    private int warnBottom;
    private int roomLeft;
    private int roomRight;
    private float slideX;
    /** Size of a user image shown under the stickers; 0 when there is none (hosts then use the view size). */
    private int userImgWidth;
    private int userImgHeight;

    private int mode = NONE;
    private h downSticker;
    private BitmapStickerIcon touchedIcon;
    private final Matrix startMatrix = new Matrix();
    private float downX;
    private float downY;
    private float startSlideX;
    private float startDistance;
    private float startAngle;
    private final PointF zoomCentre = new PointF();
    private boolean moved;
    private boolean snappedX;
    private boolean snappedY;
    private h lastTapped;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        snapDistance = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, density));
        borderPaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(Math.max(1f, density));
        linePaint.setColor(Color.RED);
        iconPaint.setColor(0x80000000);
    }

    // ---- settings ----

    /** Keeps a dragged sticker's centre inside the view, minus the warning margins. */
    public void a(boolean constrained) {
        this.constrained = constrained;
    }

    /** Moves a touched sticker to the top of the drawing order. */
    public void b(boolean bringToFront) {
        this.bringToFront = bringToFront;
    }

    /** Drops all control icons. */
    public void b() {
        icons.clear();
        invalidate();
    }

    /** Shows the current sticker's border and control icons. */
    public void a(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        invalidate();
    }

    public void a(c listener) {
        this.operationListener = listener;
    }

    public void a(d listener) {
        this.viewListener = listener;
    }

    public c getOnStickerOperationListener() {
        return operationListener;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        if (icons != null) {
            this.icons.addAll(icons);
        }
        invalidate();
    }

    /** Whether the current sticker is being edited: only then it shows border and icons. */
    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /** When false, touches only reach the current sticker; anything else counts as empty space. */
    public void setCanChangeSticker(boolean canChangeSticker) {
        this.canChangeSticker = canChangeSticker;
    }

    public void setCurrentSticker(h sticker) {
        this.current = sticker;
        invalidate();
    }

    public h getCurrentSticker() {
        return current;
    }

    public void setEnableTwoFinger(boolean enable) {
        this.enableTwoFinger = enable;
    }

    public void setEnableRotate(boolean enable) {
        this.enableRotate = enable;
    }

    /** Two-finger zoom scales about the sticker's centre instead of the fingers' midpoint. */
    public void setIsScaleMidFixed(boolean fixed) {
        this.scaleMidFixed = fixed;
    }

    /** Dragging empty space slides the view sideways within the room offsets. */
    public void setEnableSlide(boolean enable) {
        this.enableSlide = enable;
    }

    /** While dragging, snaps to and shows the view's centre lines and the warning lines. */
    public void setEnableAssistantLine(boolean enable) {
        this.enableAssistantLine = enable;
        invalidate();
    }

    /** Minimum touch radius of the control icons is half of this. */
    public void setMinPadding(int minPadding) {
        this.minPadding = minPadding;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** Warning lines: margins from the left, top, right and bottom edges. */
    public void c(int left, int top, int right, int bottom) {
        warnLeft = left;
        warnTop = top;
        warnRight = right;
        warnBottom = bottom;
    }

    /** How far the room reaches past the view's left and right edges; bounds the slide. */
    public void a(int left, int right) {
        roomLeft = Math.max(0, left);
        roomRight = Math.max(0, right);
        slideX = clampSlide(slideX);
        invalidate();
    }

    /** Slides the view to this horizontal offset (kept within the room offsets). */
    public void a(float offsetX) {
        slideX = clampSlide(offsetX);
        invalidate();
    }

    private float clampSlide(float x) {
        return Math.max(-roomRight, Math.min(roomLeft, x));
    }

    public int getUserImgWidth() {
        return userImgWidth;
    }

    public int getUserImgHeigh() {
        return userImgHeight;
    }

    // ---- stickers ----

    /** The live list in drawing order. */
    public List<h> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Adds a room sticker at a list index, or replaces the one there: scaled about the origin when
     * applyScale, then moved to (x, y).
     */
    public void a(h sticker, int index, boolean replace, int x, int y, float scaleX, float scaleY,
                  boolean applyScale, boolean notify, boolean select) {
        Matrix m = sticker.i();
        if (applyScale) {
            m.postScale(scaleX, scaleY);
        }
        m.postTranslate(x, y);
        put(sticker, index, replace, notify, select);
    }

    /**
     * Adds a sticker at a list index, or replaces the one there: moved to (x, y), then scaled about
     * its centre (centerX, centerY) when applyScale.
     */
    public void a(h sticker, boolean replace, int index, float x, float y, float scaleX, float scaleY,
                  float centerX, float centerY, boolean applyScale, boolean notify, boolean select) {
        Matrix m = sticker.i();
        m.postTranslate(x, y);
        if (applyScale) {
            m.postScale(scaleX, scaleY, centerX, centerY);
        }
        put(sticker, index, replace, notify, select);
    }

    /** Adds a sticker on top, selected; see {@link #a(h, int, PointF, boolean, boolean)}. */
    public void a(h sticker, int position, PointF point) {
        a(sticker, position, point, false, true);
    }

    /**
     * Adds a sticker on top. Unless keepMatrix, it is centred on point (position
     * {@link #POSITION_POINT}, view coordinates) or on the view.
     */
    public void a(h sticker, int position, PointF point, boolean keepMatrix, boolean select) {
        if (!keepMatrix) {
            float px = getWidth() / 2f;
            float py = getHeight() / 2f;
            if ((position & POSITION_POINT) != 0 && point != null) {
                px = point.x;
                py = point.y;
            }
            PointF centre = sticker.h();
            sticker.i().postTranslate(px - slideX - centre.x, py - centre.y);
        }
        put(sticker, stickers.size(), false, true, select);
    }

    private void put(h sticker, int index, boolean replace, boolean notify, boolean select) {
        index = Math.max(0, Math.min(index, stickers.size()));
        h old = null;
        if (replace && index < stickers.size()) {
            old = stickers.set(index, sticker);
        } else {
            stickers.add(index, sticker);
        }
        if (old != null) {
            if (old == current) {
                current = null;
            }
            if (operationListener != null) {
                operationListener.c(this, old);
            }
        }
        if (select) {
            current = sticker;
            active = true;
        }
        if (notify && operationListener != null) {
            operationListener.a(this, sticker, select);
        }
        invalidate();
    }

    /** Removes a sticker; notify reports it to the listener, redraw redraws at once. */
    public void a(h sticker, boolean notify, boolean redraw) {
        if (sticker == null || !stickers.remove(sticker)) {
            return;
        }
        if (sticker == current) {
            current = null;
        }
        if (notify && operationListener != null) {
            operationListener.c(this, sticker);
        }
        if (redraw) {
            invalidate();
        }
    }

    /** Removes every sticker, without reporting each one. */
    public void f() {
        stickers.clear();
        current = null;
        active = false;
        invalidate();
    }

    /** Flips a sticker: 1 horizontally, 2 vertically, 3 both. */
    public void b(h sticker, int direction) {
        if (sticker == null) {
            return;
        }
        sticker.flip(direction);
        if (operationListener != null) {
            operationListener.c(sticker);
        }
        invalidate();
    }

    /**
     * Sets the sticker's matrix to start scaled by (factorX, factorY) about (px, py), the factors
     * kept so the sticker's scale stays within the minimum and maximum scale.
     */
    public void zoomSticker(h sticker, Matrix start, float factorX, float factorY, float px, float py) {
        float[] v = new float[9];
        start.getValues(v);
        float startScale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        Matrix m = sticker.i();
        m.set(start);
        if (startScale > 0) {
            float low = Math.min(minScale, startScale);
            float high = Math.max(maxScale, startScale);
            factorX = Math.max(low, Math.min(high, startScale * factorX)) / startScale;
            factorY = Math.max(low, Math.min(high, startScale * factorY)) / startScale;
        }
        m.postScale(factorX, factorY, px, py);
        invalidate();
    }

    // ---- drawing ----

    /** Draws the stickers for export: the room from -offsetX, scaled to the given height. */
    public void a(Canvas canvas, int offsetX, int height) {
        canvas.save();
        float s = getHeight() > 0 ? height * 1f / getHeight() : 1f;
        canvas.scale(s, s);
        canvas.translate(offsetX, 0);
        drawStickers(canvas);
        canvas.restore();
    }

    /** Draws the stickers as on screen, scaled to the given height. */
    public void a(Canvas canvas, int height) {
        canvas.save();
        float s = getHeight() > 0 ? height * 1f / getHeight() : 1f;
        canvas.scale(s, s);
        canvas.translate(slideX, 0);
        drawStickers(canvas);
        canvas.restore();
    }

    private void drawStickers(Canvas canvas) {
        for (h sticker : stickers) {
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(slideX, 0);
        drawStickers(canvas);
        if (current != null && active && stickers.contains(current)) {
            float[] p = current.corners();
            if (showBorder) {
                canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
                canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
                canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
                canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
            }
            if (showIcons) {
                for (BitmapStickerIcon icon : icons) {
                    icon.place(p);
                    icon.draw(canvas, iconPaint);
                }
            }
        }
        canvas.restore();
        if (mode == DRAG && moved && enableAssistantLine) {
            if (snappedX) {
                canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), linePaint);
            }
            if (snappedY) {
                canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, linePaint);
            }
            if (constrained) {
                canvas.drawLine(warnLeft, 0, warnLeft, getHeight(), linePaint);
                canvas.drawLine(getWidth() - warnRight, 0, getWidth() - warnRight, getHeight(), linePaint);
                canvas.drawLine(0, warnTop, getWidth(), warnTop, linePaint);
                canvas.drawLine(0, getHeight() - warnBottom, getWidth(), getHeight() - warnBottom, linePaint);
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - slideX;
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event, x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    mode = NONE;
                    if (operationListener != null && current != null) {
                        operationListener.d(this, current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(event, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                onUp(event, false);
                break;
            default:
        }
        invalidate();
        return true;
    }

    private void onDown(MotionEvent event, float x, float y) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        snappedX = false;
        snappedY = false;
        downSticker = null;
        touchedIcon = null;
        mode = NONE;
        if (current != null && active && showIcons && stickers.contains(current)) {
            float[] p = current.corners();
            for (int i = icons.size() - 1; i >= 0; i--) {
                BitmapStickerIcon icon = icons.get(i);
                icon.place(p);
                if (icon.hit(x, y, minPadding / 2f)) {
                    touchedIcon = icon;
                    mode = ICON;
                    dispatchIcon(event);
                    return;
                }
            }
        }
        h hit = findSticker(x, y);
        if (hit != null) {
            downSticker = hit;
            current = hit;
            active = true;
            if (bringToFront) {
                stickers.remove(hit);
                stickers.add(hit);
            }
            startMatrix.set(hit.i());
            if (operationListener != null) {
                operationListener.a(this, hit, event, true);
            }
            mode = DRAG;
        } else {
            if (operationListener != null) {
                operationListener.a(this, current, event, false);
            } else {
                current = null;
                active = false;
            }
            startSlideX = slideX;
            mode = enableSlide ? SLIDE : NONE;
        }
    }

    private h findSticker(float x, float y) {
        if (!canChangeSticker) {
            return current != null && current.isTouchable() && current.contains(x, y) ? current : null;
        }
        for (int i = stickers.size() - 1; i >= 0; i--) {
            h s = stickers.get(i);
            if (s != null && s.isTouchable() && s.contains(x, y)) {
                return s;
            }
        }
        return null;
    }

    private void onPointerDown(MotionEvent event) {
        if (!enableTwoFinger || event.getPointerCount() < 2 || current == null || !active
                || !current.isTouchable() || (mode != DRAG && mode != NONE)) {
            return;
        }
        if (mode == DRAG && moved && operationListener != null) {
            operationListener.a(this, current);
        }
        mode = ZOOM;
        startMatrix.set(current.i());
        startDistance = distance(event);
        startAngle = angle(event);
        zoomCentre.set(current.h());
        if (operationListener != null) {
            operationListener.e(this, current);
        }
    }

    private void onMove(MotionEvent event) {
        if (mode == ICON) {
            dispatchIcon(event);
        } else if (mode == DRAG && current != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (!moved) {
                if (Math.hypot(dx, dy) < touchSlop) {
                    return;
                }
                moved = true;
                if (operationListener != null) {
                    operationListener.f(this, current);
                }
            }
            current.i().set(startMatrix);
            current.i().postTranslate(dx, dy);
            keepInside(current);
        } else if (mode == ZOOM && current != null && event.getPointerCount() >= 2 && startDistance > 0) {
            float factor = distance(event) / startDistance;
            float px;
            float py;
            if (scaleMidFixed) {
                px = zoomCentre.x;
                py = zoomCentre.y;
            } else {
                px = (event.getX(0) + event.getX(1)) / 2f - slideX;
                py = (event.getY(0) + event.getY(1)) / 2f;
            }
            zoomSticker(current, startMatrix, factor, factor, px, py);
            if (enableRotate) {
                current.i().postRotate(angle(event) - startAngle, px, py);
            }
        } else if (mode == SLIDE) {
            float dx = event.getX() - downX;
            if (moved || Math.abs(dx) >= touchSlop) {
                moved = true;
                slideX = clampSlide(startSlideX + dx);
            }
        }
    }

    private void onUp(MotionEvent event, boolean finished) {
        if (mode == ICON) {
            dispatchIcon(event);
        } else if (mode == DRAG && moved) {
            if (operationListener != null && current != null) {
                operationListener.a(this, current);
            }
        } else if (mode == ZOOM) {
            if (operationListener != null && current != null) {
                operationListener.d(this, current);
            }
        }
        boolean tap = finished && mode != ICON && mode != ZOOM && !moved
                && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop;
        if (tap && downSticker != null) {
            long now = event.getEventTime();
            if (downSticker == lastTapped && now - lastTapTime <= DOUBLE_TAP_MS) {
                lastTapped = null;
                if (operationListener != null) {
                    operationListener.a(downSticker);
                }
            } else {
                lastTapped = downSticker;
                lastTapTime = now;
                if (operationListener != null) {
                    operationListener.b(downSticker);
                }
            }
        } else if (tap && viewListener != null) {
            viewListener.a(this);
        }
        mode = NONE;
        moved = false;
        touchedIcon = null;
        downSticker = null;
    }

    private void dispatchIcon(MotionEvent event) {
        StickerIconEvent iconEvent = touchedIcon == null ? null : touchedIcon.getEvent();
        if (iconEvent == null) {
            return;
        }
        MotionEvent roomEvent = MotionEvent.obtain(event);
        roomEvent.offsetLocation(-slideX, 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                iconEvent.onActionDown(this, roomEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                iconEvent.onActionMove(this, roomEvent);
                break;
            case MotionEvent.ACTION_UP:
                iconEvent.onActionUp(this, roomEvent);
                break;
            default:
        }
        roomEvent.recycle();
    }

    /** Snaps to the centre lines and keeps the centre inside the warning lines, as set. */
    private void keepInside(h sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        PointF centre = sticker.h();
        float cx = centre.x + slideX;
        float cy = centre.y;
        float tx = cx;
        float ty = cy;
        snappedX = false;
        snappedY = false;
        if (enableAssistantLine) {
            if (Math.abs(cx - getWidth() / 2f) < snapDistance) {
                tx = getWidth() / 2f;
                snappedX = true;
            }
            if (Math.abs(cy - getHeight() / 2f) < snapDistance) {
                ty = getHeight() / 2f;
                snappedY = true;
            }
        }
        if (constrained) {
            tx = Math.max(warnLeft, Math.min(getWidth() - warnRight, tx));
            ty = Math.max(warnTop, Math.min(getHeight() - warnBottom, ty));
        }
        sticker.i().postTranslate(tx - cx, ty - cy);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
