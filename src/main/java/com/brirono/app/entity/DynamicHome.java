/*
 * Describes the home screen layout sent by the server: one cover with its size and position, and a
 * list of screen spots, each holding the icons that take turns there. Every size, ratio,
 * coordinate and jump setting is a string, so nothing here checks or converts them, and a
 * malformed number only shows up when the caller parses it. There are only getters, so an instance
 * is used exactly as received.
 */
package com.brirono.app.entity;

import java.util.List;

/**
 * Data of dressupgirl/mp/getDynamicMultiHome.php: the cover and the floating icon groups of the
 * home screen. Numbers come as strings and are parsed by the caller.
 */
public class DynamicHome {
    private CoverBean cover;
    private List<IconListBean> iconList;

    public CoverBean getCover() {
        return cover;
    }

    public List<IconListBean> getIconList() {
        return iconList;
    }

    public static class CoverBean {
        /**
         * The cover has a width ratio as well as a pixel width and height. Which of these decides
         * the drawn size is left to the caller.
         */
        private String widthRatio;
        private String coverWidth;
        private String coverHeight;
        private String locationX;
        private String locationY;

        public String getWidthRatio() {
            return widthRatio;
        }

        public String getCoverWidth() {
            return coverWidth;
        }

        public String getCoverHeight() {
            return coverHeight;
        }

        public String getLocationX() {
            return locationX;
        }

        public String getLocationY() {
            return locationY;
        }
    }

    /**
     * One place on the screen; a click cycles through its icons.
     */
    public static class IconListBean {
        private String locationX;
        private String locationY;
        /**
         * The icons that take turns at this spot, in order. If the list is empty or null, the spot
         * has nothing to show.
         */
        private List<IconDataBean> iconList;

        public String getLocationX() {
            return locationX;
        }

        public String getLocationY() {
            return locationY;
        }

        public List<IconDataBean> getIconList() {
            return iconList;
        }
    }

    public static class IconDataBean {
        private String iconId;
        private String icon;
        private String iconWidth;
        private String iconHeight;
        private String widthRatio;
        /**
         * jumpType gives the kind of target a click opens, and jumpContent holds that target. Both
         * are opaque strings here.
         */
        private String jumpType;
        private String jumpContent;

        public String getIconId() {
            return iconId;
        }

        public String getIcon() {
            return icon;
        }

        public String getIconWidth() {
            return iconWidth;
        }

        public String getIconHeight() {
            return iconHeight;
        }

        public String getWidthRatio() {
            return widthRatio;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpContent() {
            return jumpContent;
        }
    }
}
