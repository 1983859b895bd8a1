package com.brirono.app.ui;

/**
 * 标记接口
 */
public interface DynamicMarker {

}
