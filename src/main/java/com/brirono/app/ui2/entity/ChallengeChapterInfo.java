/*
 * Models the challenge map answer as three nested levels: a list of chapters, each holding its
 * levels, each level holding its prize thumbnails. Every getter returns the stored object itself,
 * so a returned list is shared with this instance, not copied. Only a level's title, description
 * and category id can be changed once the object is filled; every other field is read-only from
 * outside. Nothing here validates or converts values, so the flags stay ints while the coordinates
 * and the price stay strings.
 */
package com.brirono.app.ui2.entity;

import java.util.List;

/**
 * Answer of du/getChallengeChapter.php: the chapters of the challenge map.
 */
public class ChallengeChapterInfo {
    /**
     * The status code is held as text here, unlike the int code of InviteCodeExchange, so callers
     * must compare it as a string.
     */
    private String code;
    private String msg;
    private List<ChapterBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the held list itself; it is null if no list was ever stored, so callers that iterate
     * it must check for null first.
     */
    public List<ChapterBean> getData() {
        return data;
    }

    /**
     * prizeStatus 1 when the chapter box can be claimed, 2 once claimed.
     */
    public static class ChapterBean {
        private String chapterId;
        private String name;
        private String bgUrl;
        private String prizeUrl;
        private int prizeStatus;
        private List<LevelBean> challengeLevel;

        public String getChapterId() {
            return chapterId;
        }

        public String getName() {
            return name;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public String getPrizeUrl() {
            return prizeUrl;
        }

        public int getPrizeStatus() {
            return prizeStatus;
        }

        public List<LevelBean> getChallengeLevel() {
            return challengeLevel;
        }

        /**
         * One level; isChallenged 1 once passed. x and y place its button on the chapter page.
         */
        public static class LevelBean {
            private String challengeId;
            private String name;
            private String title;
            private String desc;
            private String tipImage;
            private String categoryId;
            private String packageId;
            private String packageCover;
            private String packageName;
            /**
             * The price is stored as text and is never parsed in this class.
             */
            private String packagePrice;
            private int shareFishPropsNum;
            private int isChallenged;
            /**
             * x and y are kept as strings, so whoever places the level button has to parse them
             * into numbers before use.
             */
            private String x;
            private String y;
            private List<PrizeBean> prizeList;

            public String getChallengeId() {
                return challengeId;
            }

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            /**
             * title, desc and categoryId are the only level fields with setters, so only these
             * three can be overwritten after the object is filled.
             */
            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getTipImage() {
                return tipImage;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public String getPackageId() {
                return packageId;
            }

            public String getPackageCover() {
                return packageCover;
            }

            public String getPackageName() {
                return packageName;
            }

            public String getPackagePrice() {
                return packagePrice;
            }

            public int getShareFishPropsNum() {
                return shareFishPropsNum;
            }

            public int getIsChallenged() {
                return isChallenged;
            }

            public String getX() {
                return x;
            }

            public String getY() {
                return y;
            }

            public List<PrizeBean> getPrizeList() {
                return prizeList;
            }

            public static class PrizeBean {
                private String thumb;

                public String getThumb() {
                    return thumb;
                }
            }
        }
    }
}
