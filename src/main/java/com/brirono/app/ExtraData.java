package com.brirono.app;

import java.util.Map;

/**
 * Supplies extra key/values stored with each crash record (user state, screen, ...).
 */
public interface ExtraData {
    Map<String, String> getExtraData(ResourceInfo record);
}
