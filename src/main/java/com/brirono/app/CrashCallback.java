package com.brirono.app;

/**
 * Told of every crash the reporter records (Java, native or ANR), before the record is stored.
 * The callback may add to the record, e.g. its extras.
 */
public interface CrashCallback {
    void onCrash(ResourceInfo record);
}
