package com.brirono.app;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views once and keeps them in the row's tag, so rebinding a recycled row
 * does not search its view tree again. A row whose tag already holds something else is searched
 * every time.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object tag = view.getTag();
        if (tag == null) {
            tag = new SparseArray<View>();
            view.setTag(tag);
        }
        if (!(tag instanceof SparseArray)) {
            return (T) view.findViewById(id);
        }
        SparseArray<View> views = (SparseArray<View>) tag;
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
