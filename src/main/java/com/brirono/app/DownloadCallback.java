/*
 * Handles the end of one style file download started by TextStyleFragment.downloadStyle. A good
 * response is renamed into the style folder and passed to a DownloadWaitThread, which checks it
 * and waits on the three-party CyclicBarrier shared by the style's files. A network error, a
 * hidden fragment, a missing activity or a failed rename all go through breakBarrier. breakBarrier
 * wakes the parties waiting for the sibling files and resets the style's tile.
 */
package com.brirono.app;

import android.app.Activity;

import com.brirono.app.dress.text.entity.StyleTextBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class DownloadCallback extends FileCallback {
    final CyclicBarrier barrier;
    final String folder;
    final String fileName;
    final int index;
    final String textStyleId;
    final List downloadList;
    final StyleTextBean bean;
    final int position;
    final String tempPath;
    final TextStyleFragment fragment;

    DownloadCallback(TextStyleFragment fragment, String destDir, String destName, CyclicBarrier barrier, String folder,
                     String fileName, int index, String textStyleId, List downloadList, StyleTextBean bean, int position, String tempPath) {
        super(destDir, destName);
        this.fragment = fragment;
        this.barrier = barrier;
        this.folder = folder;
        this.fileName = fileName;
        this.index = index;
        this.textStyleId = textStyleId;
        this.downloadList = downloadList;
        this.bean = bean;
        this.position = position;
        this.tempPath = tempPath;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        breakBarrier();
    }

    void breakBarrier() {
        // reset() wakes any party already waiting with BrokenBarrierException but leaves the
        // barrier unbroken. The zero-timeout await below then times out, which breaks it again so
        // that later arrivals see isBroken().
        barrier.reset();
        if(barrier.getParties() > 1) {
            try {
                barrier.await(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (BrokenBarrierException | TimeoutException ex) {
                // the barrier now stays broken until it is reset
            }
        }
        // files that arrive later drop out at isBroken(), so the tile is reset here
        fragment.resetDownloadState(bean, position);
    }

    @Override
    public void onResponse(File response, int id) {
        // Another file of the same style already failed, so this one adds no progress and no wait.
        if(barrier.isBroken()) {
            return;
        }

        //user hide dress view before downloaded
        if(fragment.isHidden()) {
            breakBarrier();
            return;
        }

        //avoid activity has destroyed
        Activity activity = fragment.getActivity();
        if(activity == null) {
            breakBarrier();
            return;
        }

        // The file arrived under its temporary name. Renaming it to folder/fileName puts it where
        // the md5 check and addTextSticker look for it.
        if(!response.renameTo(new File(folder, fileName))) {
            breakBarrier();
            return;
        }

        (new DownloadWaitThread(this)).start();
    }
}
