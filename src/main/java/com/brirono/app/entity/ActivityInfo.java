package com.brirono.app.entity;

import java.util.List;

/**
 * Data of dressupgirl/mp/getActivityInfo.php: the activity banner, the sale outfits shown on the
 * home screen and the activity icons.
 */
public class ActivityInfo {
    private BannerBean banner;
    private List<SaleDressListBean> saleDressupList;
    private List<IconListBean> iconList;

    public BannerBean getBanner() {
        return banner;
    }

    public List<SaleDressListBean> getSaleDressupList() {
        return saleDressupList;
    }

    public List<IconListBean> getIconList() {
        return iconList;
    }

    /**
     * The activity banner; no screen reads its content yet.
     */
    public static class BannerBean {
    }

    /**
     * One activity icon; no screen reads its content yet.
     */
    public static class IconListBean {
    }

    /**
     * A sale outfit on offer: the same shape as the cached home and editor sale entries.
     */
    public static class SaleDressListBean extends SaleDressInfo.DressEditInfo {
    }
}
