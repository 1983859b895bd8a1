package com.brirono.app;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view of a list cell once and keeps it in a cache stored as the cell's tag, so
 * later binds of the same recycled cell skip findViewById. The cell's tag is reserved for it.
 */
public final class ViewHolder {

    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        Object tag = convertView.getTag();
        SparseArray<View> views;
        if (tag instanceof SparseArray) {
            views = (SparseArray<View>) tag;
        } else {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
