package com.brirono.app;

import android.util.SparseArray;

/**
 * Describe a view type the agile adapter can render.
 */
public final class ItemViewType {

    public final int viewType;
    public final int layoutResId;

    /**
     * Constructor.
     *
     * @param viewType    The view type as an integer value.
     * @param layoutResId The layout resource identifier.
     */
    public ItemViewType(int viewType, int layoutResId) {
        this.viewType = viewType;
        this.layoutResId = layoutResId;
    }

    /**
     * Convert an array of view types into a {@link SparseArray} form.
     *
     * @param viewTypes     An array of view types.
     * @param mustBeDefined Whether view types must start from 0 and be contiguous.
     * @return A {@link SparseArray} of view types.
     */
    public static SparseArray<ItemViewType> toSparseArray(ItemViewType[] viewTypes, boolean mustBeDefined) {
        // An empty array always fails, whatever mustBeDefined says.
        if (viewTypes.length == 0) {
            throw new RuntimeException("View types array length can not be 0.");
        }
        // AgileViewType is this class; the raw casts below are kept from that declaration.
        // Generics are erased, so no runtime check sees the difference.
        SparseArray<ItemViewType> viewTypeArray = new SparseArray<>(viewTypes.length);
        for (int i = 0; i < viewTypes.length; i++) {
            ItemViewType t = viewTypes[i];
            // With mustBeDefined, each viewType must equal its index: {0,1} passes, and {1,0}
            // fails at index 0.
            if (mustBeDefined && t.viewType != i) {
                throw new RuntimeException("View types starts from 0 and need to be contiguous : " + t.viewType);
            }
            // Duplicate types fail in either mode.
            if (viewTypeArray.get(t.viewType) != null) {
                throw new RuntimeException("View types can not have same type : " + t.viewType);
            }

            ((SparseArray) viewTypeArray).put(t.viewType, t);
        }
        return (SparseArray<ItemViewType>) (SparseArray) viewTypeArray;
    }

}
