/*
 * Keeps one RoomConfigInfo as a JSON file at a fixed path under the app's storage directory.
 * saveRoomConfig serializes the object with JsonParser and writes it over the file, creating
 * folders as needed. loadRoomConfig reads the whole file back and deserializes it. Both swallow
 * I/O errors: load returns null and save simply returns.
 */
package com.brirono.app;

import com.brirono.app.room.entity.RoomConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class RoomConfigStore {
    /**
     * The paths are computed once, when the class is first initialized, from
     * JxlyApplication.instance.
     */
    private static String ROOM_DIR = StorageUtil.getStorageDir(JxlyApplication.instance) + "/room";
    private static String JSON_DIR = ROOM_DIR + "/json";
    private static String CONFIG_FILE_NAME = "roomConfig.json";

    /**
     * 加载配置
     */
    public static RoomConfigInfo loadRoomConfig() {
        File file = new File(JSON_DIR, CONFIG_FILE_NAME);
        StringBuilder sb = null;
        try {
            // File.length() is 0 both for an empty file and for a missing one, so either case
            // returns null without opening the file.
            if (file.length()==0){
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bf = new BufferedReader(isr);
                sb = new StringBuilder();
                String line = "";
                while ((line = bf.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line file is joined into one string
                    // before parsing.
                    sb.append(line);
                }
                bf.close();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return null;
        }
        Type objectType = new TypeToken<RoomConfigInfo>(){}.getType();
        return new JsonParser().fromJson(String.valueOf(sb), objectType);
    }

    /**
     * 保存配置
     */
    public static void saveRoomConfig(RoomConfigInfo config) {
        File jsonParent = new File(JSON_DIR);
        if (!jsonParent.exists()) {
            jsonParent.mkdirs();
        }

        String json = new JsonParser().toJson(config);
        try {
            File configFile = new File(JSON_DIR, CONFIG_FILE_NAME);
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // config entirely.
            FileOutputStream fos = new FileOutputStream(configFile);
            try {
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // in loadRoomConfig decodes with.
                fos.write(json.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
}
