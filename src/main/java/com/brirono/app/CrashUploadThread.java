/*
 * Uploads stored crash records while holding a named lock, sending at most 20 records per run.
 */
package com.brirono.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CrashUploadThread extends Thread {
    private CrashReportManager owner;

    CrashUploadThread(CrashReportManager manager) {
        owner = manager;
    }

    @Override
    public final void run() {
        // If the lock can't be taken, the run ends without reading or uploading anything.
        if (!ParcelUtils.tryLock(owner.context, "local_crash_lock", 10000L)) {
            return;
        }
        List<ResourceInfo> crashDataList = owner.reporter.getCrashList();
        if (crashDataList != null && crashDataList.size() > 0) {
            LogUtil.info("Size of crash list: %s", crashDataList.size());
            int maxReportCount = 20;
            int fixCrashSize = crashDataList.size();
            List<ResourceInfo> uploadList;
            if (fixCrashSize > maxReportCount) {
                // 排序后只取最后20条
                uploadList = new ArrayList<>();
                // Sorting ascending and then reading from the end picks the 20 greatest records,
                // greatest first; with 25 records, indices 24 down to 5 are sent.
                Collections.sort(crashDataList);
                for (int i = 0; i < maxReportCount; i++) {
                    uploadList.add(crashDataList.get((fixCrashSize - 1) - i));
                }
            } else {
                uploadList = crashDataList;
            }
            // 上传
            owner.reporter.upload(uploadList, 0L, false, false, false);
        }
        // 解开文件锁
        ParcelUtils.unlock(owner.context, "local_crash_lock");
    }
}
