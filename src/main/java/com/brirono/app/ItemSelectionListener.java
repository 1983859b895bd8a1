package com.brirono.app;

/**
 * Tab taps of SlidingImgTabLayout. The items are null for tabs that are not ItemData.
 */
public interface ItemSelectionListener {
    void onTabSelected(int prePosition, ItemData preItem, int position, ItemData item);

    void onTabReselect(int position, ItemData item);
}
