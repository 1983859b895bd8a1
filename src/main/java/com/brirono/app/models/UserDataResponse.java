/*
 * Carries the user-info answer: code, msg and a UserData with the current avatar and name and two
 * Avatar lists, the user's own and the defaults. Each Avatar pairs an image string with a selected
 * flag that only the screen sets.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getUserInfo.php: the user's avatar and name, and the avatars to choose from.
 */
public class UserDataResponse {
    private String code;
    private String msg;
    private UserData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserData getData() {
        return data;
    }

    public static class UserData {
        private String avatar;
        private String name;
        private List<Avatar> userAvatarList;
        /**
         * Both lists use the same Avatar type, so one loop can clear or set selected on entries
         * from either list.
         */
        private List<Avatar> defaultAvatarList;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public List<Avatar> getUserAvatarList() {
            return userAvatarList;
        }

        public List<Avatar> getDefaultAvatarList() {
            return defaultAvatarList;
        }

        /**
         * selected is the screen's own pick mark, not sent by the server.
         */
        public static class Avatar {
            private String avatar;
            private boolean selected;

            public String getAvatar() {
                return avatar;
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * Nothing here clears the other entries when one is selected; keeping a single pick
             * across userAvatarList and defaultAvatarList is up to the caller.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
