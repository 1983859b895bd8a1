/*
 * Callbacks for refreshing, liking or commenting on a post identified by comId.
 */
package com.brirono.app.ui;

public interface DynamicActionListener {

    void onRefresh(String comId);

    void onLike(String comId, String type, String originalComId);

    void onComment(String fuid, String comId, String type);
}
