package com.brirono.app;

import android.content.Context;

import com.brirono.app.room.entity.StickerData;

import java.util.List;
import java.util.Map;

/**
 * Requests of the room editor: room config, furniture and scene lists, the saved room, saving it
 * and unlocking a room package.
 */
public class RoomApiClient {

    public RoomApiClient(Context context) {
    }

    /** Canvas size, person scale and the other room settings. */
    public void getRoomConfig(StringCallback callback) {
        post("dressupgirl/room/getRoomConfig.php", ChallengeApi.buildBaseParams(), callback);
    }

    /** Furniture categories, each with its dress list. */
    public void fetchDressList(StringCallback callback) {
        post("dressupgirl/room/getDressup.php", ChallengeApi.buildBaseParams(), callback);
    }

    /** Scene (wallpaper/floor) categories, each with its scene list. */
    public void fetchSceneList(StringCallback callback) {
        post("dressupgirl/room/getSceneList.php", ChallengeApi.buildBaseParams(), callback);
    }

    /** The room the user saved last: {data:{userDressupJson:[...]}}. */
    public void getUserRoomDress(StringCallback callback) {
        post("dressupgirl/room/getUserRoomDress.php", ChallengeApi.buildBaseParams(), callback);
    }

    /** Saves the placed items as a JSON list under userDressupJson. */
    public void saveRoom(List<StickerData> stickers, StringCallback callback) {
        Map<String, String> params = ChallengeApi.buildBaseParams();
        params.put("userDressupJson", new JsonParser().toJson(stickers));
        post("dressupgirl/room/saveRoom.php", params, callback);
    }

    /** Reports a free or shared room package as unlocked. */
    public void unlockPackage(String packageId, StringCallback callback) {
        Map<String, String> params = ChallengeApi.buildBaseParams();
        params.put("packageId", packageId);
        ApiClient.addSignature(params);
        post("dressupgirl/room/reportUnlock.php", params, callback);
    }

    /** ApiClient adds the stored token as the Bearer header. */
    private void post(String path, Map<String, String> params, StringCallback callback) {
        ApiClient.request(ApiClient.baseUrl + path, params, callback);
    }
}
