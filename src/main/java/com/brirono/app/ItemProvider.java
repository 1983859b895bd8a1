/*
 * Describes a named, indexed sequence of Frame items with width and height.
 */
package com.brirono.app;

public interface ItemProvider {
    String getName();

    int getFrameCount();

    Frame getItem(int i);

    int getWidth();

    int getHeight();

    int getOneShot();

    void refresh();
}
