/*
 * Persists lists of dress, text, sale, material-package and room data as JSON files in one json
 * folder beneath the dress directory, and derives local file names for images, styled text assets
 * and temporary files. Each cached list has a read method and a write method that share one file
 * name. The writer serializes with JsonParser and overwrites the file, and the reader joins the
 * file's lines and deserializes them with a TypeToken for the same element type. A missing or
 * empty file reads back as a new empty list. Failures inside the try blocks are printed and not
 * rethrown.
 */
package com.brirono.app;

import com.brirono.app.dress.text.entity.TextListBean;
import com.brirono.app.entity.DressUpInfo;
import com.brirono.app.entity.MatterPkgCategoryInfo;
import com.brirono.app.entity.NormalDressBean;
import com.brirono.app.entity.SaleDressInfo;
import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.app.room.entity.RoomCatInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 读写json缓存文件的类
 */
public class DressCache {
    //装扮文件目录
    private static String dressDir = StorageUtil.getStorageDir(JxlyApplication.instance) + "/dress_files";
    //文本目录
    private static String textDir = StorageUtil.getStorageDir(JxlyApplication.instance) + "/text";
    //存放json缓存的目录
    private static String jsonDir = dressDir + "/json";
    //装扮的json缓存
    private static String jsonCacheFileName = "jsonCache.json";
    //文本的json缓存
    private static String textCacheFileName = "textCache.json";
    //售卖装扮首页缓存
    private static String saleDressHomeFileName = "SaleDressHome.json";
    //售卖装扮编辑缓存
    private static String saleDressEditFileName = "SaleDressEdit.json";
    //售卖装扮解锁编辑缓存
    private static String saleDressUnlockEditFileName = "SaleDressUnlockEdit.json";
    //素材包类别缓存
    private static String matterCatFileName = "matterCat.json";
    //素材包缓存
    private static String matterPkgCacheFileName = "matterPkgCacheData.json";
    //普通装扮缓存
    private static String normalDressFileName = "normalDressData.json";
    //固定装扮
    private static String fixedDressFileName = "fixedDressData.json";
    //房间类别信息缓存
    private static String roomCatFileName = "roomCat.json";
    //房间包缓存
    private static String roomPkgCacheFileName = "roomPkgCacheData.json";


    /**
     * Every path in this class is built once, when the class first loads, from
     * JxlyApplication.instance, so that context has to be set before anything here is used.
     */
    public static String getDressDir() {
        // The json cache folder used by every read and write method below sits inside this
        // directory, so deleting it also removes the cached lists.
        return dressDir;
    }


    public static String getStyleTextDir(String styleTextId) {
        // Each styled text id gets its own subfolder under the text directory; the two-argument
        // name helpers below create that folder before they return a name.
        return textDir + "/" + styleTextId;
    }

    public static String getImageFileName(String name) {
        String str = TimeUtil.getCurrentTime();
        String fileName = null;
        try {
            // The segment count gives the index of the last piece. split drops trailing empty
            // strings, so "a/b/" still yields "b", while "/" yields no pieces at all and the index
            // -1 throws.
            int cut = name.split("\\?")[0].split("/").length;
            // Swapping dots for slashes and splitting again keeps only the text before the first
            // dot, so any extension is removed.
            fileName = name.split("\\?")[0].split("/")[cut - 1].replace(".", "/").split("/")[0];
        } catch (Exception e) {

        }


        // Reached when name is null or has no segments, such as "/". The swallowed exception
        // leaves fileName null, so the timestamp becomes the name.
        if (fileName == null) {
            fileName = str;
        }
        return fileName + ".png";
    }

    public static String getTempFileName(String name) {
        String str = TimeUtil.getCurrentTime();
        String fileName = null;
        try {
            int cut = name.split("\\?")[0].split("/").length;
            fileName = name.split("\\?")[0].split("/")[cut - 1].replace(".", "/").split("/")[0];
        } catch (Exception e) {

        }


        // Falls back to the timestamp taken above when the name could not be split.
        if (fileName == null) {
            fileName = str;
        }
        return fileName + ".temp";
    }

    public static String getFileName(String styleTextId, String name) {
        new File(getStyleTextDir(styleTextId)).mkdirs();
        String str = TimeUtil.getCurrentTime();
        String fileName = null;
        try {
            // Here the query is not stripped, so "a/f.png?v=2" returns "f.png?v=2".
            int cut = name.split("/").length;
            fileName = name.split("/")[cut - 1];
        } catch (Exception e) {

        }

        // Same timestamp fallback, used for a null name or a lone "/".
        if (fileName == null) {
            fileName = str;
        }

        return fileName;
    }

