package com.brirono.app.entity;

/**
 * One use of an online text style, reported to du/resAllStat.php (metaJson). What was done with the
 * resource: "use" or "save".
 */
public class PostTextBean {
    private String action;
    /**
     * The resource kind, e.g. "onlinestyletext".
     */
    private String resType;
    /**
     * The resource id (the style's dressupId).
     */
    private String resId;

    public PostTextBean(String action, String resType, String resId) {
        this.action = action;
        this.resType = resType;
        this.resId = resId;
    }

    public String getAction() {
        return action;
    }
}
