package com.brirono.app.widget.tablayout.entity;

/**
 * One tab of a SlidingImgTabLayout: a title and the image URLs shown when selected and not.
 */
public interface TabEntity {

    String getTabTitle();

    String getTabSelectedIcon();

    String getTabUnselectedIcon();
}
