/*
 * Carries a user's home page: code, msg and a UserHomeData with two flags, isSelf and isFocus, and
 * a UserInfo holding the avatar, name, four counts and a list of image strings. Every field here
 * is read-only, so a change such as following the user cannot be written back into this object.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getUserHome.php: a user's home page.
 */
public class UserHomeResponse {
    private String code;
    private String msg;
    private UserHomeData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserHomeData getData() {
        return data;
    }

    /**
     * isSelf "1" on the user's own page; isFocus "0" while not followed.
     */
    public static class UserHomeData {
        private String isSelf;
        private String isFocus;
        private UserInfo userInfo;

        public String getIsSelf() {
            return isSelf;
        }

        public String getIsFocus() {
            return isFocus;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public static class UserInfo {
            private String avatar;
            private String name;
            /**
             * dressNum, fansNum, focusNum and likeNum are counts held as text, so they can be
             * shown as they are but must be parsed for arithmetic.
             */
            private String dressNum;
            private String fansNum;
            private String focusNum;
            private String likeNum;
            /**
             * A list of plain strings rather than objects; getImageList returns it unchanged,
             * including null when it was never filled.
             */
            private List<String> imageList;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }

            public String getDressNum() {
                return dressNum;
            }

            public String getFansNum() {
                return fansNum;
            }

            public String getFocusNum() {
                return focusNum;
            }

            public String getLikeNum() {
                return likeNum;
            }

            public List<String> getImageList() {
                return imageList;
            }
        }
    }
}
