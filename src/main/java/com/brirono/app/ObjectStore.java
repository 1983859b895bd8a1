/*
 * Stores values by name in one of two modes. By default put defers to BaseAttribute. After
 * enableSerialization, each value is instead encoded with a JceOutputStream into bytesCache.
 * getObject decodes the stored bytes with a shared JceInputStream against the given template,
 * memoises the result in objectCache and returns it. put removes the memoised entry so the next
 * read decodes the new bytes.
 */
package com.brirono.app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectStore extends BaseAttribute {

    protected HashMap<String, byte[]> bytesCache = null;
    private HashMap<String, Object> objectCache = new HashMap<String, Object>();
    private JceInputStream codec = new JceInputStream();

    /**
     * Call this before any put whose value should be kept in serialized form; values already
     * stored through the base class stay in data.
     */
    public void enableSerialization() {
        bytesCache = new HashMap<>();
    }

    @Override
    public <T> void put(String key, T t) {
        // Drops any memoised decoded object so a later getObject sees the new value.
        objectCache.remove(key);
        if (bytesCache != null) {
            if (key == null) {
                throw new IllegalArgumentException("put key can not is null");
            } else if (t == null) {
                throw new IllegalArgumentException("put value can not is null");
            } else if (t instanceof Set) {
                throw new IllegalArgumentException("can not support Set");
            } else {
                JceOutputStream bos = new JceOutputStream();
                bos.setCharset(charsetName);
                // Tag 0 matches the tag that getObject reads back.
                bos.write(t, 0);
                byte[] bytes = ByteUtils.toByteArray(bos.getBuffer());
                bytesCache.put(key, bytes);
            }
        } else {
            super.put(key, t);
        }
    }

    @SuppressWarnings("unchecked")
    public final <T> T getObject(String name, T tClass) {
        if (bytesCache != null) {
            if (!bytesCache.containsKey(name)) {
                return null;
            } else if (objectCache.containsKey(name)) {
                return (T) objectCache.get(name);
            } else {
                byte[] sTemp = bytesCache.get(name);
                try {
                    codec.wrap(sTemp);
                    codec.setCharset(charsetName);
                    Object ret = codec.read(tClass, 0, true);
                    // A null result is not memoised, so the next call decodes it again.
                    if(ret != null) {
                        objectCache.put(name, ret);
                    }
                    return (T) ret;
                } catch (Exception e) {
                    throw new DecodeException(e);
                }
            }
        } else {
            if (!this.data.containsKey(name)) {
                return null;
            } else if (objectCache.containsKey(name)) {
                return (T) objectCache.get(name);
            } else {
                HashMap<String, byte[]> m = this.data.get(name);
                byte[] sTemp = new byte[0];
                // Only the first entry of the inner map is decoded; an empty map passes a
                // zero-length array to the codec.
                Iterator<Map.Entry<String, byte[]>> it = m.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, byte[]> en = it.next();
                    en.getKey();
                    sTemp = en.getValue();
                }
                try {
                    codec.wrap(sTemp);
                    codec.setCharset(charsetName);
                    Object ret = codec.read(tClass, 0, true);
                    objectCache.put(name, ret);
                    return (T) ret;
                } catch (Exception e) {
                    throw new DecodeException(e);
                }
            }
        }
    }
}
