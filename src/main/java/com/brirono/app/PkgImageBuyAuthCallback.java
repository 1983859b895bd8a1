/*
 * Token callback for an image tap on a locked paid row: with a listener set, it records the same
 * two analytics events and product stat as the pay button, then calls onPurchase with the tap's
 * position and package; failure does nothing.
 */
package com.brirono.app;

import com.brirono.binding.BindingPrefs;

/**
 * Pkg图片点击-购买认证回调
 */
class PkgImageBuyAuthCallback implements BindingPrefs.TokenCallback {
    final PkgImageClickListener imageClick;

    PkgImageBuyAuthCallback(PkgImageClickListener imageClick) {
        this.imageClick = imageClick;
    }

    @Override
    public void onSuccess() {
        if (imageClick.adapter.listener != null) {
            Analytics.trackEvent(imageClick.adapter.context, "furniture_store_goods_click", "付费商品");
            Analytics.trackEvent(imageClick.adapter.context, "pro_info_buy", "从家具商店");
            EventStatHelper.reportWithProduct(imageClick.adapter.context, "pro_info_buy", "从家具商店", imageClick.roomPkgInfo.getProductId());
            imageClick.adapter.listener.onPurchase(imageClick.position, imageClick.roomPkgInfo);
        }
    }

    @Override
    public void onFailure() {
    }
}
