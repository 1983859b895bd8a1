package com.brirono.app.entity;

/**
 * Answer of du/getConfig.php; data holds the remote app configuration.
 */
public class ConfigResult {
    private String code;
    private String msg;
    private ConfigInfo data;

    public String getCode() {
        return code;
    }

    public ConfigInfo getData() {
        return data;
    }
}
