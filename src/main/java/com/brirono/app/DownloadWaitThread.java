/*
 * Runs off the callback thread so that a finished file can block on the style's CyclicBarrier
 * until the other two files arrive. Before waiting, it checks the renamed file against its md5 and
 * adds one progress step to the tile.
 */
package com.brirono.app;

import java.io.File;
import java.util.concurrent.BrokenBarrierException;

class DownloadWaitThread extends Thread {
    final DownloadCallback callback;

    DownloadWaitThread(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        try {
            // the image (index 0) has no md5 to check
            if(callback.index == 0 || FileUtils.verifyFileMd5(callback.folder,
                    DressCache.getFileName(callback.textStyleId, (String)callback.downloadList.get(callback.index)), (String)(callback.index == 1 ? callback.downloadList.get(3) : callback.downloadList.get(4)))) {
                callback.fragment.updateDownloadProgress(callback.bean, callback.position);
                // The last of the three parties to arrive runs the barrier action, which posts
                // onFinished to the UI thread.
                callback.barrier.await();
            } else {

                callback.breakBarrier();
            }

        } catch (InterruptedException e) {
            // tempPath is the temp path passed in by downloadStyle.
            e.printStackTrace();
            (new File(callback.tempPath)).delete();
            callback.fragment.resetDownloadState(callback.bean, callback.position);
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
            (new File(callback.tempPath)).delete();
            callback.fragment.resetDownloadState(callback.bean, callback.position);
        }
    }
}
