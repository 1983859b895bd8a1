/*
 * Pay button handler that keeps the adapter, package and bind-time position, and on each click
 * asks BindingPrefs.ensureToken to check the token, leaving the purchase to a new
 * PkgBuyAuthCallback.
 */
package com.brirono.app;

import android.view.View;

import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;

/**
 * Pkg购买按钮点击监听器
 */
class PkgBuyClickListener implements View.OnClickListener {
    final MatterPkgAdapter adapter;
    final RoomPkgInfo roomPkgInfo;
    final int position;

    PkgBuyClickListener(MatterPkgAdapter matterPkgAdapter, RoomPkgInfo item, int pos) {
        this.adapter = matterPkgAdapter;
        this.roomPkgInfo = item;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        BindingPrefs.ensureToken(adapter.context, new PkgBuyAuthCallback(this));
    }
}
