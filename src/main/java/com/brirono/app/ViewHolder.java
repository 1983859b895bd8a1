package com.brirono.app;

import android.view.View;

/**
 * Finds a child view of an adapter row, typed as the caller's variable.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        return (T) view.findViewById(id);
    }
}
