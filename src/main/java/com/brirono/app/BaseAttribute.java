package com.brirono.app;

import java.util.HashMap;
import java.util.Set;

/**
 * Named values kept Jce-encoded: each name maps to the value's class name and its bytes (written
 * under tag 0 in charsetName).
 */
public class BaseAttribute {
    protected HashMap<String, HashMap<String, byte[]>> data = new HashMap<>();
    protected String charsetName = "UTF-8";

    public <T> void put(String name, T t) {
        if (name == null) {
            throw new IllegalArgumentException("put key can not is null");
        }
        if (t == null) {
            throw new IllegalArgumentException("put value can not is null");
        }
        if (t instanceof Set) {
            throw new IllegalArgumentException("can not support Set");
        }
        JceOutputStream out = new JceOutputStream();
        out.setCharset(charsetName);
        out.write(t, 0);
        HashMap<String, byte[]> typed = new HashMap<>();
        typed.put(t.getClass().getName(), ByteUtils.toByteArray(out.getBuffer()));
        data.put(name, typed);
    }
}
