/*
 * Wraps a single dressup id string behind a getter and setter.
 */
package com.brirono.app.room.entity;

public class SceneDressData {

    private String dressupId;

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }
}
