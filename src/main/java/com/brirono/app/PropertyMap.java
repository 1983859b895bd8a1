package com.brirono.app;

import java.util.LinkedHashMap;

/**
 * The map JSON objects are read into: members keep the order they came in, and a key is never
 * null.
 */
public final class PropertyMap<K, V> extends LinkedHashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        return super.put(key, value);
    }
}
