package com.brirono.app;

import com.brirono.app.entity.ConfigResult;
import com.brirono.app.entity.ErrorResult;
import com.brirono.app.entity.UpdateAppResult;

public class JsonUtil {

    /**
     * 解析检查更新结果
     */
    public static UpdateAppResult parseUpdateResult(String jsonData) {
        // A new parser is created on each call. Input and failure handling are whatever
        // JsonParser.fromJson does.
        JsonParser gson = new JsonParser();
        UpdateAppResult updateAppResult = gson.fromJson(jsonData, UpdateAppResult.class);
        return updateAppResult;
    }

    /**
     * 解析错误结果
     */
    public static ErrorResult parseError(String jsonData) {
        JsonParser gson = new JsonParser();
        ErrorResult errorResult = gson.fromJson(jsonData, ErrorResult.class);
        return errorResult;
    }

    /**
     * 解析配置结果
     */
    public static ConfigResult parseConfig(String jsonData) {
        JsonParser gson = new JsonParser();
        ConfigResult errorResult = gson.fromJson(jsonData, ConfigResult.class);
        return errorResult;
    }

    /**
     * Generic form of the helpers above, for any target class.
     */
    public static <T> T fromJson(String jsonData, Class<T> pojo) {
        JsonParser gson = new JsonParser();
        T t = gson.fromJson(jsonData, pojo);
        return t;
    }

}
