package com.brirono.app.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives RecyclerView's "Inconsistency detected" crash, which a list
 * replaced while a layout pass is pending can trigger: the pass is dropped and the next one lays
 * the new items out.
 */
public class DetectedGridLayoutManager extends GridLayoutManager {

    public DetectedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("DetectedGridLayout", "layout dropped: " + e.getMessage());
        }
    }
}
