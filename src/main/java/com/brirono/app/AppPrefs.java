/*
 * Static facade over FeatureSwitch for one-shot UI flags, such as new-content tips, guides already
 * shown, a saved marker, a new-room flag and a scene-update flag, plus a once-per-day share
 * marker. Each flag is a boolean stored under a fixed string key, and every getter must read the
 * same key its setter writes. The class also holds plain static fields that other screens share in
 * memory, such as the pending payment source and the room editor's person scale; these are not
 * stored through FeatureSwitch.
 */
package com.brirono.app;

import android.content.Context;

import java.util.Calendar;

public class AppPrefs {

    public static String signDayKey = "signDay";

    /**
     * These strings are the stored key names; changing one makes flags written under the old name
     * unreadable.
     */
    private static String
            userNewTipKey = "userNewTip",
            roomNewTipKey = "roomNewTip",
            updateSignChallengeKey = "updateSignChallenge",
            hasSavedKey = "hasSaved",
            characterGuideKey = "isShowedCharacterGuide",
            furnitureGuideKey = "isShowedFurnitureGuide";

    public static String newRoomKey = "isNewRoom";

    public static int intSlotI = 0;
    public static int intSlotJ = 0;
    public static int intSlotK;
    public static int intSlotL;

    /** Which screen started the pending payment (3 sale card, 6 room shop, 8 room editor, 999 none). */
    public static int paySource = 999;

    /** The room config's person scale, kept for the room editor. */
    public static float personScaleWidth;
    public static float personScaleHeight;

    static {
        getLayoutHeight();
        getLayoutWidth();
    }

    private static int getLayoutHeight() {
        return 690;
    }

    private static int getLayoutWidth() {
        return 690;
    }

    public static void setUserNewTip(Context context, boolean visible) {
        FeatureSwitch.putBoolean(context, userNewTipKey, visible);
    }

    public static boolean isUserNewTip(Context context) {
        return FeatureSwitch.getBoolean(context, userNewTipKey);
    }

    /**
     * This class only ever writes true for this key, so once set the flag stays set.
     */
    public static void setHasSaved(Context context) {
        FeatureSwitch.putBoolean(context, hasSavedKey, true);
    }

    public static boolean hasSaved(Context context) {
        return FeatureSwitch.getBoolean(context, hasSavedKey);
    }

    public static void setCharacterGuideShown(Context context) {
        FeatureSwitch.putBoolean(context, characterGuideKey, true);
    }

    public static boolean isCharacterGuideShown(Context context) {
        return FeatureSwitch.getBoolean(context, characterGuideKey);
    }

    public static void setFurnitureGuideShown(Context context) {
        FeatureSwitch.putBoolean(context, furnitureGuideKey, true);
    }

    public static boolean isFurnitureGuideShown(Context context) {
        return FeatureSwitch.getBoolean(context, furnitureGuideKey);
    }

    public static void setNewRoom(Context context, boolean visible) {
        FeatureSwitch.putBoolean(context, newRoomKey, visible);
    }

    public static boolean isNewRoom(Context context) {
        return FeatureSwitch.getBoolean(context, newRoomKey);
    }

    public static void setRoomNewTip(Context context, boolean visible) {
        FeatureSwitch.putBoolean(context, roomNewTipKey, visible);
    }

    public static void setUpdateSignChallenge(Context context, boolean update){
        FeatureSwitch.putBoolean(context, updateSignChallengeKey, update);
    }

    /**
     * The key is written inline rather than kept with the other keys, so the setter and
     * isRoomSceneUpdate must keep the same literal.
     */
    public static void setRoomSceneUpdate(Context context, boolean sceneUpdate){
        FeatureSwitch.putBoolean(context, "roomSceneUpdate", sceneUpdate);
    }

    public static boolean isRoomSceneUpdate(Context context){
        return FeatureSwitch.getBoolean(context,"roomSceneUpdate");
    }


    /**
     * Calendar.MONTH is zero-based and nothing is padded, so the third day of March yields
     * year_2_3. The key uses the device's local time zone, so the day turns over at local
     * midnight. key.equals returns false when no share day has been stored yet (a null value).
     */
    public static boolean isShareAppToday(Context context) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DAY_OF_MONTH);
        String key = String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.valueOf(date);
        String shareDay = FeatureSwitch.getString(context, "shareAppDay");
        return key.equals(shareDay);
    }

    /**
     * Must build the key exactly as isShareAppToday does, or the check will never match the stored
     * value.
     */
    public static void markShareAppToday(Context context) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DAY_OF_MONTH);
        String key = String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.valueOf(date);
        FeatureSwitch.putString(context, "shareAppDay", key);
    }
}
