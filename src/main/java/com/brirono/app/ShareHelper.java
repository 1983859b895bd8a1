/*
 * Turns a share choice from ShareDialog into an Umeng ShareAction. Type codes 1 to 5 select QQ,
 * QZone, WeChat, WeChat Moments and Sina Weibo, and each sends a web card from buildWebMedia with
 * that platform's title and description strings. Every result goes to the UMShareListener given to
 * the constructor, and codes outside 1 to 5 do nothing.
 */
package com.brirono.app;

import android.app.Activity;

import com.brirono.app.entity.CommConfig;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {
    private Activity activity;
    /**
     * Receives the result callbacks of every share started by shareListener.
     */
    private UMShareListener umShareListener;

    public ShareHelper(Activity activity, UMShareListener umShareListener) {
        this.activity = activity;
        this.umShareListener = umShareListener;
    }

    /**
     * Created as a field initializer, before the constructor body assigns activity, but activity
     * is only read inside onShareType, so it is set by the time a share runs.
     */
    public ShareDialog.OnShareItemListener shareListener = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(int shareType) {
            // No default branch: an unknown shareType starts no share and reports nothing to
            // umShareListener.
            switch (shareType) {
                case 1:
                    //QQ
                    String tit_qq = activity.getResources().getString(R.string.setting_share_tit_qq);
                    String content_qq = activity.getResources().getString(R.string.setting_share_content_qq);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(buildWebMedia(tit_qq, content_qq))
                            .setCallback(umShareListener)
                            .share();
                    break;
                case 2:
                    //zone
                    String tit_zone = activity.getResources().getString(R.string.setting_share_tit_qzone);
                    String content_zone = activity.getResources().getString(R.string.setting_share_content_qzone);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(buildWebMedia(tit_zone, content_zone))
                            .setCallback(umShareListener)
                            .share();
                    break;
                case 3:
                    //wechat
                    String tit_wechat = activity.getResources().getString(R.string.setting_share_tit_weixin);
                    String content_wechat = activity.getResources().getString(R.string.setting_share_content_weixin);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(buildWebMedia(tit_wechat, content_wechat))
                            .setCallback(umShareListener)
                            .share();
                    break;
                case 4:
                    //Circle
                    String tit_pyq = activity.getResources().getString(R.string.setting_share_tit_pyq);
                    String content_pyq = activity.getResources().getString(R.string.setting_share_content_pyq);
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(buildWebMedia(tit_pyq, content_pyq))
                            .setCallback(umShareListener)
                            .share();
                    break;
                // Weibo is the only platform that also gets withText, a separate description
                // string sent alongside the web card.
                case 5:
                    //weibo
                    String tit_weibo = activity.getResources().getString(R.string.setting_share_tit_sina);
                    String content_weibo = activity.getResources().getString(R.string.setting_share_content_sina);
                    String des_weibo = activity.getResources().getString(R.string.setting_share_des_sina);
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(buildWebMedia(tit_weibo, content_weibo))
                            .withText(des_weibo)
                            .setCallback(umShareListener)
                            .share();
                    break;
            }

        }
    };

    /**
     * Every platform shares the same CommConfig.APP_SHARE_URL and share_icon thumbnail; only title
     * and description differ.
     */
    private UMWeb buildWebMedia(String title, String des) {
        UMWeb web = new UMWeb(CommConfig.APP_SHARE_URL);
        web.setTitle(title);
        web.setDescription(des);
        // The thumbnail is built from the app's bundled icon on each call, with the activity as
        // context.
        web.setThumb(new UMImage(activity, R.mipmap.share_icon));
        return web;
    }
}
