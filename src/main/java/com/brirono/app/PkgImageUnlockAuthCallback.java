/*
 * Token callback for an image tap on a row showing the download button, with the same branches as
 * the download button's callback. unlockType "1" tracks the click, sets the need-refresh-dress
 * flag, calls onFreeUnlock, swaps the row to its edit button and reports the unlock; "2" tracks
 * the click and calls onShare; other types and failure do nothing.
 */
package com.brirono.app;

import android.view.View;

import com.brirono.binding.BindingPrefs;

/**
 * Pkg图片点击-解锁/分享认证回调
 */
class PkgImageUnlockAuthCallback implements BindingPrefs.TokenCallback {
    final PkgImageClickListener imageClick;

    PkgImageUnlockAuthCallback(PkgImageClickListener imageClick) {
        this.imageClick = imageClick;
    }

    @Override
    public void onSuccess() {
        if ("1".equals(imageClick.roomPkgInfo.getUnlockType())) {
            Analytics.trackEvent(imageClick.adapter.context, "furniture_store_goods_click", "免费商品");
            AccountManager.getInstance(imageClick.adapter.context).setNeedRefreshDress(true);
            if (imageClick.adapter.listener != null) {
                imageClick.adapter.listener.onFreeUnlock(imageClick.position, imageClick.roomPkgInfo);
            }
            imageClick.downButton.setVisibility(View.GONE);
            imageClick.goToEditButton.setVisibility(View.VISIBLE);
            // reportUnlock takes the id from the adapter's item at the stored position.
            imageClick.adapter.reportUnlock(imageClick.adapter.getItem(imageClick.position).getPackageId());
        } else if ("2".equals(imageClick.roomPkgInfo.getUnlockType())) {
            Analytics.trackEvent(imageClick.adapter.context, "furniture_store_goods_click", "分享商品");
            if (imageClick.adapter.listener != null) {
                imageClick.adapter.listener.onShare(imageClick.position, imageClick.roomPkgInfo);
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
