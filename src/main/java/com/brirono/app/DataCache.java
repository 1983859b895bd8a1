/*
 * Holds one process-wide map of crash records keyed by uuid, kept in insertion order. Every method
 * is synchronized on the single instance.
 */
package com.brirono.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash records of this process in memory, by uuid, so the store reads the disk only once.
 */
public final class DataCache {
    private static DataCache instance;
    private final Map<String, ResourceInfo> records = new LinkedHashMap<>();
    private boolean loaded;

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Records already in memory win over disk copies with the same uuid. loaded is set even for an
     * empty list.
     */
    public synchronized void load(List<ResourceInfo> list) {
        for (ResourceInfo r : list) {
            if (!records.containsKey(r.uuid)) {
                records.put(r.uuid, r);
            }
        }
        loaded = true;
    }

    /**
     * A uuid already held is replaced in place and keeps its position.
     */
    public synchronized void put(ResourceInfo record) {
        records.put(record.uuid, record);
    }

    public synchronized void remove(ResourceInfo record) {
        records.remove(record.uuid);
    }

    /**
     * Returns a copy, so callers may remove records while iterating.
     */
    public synchronized List<ResourceInfo> list() {
        return new ArrayList<>(records.values());
    }
}
