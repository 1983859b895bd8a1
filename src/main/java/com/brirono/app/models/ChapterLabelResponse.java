/*
 * Carries the label answer: code, msg and a list of ChapterLabel entries, each with an id, a name,
 * an icon URL, a text colour and a local select flag. Only name, textColor and select have
 * setters, so the screen can rename, recolour and mark a label after it arrives; the other fields
 * are read-only here.
 */
package com.brirono.app.models;

import java.util.List;

/**
 * Answer of du/getChapterLabel.php: the labels that filter the items of a challenge.
 */
public class ChapterLabelResponse {
    private String code;
    private String msg;
    private List<ChapterLabel> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ChapterLabel> getData() {
        return data;
    }

    public static class ChapterLabel {
        private String labelId;
        private String name;
        private String iconUrl;
        private String textColor;
        /** Local only: the label the editor filters by. */
        private boolean select;

        public String getLabelId() {
            return labelId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        /**
         * Returns false for every label until setSelect(true) is called, since a boolean field
         * defaults to false and nothing here sets it on creation.
         */
        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
