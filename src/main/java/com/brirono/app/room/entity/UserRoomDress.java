/*
 * Holds one list of StickerData in userDressupJson, which is read and replaced as a whole through
 * its getter and setter.
 */
package com.brirono.app.room.entity;

import java.util.List;

public class UserRoomDress {

    private List<StickerData> userDressupJson;

    public List<StickerData> getUserDressupJson() {
        return userDressupJson;
    }

    public void setUserDressupJson(List<StickerData> userDressupJson) {
        this.userDressupJson = userDressupJson;
    }

}
