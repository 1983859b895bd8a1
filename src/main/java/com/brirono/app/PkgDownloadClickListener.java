/*
 * Download button handler: keeps the adapter, package, bind-time position and the row's download
 * and edit buttons, and on click hands itself to PkgDownloadAuthCallback through
 * BindingPrefs.ensureToken.
 */
package com.brirono.app;

import android.view.View;
import android.widget.FrameLayout;

import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;

/**
 * Pkg下载按钮点击监听器
 */
class PkgDownloadClickListener implements View.OnClickListener {
    final MatterPkgAdapter adapter;
    final RoomPkgInfo info;
    final int position;
    /**
     * Held so a free unlock can hide this button and show the edit one in its place.
     */
    final FrameLayout downButton;
    final FrameLayout goToEditButton;

    PkgDownloadClickListener(MatterPkgAdapter matterPkgAdapter, RoomPkgInfo item, int pos, FrameLayout downButton, FrameLayout goToEditButton) {
        this.adapter = matterPkgAdapter;
        this.info = item;
        this.position = pos;
        this.downButton = downButton;
        this.goToEditButton = goToEditButton;
    }

    @Override
    public void onClick(View v) {
        BindingPrefs.ensureToken(adapter.context, new PkgDownloadAuthCallback(this));
    }
}
