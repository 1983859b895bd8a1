/*
 * Static helpers that turn JSON text into the given result class, creating a new JsonParser for
 * each call. The three named parsers fix the target type, and fromJson accepts any class.
 */
package com.brirono.app;

import com.brirono.app.entity.ConfigResult;
import com.brirono.app.entity.ErrorResult;
import com.brirono.app.entity.UpdateAppResult;

public class JsonUtil {

    /**
     * 解析检查更新结果
     */
    public static UpdateAppResult parseUpdateResult(String jsonData) {
        return new JsonParser().fromJson(jsonData, UpdateAppResult.class);
    }

    /**
     * 解析错误结果
     */
    public static ErrorResult parseError(String jsonData) {
        return new JsonParser().fromJson(jsonData, ErrorResult.class);
    }

    /**
     * 解析配置结果
     */
    public static ConfigResult parseConfig(String jsonData) {
        return new JsonParser().fromJson(jsonData, ConfigResult.class);
    }

    public static <T> T fromJson(String jsonData, Class<T> pojo) {
        return new JsonParser().fromJson(jsonData, pojo);
    }

}
