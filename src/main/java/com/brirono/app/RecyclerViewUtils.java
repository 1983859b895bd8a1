package com.brirono.app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {
    /**
     * scrollTo center at surface
     *
     * @param recyclerView 列表
     * @param location     位置
     * @param viewWidth    宽度
     */
    public static void scrollToCenter(RecyclerView recyclerView, int location, float viewWidth) {
        scrollToCenter(recyclerView, location, viewWidth, 0);
    }

    /**
     * scrollTo center at surface
     *
     * @param recyclerView 列表
     * @param location     位置
     * @param viewWidth    宽度
     * @param startXOffset 起始x偏移量
     */
    public static void scrollToCenter(RecyclerView recyclerView, int location, float viewWidth, float startXOffset) {
        // Does nothing without a LinearLayoutManager, without an adapter, or when location is
        // outside 0 to itemCount - 1.
        if (recyclerView == null
                || recyclerView.getLayoutManager() == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || recyclerView.getAdapter() == null
                || location < 0 || location >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The cast applies to Math.max, and the division is integer division. For example, a
        // 1080px list with no padding and a 200px item gives (1080 - 200) / 2 = 440. An item wider
        // than the space is clamped to offset 0, so it lines up at the start.
        int offset = (int) Math.max(0, (recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - viewWidth - startXOffset)) / 2;
        layoutManager.scrollToPositionWithOffset(location, offset);
    }
}
