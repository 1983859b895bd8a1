/*
 * Token callback for a row's pay button: on success, and only while the adapter has a listener, it
 * records two analytics events and a product stat, then passes the click's position and package to
 * onPurchase; failure does nothing.
 */
package com.brirono.app;

import com.brirono.binding.BindingPrefs;

/**
 * Pkg购买认证回调
 */
class PkgBuyAuthCallback implements BindingPrefs.TokenCallback {
    final PkgBuyClickListener buyClick;

    PkgBuyAuthCallback(PkgBuyClickListener buyClick) {
        this.buyClick = buyClick;
    }

    @Override
    public void onSuccess() {
        if (buyClick.adapter.listener != null) {
            Analytics.trackEvent(buyClick.adapter.context, "furniture_store_goods_click", "付费商品");
            Analytics.trackEvent(buyClick.adapter.context, "pro_info_buy", "从家具商店");
            EventStatHelper.reportWithProduct(buyClick.adapter.context, "pro_info_buy", "从家具商店", buyClick.roomPkgInfo.getProductId());
            buyClick.adapter.listener.onPurchase(buyClick.position, buyClick.roomPkgInfo);
        }
    }

    @Override
    public void onFailure() {
    }
}
