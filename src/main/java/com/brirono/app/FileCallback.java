/*
 * Saves a response body to a file while reporting progress. parseResponse makes the target folder
 * if needed, streams the body into the file in 8 KB chunks, and after each chunk posts the
 * fraction done through Platform.get().execute to inProgress. It returns null when neither the
 * folder nor the file can be created.
 */
package com.brirono.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the answer to destFileDir/destFileName, reporting progress on the main thread. The file
 * handed to onResponse is null when it can't be created there (no storage).
 */
public abstract class FileCallback extends ResultCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, destFileName);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        // contentLength is -1 when the size is unknown; progress then stays 0 rather than being
        // divided by a negative total.
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        try {
            byte[] chunk = new byte[8192];
            long written = 0;
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
                written += n;
                // Example: with a total of 20000 bytes, the first 8192-byte chunk gives 0.4096.
                final float progress = total > 0 ? written * 1f / total : 0f;
                // progress is final and fresh for each chunk, so every posted runnable reports the
                // value for its own chunk, even if it runs later.
                Platform.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            out.flush();
            return file;
        } finally {
            out.close();
            in.close();
        }
    }
}
