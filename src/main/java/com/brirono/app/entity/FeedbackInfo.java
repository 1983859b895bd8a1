package com.brirono.app.entity;

/**
 * What the user typed on the feedback screen, sent to cameraSeries/feedback.php.
 */
public class FeedbackInfo {
    private String content;
    private String contact;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
