/*
 * Token callback for a row's download button, choosing its work by unlockType. For "1" it tracks
 * the click, sets the account's need-refresh-dress flag, tells the listener about the free unlock,
 * switches the row from download to edit and reports the unlock to the server. For "2" it only
 * tracks the click and asks the listener to share; other types do nothing, as does failure.
 */
package com.brirono.app;

import android.view.View;

import com.brirono.binding.BindingPrefs;

/**
 * Pkg下载认证回调，用于ensureToken后处理解锁逻辑
 */
class PkgDownloadAuthCallback implements BindingPrefs.TokenCallback {
    final PkgDownloadClickListener downloadClick;

    PkgDownloadAuthCallback(PkgDownloadClickListener downloadClick) {
        this.downloadClick = downloadClick;
    }

    @Override
    public void onSuccess() {
        if ("1".equals(downloadClick.info.getUnlockType())) {
            Analytics.trackEvent(downloadClick.adapter.context, "furniture_store_goods_click", "免费商品");
            AccountManager.getInstance(downloadClick.adapter.context).setNeedRefreshDress(true);
            if (downloadClick.adapter.listener != null) {
                downloadClick.adapter.listener.onFreeUnlock(downloadClick.position, downloadClick.info);
            }
            downloadClick.downButton.setVisibility(View.GONE);
            downloadClick.goToEditButton.setVisibility(View.VISIBLE);
            // The package id comes from the adapter's current item at the captured position, not
            // from info.
            downloadClick.adapter.reportUnlock(downloadClick.adapter.getItem(downloadClick.position).getPackageId());
        } else if ("2".equals(downloadClick.info.getUnlockType())) {
            Analytics.trackEvent(downloadClick.adapter.context, "furniture_store_goods_click", "分享商品");
            if (downloadClick.adapter.listener != null) {
                downloadClick.adapter.listener.onShare(downloadClick.position, downloadClick.info);
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
