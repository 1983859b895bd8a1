/*
 * Bundles two lists into one object, a list of DressSaveJsonBean and a list of SceneTextPostBean,
 * both supplied together through the constructor.
 */
package com.brirono.app.room.entity;

import com.brirono.app.entity.DressSaveJsonBean;

import java.util.List;

public class ScenePostBean {
    private List<DressSaveJsonBean> listDress;
    private List<SceneTextPostBean> listText;

    /**
     * Both lists are stored by reference, so changes the caller makes to them later show through
     * this object.
     */
    public ScenePostBean(List<DressSaveJsonBean> listDress, List<SceneTextPostBean> listText) {
        this.listDress = listDress;
        this.listText = listText;
    }

    /**
     * getList and setList read and replace listDress.
     */
    public List<DressSaveJsonBean> getList() {
        return listDress;
    }

    public void setList(List<DressSaveJsonBean> list) {
        listDress = list;
    }

    public List<SceneTextPostBean> getListText() {
        return listText;
    }

    public void setListText(List<SceneTextPostBean> listText) {
        this.listText = listText;
    }
}
