/*
 * Stores crash records as files and reads them back. save parcels a record to bytes and writes
 * them to a temporary file named by the record's uuid, then renames that file to its final .rec
 * name. loadAll rebuilds a record from each .rec file. delete removes the file of one record by
 * its uuid. The methods share one instance lock, so a save, load and delete never overlap.
 */
package com.brirono.app;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps crash records on disk, one parcelled file per record in files/crash_records, so they
 * outlive the crash that made them and can be uploaded on a later start.
 */
public final class FileCache {
    private static FileCache instance;

    private FileCache() {
    }

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    /**
     * Makes the folder on first use, so every caller can list or write in it without checking
     * first.
     */
    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "crash_records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public synchronized boolean save(Context context, ResourceInfo record) {
        Parcel parcel = Parcel.obtain();
        try {
            record.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            // Writing to .tmp and renaming afterwards means loadAll, which reads only .rec names,
            // never sees a half-written record.
            File tmp = new File(dir(context), record.uuid + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // False when the rename fails; the .tmp file is then left in the folder, and loadAll
            // ignores it.
            return tmp.renameTo(new File(dir(context), record.uuid + ".rec"));
        } catch (IOException e) {
            return false;
        } finally {
            // The parcel is returned to the pool on every path, including a failed write.
            parcel.recycle();
        }
    }

    /**
     * Every stored record; unreadable files are dropped.
     */
    public synchronized List<ResourceInfo> loadAll(Context context) {
        List<ResourceInfo> list = new ArrayList<>();
        File[] files = dir(context).listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            if (!f.getName().endsWith(".rec")) {
                continue;
            }
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream in = new FileInputStream(f);
                try {
                    int read = 0;
                    // Reads until the array is full or the stream ends early; bytes that were
                    // never read stay zero.
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                list.add(ResourceInfo.CREATOR.createFromParcel(parcel));
            } catch (Exception e) {
                f.delete();
            } finally {
                parcel.recycle();
            }
        }
        return list;
    }

    public synchronized void delete(Context context, ResourceInfo record) {
        new File(dir(context), record.uuid + ".rec").delete();
    }
}
