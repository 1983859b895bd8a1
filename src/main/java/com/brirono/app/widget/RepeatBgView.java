package com.brirono.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress fill: its background (a bitmap is tiled across) is drawn only over [start, end) in
 * pixels from the left, and animateRange grows that range to its new end.
 */
public class RepeatBgView extends View {

    private int rangeStart;
    private int rangeEnd;
    private ValueAnimator animator;

    public RepeatBgView(Context context) {
        this(context, null);
    }

    public RepeatBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable bg = getBackground();
        if (bg instanceof BitmapDrawable) {
            ((BitmapDrawable) bg).setTileModeX(Shader.TileMode.REPEAT);
        }
    }

    /**
     * Shows the fill from 0 to end. With animation the end moves from start to end over duration
     * milliseconds; without, it jumps there.
     */
    public void animateRange(int start, int end, boolean animate, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        rangeStart = 0;
        if (!animate || duration <= 0) {
            rangeEnd = end;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rangeEnd = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipRect(rangeStart, 0, Math.max(rangeStart, rangeEnd), getHeight());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
