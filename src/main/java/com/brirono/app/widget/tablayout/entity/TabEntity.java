package com.brirono.app.widget.tablayout.entity;

/**
 * One tab of SlidingImgTabLayout: an optional title and the icon URLs for the two states.
 */
public interface TabEntity {
    String getTabTitle();

    String getTabSelectedIcon();

    String getTabUnselectedIcon();
}