    /**
     * Creates the style text folder, then strips the query and extension exactly as the
     * one-argument version does and appends .temp. styleTextId only chooses which folder is
     * created; it does not appear in the returned name.
     */
    public static String getTempFileName(String styleTextId, String name) {
        new File(getStyleTextDir(styleTextId)).mkdirs();
        String str = TimeUtil.getCurrentTime();
        String fileName = null;
        try {
            int cut = name.split("\\?")[0].split("/").length;
            fileName = name.split("\\?")[0].split("/")[cut - 1].replace(".", "/").split("/")[0];
        } catch (Exception e) {

        }

        if (fileName == null) {
            fileName = str;
        }

        return fileName + ".temp";

    }


    /**
     * 读取装扮的json缓存
     */
    public static List<DressUpInfo.DataBean> readDressList() {
        // Same folder and file name that writeDressList writes to, so the two methods round-trip
        // one list.
        File cacheFile = new File(jsonDir, jsonCacheFileName);
        StringBuilder stringBuilder = null;
        try {
            // File.length() returns 0 both for an empty file and for one that does not exist, so
            // this check also covers a cache that was never written.
            if (cacheFile.length() == 0) {
                return new ArrayList<DressUpInfo.DataBean>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            // The lines are joined without separators. A line break in JSON text can only be
            // whitespace between tokens, so dropping the breaks leaves the document parseable.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The anonymous TypeToken subclass captures the full generic type
        // List<DressUpInfo.DataBean>, which a plain class literal cannot express because of
        // erasure.
        Type listType = new TypeToken<List<DressUpInfo.DataBean>>() {
        }.getType();
        // String.valueOf turns a null builder into the text "null", and that text is what reaches
        // the parser when the file could not be opened.
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入装扮的json缓存
     */
    public static void writeDressList(List<DressUpInfo.DataBean> json) {
        // The folder is created on the first write. Reads need no such step, because a missing
        // file already reads back as an empty list.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Serialization runs before the try, so only the file errors below are caught.
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, jsonCacheFileName);
            if (!cacheFile.exists()) {
                // Creating the file ahead of time is not required for the stream below, which also
                // creates missing files.
                cacheFile.createNewFile();
            }
            // FileOutputStream without the append flag truncates the file, so each write replaces
            // the whole cached list instead of adding to it.
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            // getBytes and the reader's InputStreamReader both use the platform default charset,
            // so writing and reading on one device use the same encoding.
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<TextListBean> readTextList() {
        // Follows the same read path as readDressList but on the text cache file, with
        // TextListBean as the element type.
        File cacheFile = new File(jsonDir, textCacheFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<TextListBean>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<TextListBean>>() {
        }.getType();
        // Parses into List<TextListBean>, matching what writeTextList serializes.
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    public static void writeTextList(List<TextListBean> json) {
        // Overwrites the text cache with the given list, following the same steps as
        // writeDressList.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, textCacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * 读取     售卖装扮首页缓存
     */
    public static List<SaleDressInfo.DressHomeInfo> readSaleDressHomeList() {
        // Reads the sale dress home list; a missing or empty file gives an empty list.
        File cacheFile = new File(jsonDir, saleDressHomeFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<SaleDressInfo.DressHomeInfo>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<SaleDressInfo.DressHomeInfo>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  售卖装扮首页缓存
     */
    public static void writeSaleDressHomeList(List<SaleDressInfo.DressHomeInfo> json) {
        // Replaces the whole sale dress home cache with the given list.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, saleDressHomeFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取  售卖装扮编辑缓存
     */
    public static List<SaleDressInfo.DressEditInfo> readSaleDressEditList() {
        // Uses the same element type as readSaleDressUnlockEditList but a separate file, so the
        // edit list and the unlock edit list are cached independently and can differ.
        File cacheFile = new File(jsonDir, saleDressEditFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<SaleDressInfo.DressEditInfo>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<SaleDressInfo.DressEditInfo>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入   售卖装扮编辑缓存
     */
    public static void writeSaleDressEditList(List<SaleDressInfo.DressEditInfo> json) {
        // Writes only the edit file; the unlock edit cache is left unchanged.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, saleDressEditFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取  售卖装扮解锁编辑缓存
     */
    public static List<SaleDressInfo.DressEditInfo> readSaleDressUnlockEditList() {
        // Reads DressEditInfo items from the unlock edit file, which is kept apart from the plain
        // edit cache.
        File cacheFile = new File(jsonDir, saleDressUnlockEditFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<SaleDressInfo.DressEditInfo>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<SaleDressInfo.DressEditInfo>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入   售卖装扮解锁编辑缓存
     */
    public static void writeSaleDressUnlockEditList(List<SaleDressInfo.DressEditInfo> json) {
        // Overwrites the unlock edit file only; writeSaleDressEditList owns the other file of the
        // same type.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, saleDressUnlockEditFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取     素材包类别缓存
     */
    public static List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> readMatterPkgCatList() {
        // Reads the material package categories; an empty file gives an empty list, as in every
        // reader here.
        File cacheFile = new File(jsonDir, matterCatFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<MatterPkgCategoryInfo.MatterPkgCatDataInfo>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<MatterPkgCategoryInfo.MatterPkgCatDataInfo>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  素材包类别缓存
     */
    public static void writeMatterPkgCatList(List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> json) {
        // Replaces the whole category cache with the given list.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, matterCatFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取     素材包缓存
     */
    public static List<ShopPkgCacheData> readShopPkgCacheList() {
        // Reads the material package cache as ShopPkgCacheData. readRoomPkgCacheList reads the
        // same type from a different file, so the two lists never mix.
        File cacheFile = new File(jsonDir, matterPkgCacheFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<ShopPkgCacheData>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<ShopPkgCacheData>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  素材包缓存
     */
    public static void writeShopPkgCacheList(List<ShopPkgCacheData> json) {
        // Writes only the material package file, leaving the room package cache alone.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, matterPkgCacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }





    /**
     * 读取     普通装扮缓存
     */
    public static List<NormalDressBean> readNormalDressList() {
        // Reads NormalDressBean items from the normal dress file. readFixedDressList uses the same
        // type from another file.
        File cacheFile = new File(jsonDir, normalDressFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<NormalDressBean>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<NormalDressBean>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  普通装扮缓存
     */
    public static void writeNormalDressList(List<NormalDressBean> json) {
        // Overwrites the normal dress cache; the fixed dress cache is stored separately.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, normalDressFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取     固定装扮缓存
     */
    public static List<NormalDressBean> readFixedDressList() {
        // Reads the fixed dress list, which has the same element type as the normal dress list but
        // its own file, so the two can be updated independently.
        File cacheFile = new File(jsonDir, fixedDressFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<NormalDressBean>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<NormalDressBean>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  固定装扮缓存
     */
    public static void writeFixedDressList(List<NormalDressBean> json) {
        // Replaces only the fixed dress file with the given list.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, fixedDressFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * 读取     房间 类别 缓存
     */
    public static List<RoomCatInfo> readRoomCatList() {
        // Reads room categories from their own file in the shared json folder.
        File cacheFile = new File(jsonDir, roomCatFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<RoomCatInfo>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<RoomCatInfo>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  房间 类别 缓存
     */
    public static void writeRoomCatList(List<RoomCatInfo> json) {
        // Replaces the whole room category cache with the given list.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, roomCatFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * 读取     房间 包 缓存
     */
    public static List<ShopPkgCacheData> readRoomPkgCacheList() {
        // Shares ShopPkgCacheData with readShopPkgCacheList but reads the room package file, so
        // shop packages and room packages are cached independently.
        File cacheFile = new File(jsonDir, roomPkgCacheFileName);
        StringBuilder stringBuilder = null;
        try {
            if (cacheFile.length() == 0) {
                return new ArrayList<ShopPkgCacheData>();
            }
            FileInputStream is = new FileInputStream(cacheFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Type listType = new TypeToken<List<ShopPkgCacheData>>() {
        }.getType();
        return new JsonParser().fromJson(String.valueOf(stringBuilder), listType);
    }

    /**
     * 写入  房间 包 缓存
     */
    public static void writeRoomPkgCacheList(List<ShopPkgCacheData> json) {
        // Overwrites the room package cache with the given list. As with every writer here, an I/O
        // failure is only printed.
        File file = new File(jsonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String text = new JsonParser().toJson(json);
        try {
            File cacheFile = new File(jsonDir, roomPkgCacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
