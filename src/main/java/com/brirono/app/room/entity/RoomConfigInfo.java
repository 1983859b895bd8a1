package com.brirono.app.room.entity;

import java.util.List;

/**
 * The room editor's configuration: the person's and the canvas's size, the wall and floor shares of
 * the canvas, and the default and fixed furniture.
 */
public class RoomConfigInfo {
    private Scale personScale;
    private Size canvas;
    private float floorRatio;
    private float wallRatio;
    private List<RoomDress> defaultDressupList;
    private List<RoomDress> fixedDressupList;

    public Scale getPersonScale() {
        return personScale;
    }

    public Size getCanvas() {
        return canvas;
    }

    public float getFloorRatio() {
        return floorRatio;
    }

    public float getWallRatio() {
        return wallRatio;
    }

    public List<RoomDress> getDefaultDressupList() {
        return defaultDressupList;
    }

    public List<RoomDress> getFixedDressupList() {
        return fixedDressupList;
    }

    /** The person's size as fractions of the canvas (AppPrefs.personScaleWidth/Height). */
    public static class Scale {
        private float width;
        private float height;

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /** The canvas size in pixels. */
    public static class Size {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
