/*
 * Describes one scene tab: its id, its selected and unselected icons, a sortIndex and its
 * SceneData entries. setSceneList replaces the whole list, so code that filters or rebuilds the
 * scenes can swap in a new list without touching the SceneData objects themselves.
 */
package com.brirono.app.room.entity;

import java.util.List;

/**
 * One scene (character) category; sortIndex places its tab among the furniture tabs.
 */
public class SceneInfo {
    private String categoryId;
    private String iconSelected;
    private String iconUnselected;
    private int sortIndex;
    private List<SceneData> sceneList;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public List<SceneData> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<SceneData> sceneList) {
        this.sceneList = sceneList;
    }
}
