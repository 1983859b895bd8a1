package com.brirono.app;

import android.content.Context;

/**
 * Screen density conversions and drawable lookups by name.
 */
public class DensityUtil {

    /**
     * dp to whole pixels, rounded to the nearest: 10dp at density 2.75 gives 28px.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The id of the drawable with that name in the app's package, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
