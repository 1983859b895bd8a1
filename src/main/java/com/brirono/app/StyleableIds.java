package com.brirono.app;

import com.sakuragamer.jxly.R;

/**
 * Attribute sets read with obtainStyledAttributes. Each array is sorted by attribute id, and a
 * view reads its values by index in this order.
 */
public class StyleableIds {

    /** 0 stroke colour, 1 stroke width (the design library's strokeColor and strokeWidth attrs). */
    public static final int[] StrokeTextView = {R.attr.strokeColor, R.attr.strokeWidth};
}
