/*
 * Image tap handler that repeats whichever action button the row currently shows, so it holds the
 * adapter, package, position and all three button views.
 */
package com.brirono.app;

import android.view.View;
import android.widget.FrameLayout;

import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;

/**
 * Pkg图片点击监听器
 */
class PkgImageClickListener implements View.OnClickListener {
    final MatterPkgAdapter adapter;
    final FrameLayout buyButton;
    final RoomPkgInfo roomPkgInfo;
    final int position;
    final FrameLayout downButton;
    final FrameLayout goToEditButton;

    PkgImageClickListener(MatterPkgAdapter matterPkgAdapter, FrameLayout buyButton, RoomPkgInfo item, int pos, FrameLayout downButton, FrameLayout goToEditButton) {
        this.adapter = matterPkgAdapter;
        this.buyButton = buyButton;
        this.roomPkgInfo = item;
        this.position = pos;
        this.downButton = downButton;
        this.goToEditButton = goToEditButton;
    }

    @Override
    public void onClick(View v) {
        // Checks run pay, then download, then edit. Example: a locked paid row has the pay button
        // visible and starts the token check for purchase; an unlocked row goes straight to
        // onDownloadClick; with no visible button or no listener nothing happens.
        if (buyButton.getVisibility() == View.VISIBLE) {
            BindingPrefs.ensureToken(adapter.context, new PkgImageBuyAuthCallback(this));
        } else if (downButton.getVisibility() == View.VISIBLE) {
            BindingPrefs.ensureToken(adapter.context, new PkgImageUnlockAuthCallback(this));
        } else if (goToEditButton.getVisibility() == View.VISIBLE && adapter.listener != null) {
            adapter.listener.onDownloadClick(position, roomPkgInfo);
        }
    }
}
