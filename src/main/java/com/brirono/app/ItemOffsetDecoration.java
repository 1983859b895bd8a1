package com.brirono.app;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pixel offsets around every item of a RecyclerView, plus extra space before the first item
 * (left, top) and after the last one (right, bottom), so a list can have wider outer edges than
 * gaps.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int firstLeft;
    private final int firstTop;
    private final int lastRight;
    private final int lastBottom;

    public ItemOffsetDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, 0, 0, 0, 0);
    }

    public ItemOffsetDecoration(int left, int top, int right, int bottom,
                                int firstLeft, int firstTop, int lastRight, int lastBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstLeft = firstLeft;
        this.firstTop = firstTop;
        this.lastRight = lastRight;
        this.lastBottom = lastBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0) {
            outRect.left += firstLeft;
            outRect.top += firstTop;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right += lastRight;
            outRect.bottom += lastBottom;
        }
    }
}
