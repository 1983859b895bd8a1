/*
 * Returns true only when a non-empty string equals one of the keys, ignoring case; null or empty
 * input, or no keys, yields false.
 */
package com.brirono.app.ui2;

/**
 * 忽略大小写的比较器
 */

public class CaseInsensitiveMatcher {

    public static boolean containsIgnoreCase(String from, String... keys) {
        if (keys == null || keys.length == 0 || from == null || from.isEmpty()) {
            return false;
        }
        for (String key : keys) {
            if (from.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

}
