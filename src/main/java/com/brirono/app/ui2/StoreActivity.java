/*
 * Runs a store screen with a horizontal row of material categories and, under the chosen one,
 * either a vertical package list or, for category type "2", a sub-category menu beside a
 * three-column item grid. Each onResume shows the loading overlay and calls loadCategories.
 * CategoryListCallback hands the parsed categories to the category adapter and selects an index.
 * The selection callback switches which lists are visible and calls loadPackages, and
 * PackageListCallback fills the adapter that matches currentType. Buying, share-to-unlock and coin
 * payment run through the adapter listeners, purchase, and the share and pay callbacks, which all
 * read and write the same fields: currentType, currentCategory, subIndex, selectedSku,
 * selectedPackage and the pending product fields.
 */
package com.brirono.app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirono.app.Analytics;
import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.AwardDialogBuilder;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.EventStatHelper;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.InsufficientDialog;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.JxlyApplication;
import com.brirono.app.LogUtil;
import com.brirono.app.MatterShopHelper;
import com.brirono.app.NavBarStyler;
import com.brirono.app.PayDialog;
import com.brirono.app.AppPrefs;
import com.brirono.app.AnimatedImageUtils;
import com.brirono.app.AccountManager;
import com.brirono.app.ShareDialog;
import com.brirono.app.RecyclerViewUtils;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.ToastUtil;
import com.brirono.app.ShareHelper;
import com.brirono.app.MatterPackageAdapter;
import com.brirono.app.MatterCategoryAdapter;
import com.brirono.app.MatterPackageDialog;
import com.brirono.app.MaterialSkuAdapter;
import com.brirono.app.SuitDialog;
import com.brirono.app.SkuMenuAdapter;
import com.brirono.app.HttpRequest;
import com.brirono.app.Call;
import com.brirono.app.StringCallback;
import com.brirono.app.JsonParser;
import com.brirono.app.entity.ClothesDressupInfo;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.MatterPackageInfo;
import com.brirono.app.entity.MatterPkgCategoryInfo;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and back to null in onDestroy, so it is null before the
     * first onCreate and after the last onDestroy.
     */
    public static StoreActivity instance = null;
    private View rootView;
    private PayDialog payHelper;
    private RecyclerView categoryRecycler;
    private MatterCategoryAdapter categoryAdapter;
    /**
     * Categories from the last category response that parsed; null until then. The same list goes
     * to categoryAdapter.setItems, so adapter positions index into it.
     */
    private List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> categories;
    /**
     * Sub-categories for type "2". CategoryListCallback sets this to the list of the last type "2"
     * category in the response, and onCategorySelected replaces it with the selected category's
     * list. subIndex indexes into it.
     */
    private List<MatterPkgCategoryInfo.MatterPkgCatDataInfoSubItem> subCategories;
    /**
     * Position in categories of the chosen tab, starting at 0. It is overwritten by a match on
     * EXTRA_CAT_ID and by a result code of 999 in onActivityResult, and it is kept across resumes,
     * so a reload reselects the same tab.
     */
    private int selectedCategoryIndex = 0;
    private Handler uiHandler;
    private MatterPkgCategoryInfo.MatterPkgCatDataInfo currentCategory;
    private RecyclerView packageRecycler;
    private MatterPackageAdapter packageAdapter;
    private RecyclerView skuMenuRecycler;
    private SkuMenuAdapter skuMenuAdapter;
    /**
     * Makes the "pro_info_show" report fire only after the first package response that parses,
     * once per activity instance.
     */
    private boolean statsSent = false;
    private RecyclerView skuRecycler;
    private MaterialSkuAdapter skuAdapter;
    private List<MatterPackageInfo.MatterPkgDataInfo> packages;
    /**
     * Grid item whose buy button was tapped last. The download-share result, purchase and
     * onUnlockSuccess read it later, after their asynchronous steps finish.
     */
    private MatterPackageInfo.MatterPkgDataInfo selectedSku;
    private FrameLayout loadingLayout;
    private ImageView loadingImage;
    private ChallengeApi challengeApi;
    private ShareDialog sharePopup;

    /**
     * Position passed to packageAdapter.unlockItemAt when a download share succeeds outside type
     * "2"; it starts at -1.
     */
    private int selectedPackagePos = -1;
    /**
     * Package id set by onShareRequested. shareCallback uses it on success and clears it on every
     * outcome, so a callback with no new request reports nothing.
     */
    private String shareProductId = null;

    /**
     * Taken from EXTRA_FROM in initDialog. With "main", the edit and unlock actions return a
     * result to the caller. With "home", "navigation" or "navigation_user", they open
     * MainActivity. Any other value, null included, makes them do nothing.
     */
    private String from;
    /**
     * Type of the selected category. "2" routes package data to the grid adapter, and any other
     * value routes it to the package list adapter.
     */
    private String currentType;

    public static String EXTRA_FROM = "from";

    /**
     * Checks the view id, so this listener finishes the activity only when it is attached to
     * btn_back.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                finish();
            }
        }
    };


    private MatterCategoryAdapter.MatterCategoryCallback categoryListener = new MatterCategoryAdapter.MatterCategoryCallback() {
        boolean categoryChanged = false;

        @Override
        public void onCategorySelected(int position, final MatterPkgCategoryInfo.MatterPkgCatDataInfo category) {
            // Scrolls the tapped tab toward the centre, using an offset of 75 dp converted to
            // pixels.
            RecyclerViewUtils.scrollToCenter(categoryRecycler, position, DensityUtil.dpToPx(StoreActivity.this, 75));

            // Before the lists switch, the adapter that is visible now commits its markers for the
            // category being left. The visibility check limits this to the list the user was
            // looking at.
            if (packageAdapter != null && packageRecycler.getVisibility() == View.VISIBLE) {
                packageAdapter.commitNewTips();
            }

            if (skuAdapter != null && skuRecycler.getVisibility() == View.VISIBLE) {
                skuAdapter.commitPending();
            }

            // These fields are written before loadPackages runs, because PackageListCallback reads
            // currentType when the response arrives to choose the adapter.
            selectedCategoryIndex = position;

            currentType = category.getType();
            currentCategory = category;

            if (!categoryChanged) {
                categoryChanged = true;
            }

            // Type "2" shows the grid and its menu; every other type shows only the package list.
            // getType() must not be null here, because equals is called on it.
            if (category.getType().equals("2")) {
                skuRecycler.setVisibility(View.VISIBLE);
                skuMenuRecycler.setVisibility(View.VISIBLE);
                packageRecycler.setVisibility(View.GONE);
            } else {
                skuRecycler.setVisibility(View.GONE);
                skuMenuRecycler.setVisibility(View.GONE);
                packageRecycler.setVisibility(View.VISIBLE);
            }

            // packages is the list object already given to both adapters. Clearing it and
            // resetting both adapters empties the screen while the new request runs, so items from
            // the previous category do not show. The block is skipped until the first package
            // response has parsed.
            if (packages != null) {
                packages.clear();
                //刷新列表
                packageAdapter.setItems(packages, true);
                skuAdapter.setItems(packages, true);//重置
            }

            if (category.getType().equals("2")) {
                // subIndex is kept from the previous type "2" visit and reset to 0 if the new list
                // is shorter. For example, a subIndex of 3 with two sub-categories becomes 0.
                if (subIndex >= categories.get(position).getSubCategoryList().size()) {
                    subIndex = 0;
                }
                // The menu is filled and highlighted first, then subCategories is switched to this
                // category's list, and packages are requested by the selected sub-category's id
                // rather than the category id.
                skuMenuAdapter.setItems(categories.get(position).getSubCategoryList(), true);//重置
                skuMenuAdapter.selectItem(subIndex);
                subCategories = categories.get(position).getSubCategoryList();
                loadPackages(currentType, subCategories.get(subIndex).getCategoryId());
            } else {
                // Categories other than type "2" request packages by their own category id.
                loadPackages(currentType, category.getCategoryId());
            }

        }
    };


    /**
     * Both dialogs are created the first time they are needed and then reused, with their content
     * and confirm listener reset on every show.
     */
    private InsufficientDialog coinPayDialog = null;
    private MatterPackageDialog coinProductDialog = null;

    /**
     * Name and product of the last purchase attempt. After a recharge succeeds, payResultListener
     * retries purchase with these values; while either one is still empty, no retry happens.
     */
    private String pendingProductId = "";
    private String pendingProductName = "";
    /**
     * Package from the last onBuyClick or onDownloaded. Its entries' thumbnails fill the award
     * dialog after an unlock or purchase.
     */
    private MatterPackageInfo.MatterPkgDataInfo selectedPackage;

    /**
     * Package id recorded on buy. PackageListCallback scrolls back to it after the reload and then
     * clears it, so it is used only once.
     */
    private String pendingPackageId;
    private int pendingPosition;

    /**
     * Index of the highlighted sub-category menu entry. It is kept across category changes and
     * clamped in onCategorySelected.
     */
    private int subIndex = 0;

    /**
     * Picking a sub-category stores its index and requests that sub-category's packages. The lists
     * are not cleared first, unlike a category change.
     */
    private SkuMenuAdapter.SkuMenuCallback subListener = new SkuMenuAdapter.SkuMenuCallback() {
        @Override
        public void onSubSelected(int position, MatterPkgCategoryInfo.MatterPkgCatDataInfoSubItem subCategory) {
            subIndex = position;
            loadPackages(currentType, subCategories.get(subIndex).getCategoryId());
        }
    };

    private MaterialSkuAdapter.OnSkuActionListener skuListener = new MaterialSkuAdapter.OnSkuActionListener() {
        @Override
        public void onUnlockClick(MatterPackageInfo.MatterPkgDataInfo info) {
            LogUtil.logDebug("onUnLockClick " + from);

            // The dress ids are serialized with JsonParser into the "ids" extra and the activity closes,
            // delivering RESULT_OK to the caller. Nothing happens when the first dress entry or
            // its category id is missing.
            if ("main".equals(from)) {
                // 给拼图页面
                Intent intent = new Intent();
                if (info.getDressupJson() == null || info.getDressupJson().size() == 0 || info.getDressupJson().get(0) == null || info.getDressupJson().get(0).getCategoryId() == null) {
                    return;
                }
                List<ClothesDressupInfo.ClothesDressupJsonDataInfo> datas = new ArrayList<>();
                if (info.getDressupJson() != null) {
                    for (MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo item : info.getDressupJson()) {
                        datas.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(item.getCategoryId(), item.getDressupId()));
                    }
                }
                intent.putExtra("ids", new JsonParser().toJson(datas));
                setResult(RESULT_OK, intent);
                onBackPressed();

            } else {
                // Here "home" matches in any letter case. Both branches skip entries whose first
                // dress item or category id is missing.
                if ("home".equalsIgnoreCase(from) || "navigation".equals(from)
                        || "navigation_user".equals(from)) {
                    LogUtil.logDebug("onUnLockClick " + info.getDressupJson());
                    if (info.getDressupJson() == null || info.getDressupJson().size() == 0 || info.getDressupJson().get(0) == null || info.getDressupJson().get(0).getCategoryId() == null) {
                        return;
                    }
                    Analytics.trackEvent(StoreActivity.this, "edit_from", "从素材商店");
                    // jumpToClothes turns the entries into category and dress id pairs and opens
                    // MainActivity with them.
                    jumpToClothes(info.getDressupJson());
                }
            }
        }

        @Override
        public void onBuyClick(final MatterPackageInfo.MatterPkgDataInfo info) {

            // When offline, the handler only shows a toast and changes no state.
            if (!JxlyApplication.networkState.isConnected()) {
                Toast.makeText(StoreActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The item is stored before the branch, because the share and purchase callbacks
            // finish later and need it then.
            selectedSku = info;
            // Unlock type "1" reports the unlock through the grid adapter, and its outcome comes
            // back through onUnlockSuccess or onUnlockFailure. Type "2" opens a share dialog whose
            // success reports the unlock. Type "3" opens a coin confirmation that calls purchase.
            // Any other value does nothing.
            if ("1".equals(info.getUnlockType())) {
                skuAdapter.reportUnlock(info.getPackageId());

            } else if ("2".equals(info.getUnlockType())) {
                // 去分享
                sharePopup = new ShareDialog(StoreActivity.this);
                sharePopup.setOnShareItemListener(downloadShareListener);
                sharePopup.show();

            } else if ("3".equals(info.getUnlockType())) {
                // 树脂支付
                if (coinProductDialog == null) coinProductDialog = new MatterPackageDialog(getContext());

                // The coin price is shown as a whole number cut toward zero by intValue, so a
                // price of 12.9 displays as "12".
                SpannableString txt = new SpannableString("" + new Float(info.getCoin()).intValue());
                coinProductDialog.setTitle(info.getName());
                coinProductDialog.setCoinText(txt);
                coinProductDialog.setDressList(info.getDressupJson());
                // The dialog is reused, so the confirm listener is replaced on each show. That way
                // it always buys the item tapped last.
                coinProductDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchase(info.getProductId(), info.getName());
                    }
                });
                coinProductDialog.show();

            }
        }

        @Override
        public void onUnlockFailure() {
            // Shows the timeout message and closes any progress dialog opened by showDialog.
            Toast.makeText(StoreActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
            dismissDialog();
        }

        @Override
        public void onUnlockSuccess() {
            // When the current category id is "4", the reload uses the selected sub-category's id;
            // otherwise it uses the category's own id.
            if ("4".equalsIgnoreCase(currentCategory.getCategoryId())) {
                loadPackages(currentType, subCategories.get(subIndex).getCategoryId());
            } else {
                loadPackages(currentType, currentCategory.getCategoryId());
            }
            // Shows an award dialog with the item's single cover image, then requests the user's
            // new-tip state.
            if (selectedSku != null) {
                List<String> list = new ArrayList<>();
                list.add(selectedSku.getCover());
                showUnlockSuccess(list, selectedSku.getPackageId());
            }
            bindPurchaseCallback();
        }
    };
    /**
     * Gets the result of the recharge flow started from the insufficient-coin dialog in purchase.
     */
    private PayDialog.PayCallback payResultListener = new PayDialog.PayCallback() {
        @Override
        public void onAwardGranted() {
            "main".equals(from);
        }

        @Override
        public void onPayResult(int platform, int resultCode, String payMsg, String msg) {

            // The pay dialog and the insufficient-coin dialog are closed whatever the result.
            payHelper.dismiss();
            if (coinPayDialog != null && coinPayDialog.isShowing()) {
                coinPayDialog.dismiss();
            }

            // A result code of 0 schedules purchase again 500 ms later, on a Handler created on
            // this thread, for the pending product, so the freshly bought coins pay for it. Any
            // other code does not retry.
            if (resultCode == 0) {
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (!pendingProductId.equals("") && !pendingProductName.equals("")) {
                            purchase(pendingProductId, pendingProductName);
                        }
                        return false;
                    }
                }).sendMessageDelayed(new Message(), 500);
            }
        }

        @Override
        public void onPayFailed() {
            // A failed payment reloads the categories, the same way onResume does.
            loadCategories();
        }

        @Override
        public void onPayFinished(boolean isPaySuccess) {
        }
    };

    /**
     * The last award dialog shown; its own confirm button dismisses it through this field.
     */
    private AwardDialogBuilder outfitDialog = null;
    /**
     * Channel name recorded with the success event when a share from the award dialog succeeds.
     */
    private String shareChannel;
    /**
     * Set by whichever share listener started the share, because both use umShareListener. true
     * means a successful share unlocks an item; false means it is only logged.
     */
    private boolean isDownloadShare = false;
    /**
     * Share options of the award dialog. Types 1 to 5 pick QQ, QZone, WeChat, Moments or Weibo;
     * Weibo also gets a text line, and any other type is ignored. All of them share the same link
     * built by buildShareWeb.
     */
    private ShareDialog.OnShareItemListener shareListener = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(final int type) {
            switch (type) {
                case 1://QQ
                    isDownloadShare = false;
                    shareChannel = "QQ";
                    String tit_qq = getResources().getString(R.string.setting_share_tit_qq);
                    String content_qq = getResources().getString(R.string.setting_share_content_qq);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(buildShareWeb(tit_qq, content_qq)).setCallback(umShareListener).share();
                    break;
                case 2://QQ空间
                    isDownloadShare = false;
                    shareChannel = "QQ空间";
                    String tit_zone = getResources().getString(R.string.setting_share_tit_qzone);
                    String content_zone = getResources().getString(R.string.setting_share_content_qzone);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(buildShareWeb(tit_zone, content_zone)).setCallback(umShareListener).share();
                    break;
                case 3://微信
                    isDownloadShare = false;
                    shareChannel = "微信";
                    String tit_wechat = getResources().getString(R.string.setting_share_tit_weixin);
                    String content_wechat = getResources().getString(R.string.setting_share_content_weixin);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(buildShareWeb(tit_wechat, content_wechat)).setCallback(umShareListener).share();

                    break;
                case 4://朋友圈
                    isDownloadShare = false;
                    shareChannel = "朋友圈";
                    String tit_pyq = getResources().getString(R.string.setting_share_tit_pyq);
                    String content_pyq = getResources().getString(R.string.setting_share_content_pyq);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(buildShareWeb(tit_pyq, content_pyq)).setCallback(umShareListener).share();

                    break;
                case 5://新浪微博
                    isDownloadShare = false;
                    shareChannel = "微博";
                    String tit_weibo = getResources().getString(R.string.setting_share_tit_sina);
                    String content_weibo = getResources().getString(R.string.setting_share_content_sina);
                    String desc = getResources().getString(R.string.setting_share_des_sina);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(buildShareWeb(tit_weibo, content_weibo)).withText(desc)
                            .setCallback(umShareListener).share();
                    break;
            }
        }
    };
    /**
     * Same five channels as shareListener, but the share unlocks the selected item and each tap is
     * logged with its channel.
     */
    private ShareDialog.OnShareItemListener downloadShareListener = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(final int type) {
            switch (type) {
                case 1://QQ
                    isDownloadShare = true;
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_click", "QQ");
                    String tit_qq = getResources().getString(R.string.setting_share_tit_qq);
                    String content_qq = getResources().getString(R.string.setting_share_content_qq);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(buildShareWeb(tit_qq, content_qq)).setCallback(umShareListener).share();
                    break;
                case 2://QQ空间
                    isDownloadShare = true;
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_click", "QQ空间");
                    String tit_zone = getResources().getString(R.string.setting_share_tit_qzone);
                    String content_zone = getResources().getString(R.string.setting_share_content_qzone);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(buildShareWeb(tit_zone, content_zone)).setCallback(umShareListener).share();
                    break;
                case 3://微信
                    isDownloadShare = true;
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_click", "微信");
                    String tit_wechat = getResources().getString(R.string.setting_share_tit_weixin);
                    String content_wechat = getResources().getString(R.string.setting_share_content_weixin);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(buildShareWeb(tit_wechat, content_wechat)).setCallback(umShareListener).share();

                    break;
                case 4://朋友圈
                    isDownloadShare = true;
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_click", "朋友圈");
                    String tit_pyq = getResources().getString(R.string.setting_share_tit_pyq);
                    String content_pyq = getResources().getString(R.string.setting_share_content_pyq);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(buildShareWeb(tit_pyq, content_pyq)).setCallback(umShareListener).share();

                    break;
                case 5://新浪微博
                    isDownloadShare = true;
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_click", "微博");
                    String tit_weibo = getResources().getString(R.string.setting_share_tit_sina);
                    String content_weibo = getResources().getString(R.string.setting_share_content_sina);
                    String desc = getResources().getString(R.string.setting_share_des_sina);
                    new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(buildShareWeb(tit_weibo, content_weibo)).withText(desc)
                            .setCallback(umShareListener).share();
                    break;
            }
        }
    };
    /**
     * Handles the result of shares from both share listeners, with isDownloadShare deciding what a
     * success does.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.logDebug("umShareListener onResult " + platform + ", " + currentType + ", " + isDownloadShare);

            if (CommConfig.DEBUG) {
                Log.d("plat", "platform " + InviteActivity.platformName(platform));
            }

            try {
                // A successful download share shows the binding prompt and closes the share
                // dialog. Outside type "2", it unlocks the package at selectedPackagePos. In type
                // "2", it reports the unlock for selectedSku, whose outcome returns through
                // onUnlockSuccess.
                if (isDownloadShare) {
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_result", "成功");
                    BindingPrefs.showBindingPrompt(StoreActivity.this);

                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }

                    if (!"2".equals(currentType)) {
                        if (packageAdapter != null) {
                            packageAdapter.unlockItemAt(selectedPackagePos, true);
                        }
                    } else {
                        if (skuAdapter != null) {
                            skuAdapter.reportUnlock(selectedSku.getPackageId());
                        }
                    }


                } else {
                    Analytics.trackEvent(StoreActivity.this, "unlock_success_share_success", shareChannel);
                }
            } catch (Exception ec) {
                ec.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                if (isDownloadShare) {
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_result", "失败");
                }

                // The toast text is the platform's display name followed by the failure message.
                Toast.makeText(StoreActivity.this, InviteActivity.platformName(platform) + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception ec) {
            }

            if (CommConfig.DEBUG) {
                Log.d("onError", "throw:" + t.getMessage());
            }

            if (t != null && CommConfig.DEBUG) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                if (isDownloadShare) {
                    Analytics.trackEvent(StoreActivity.this, "store_download_share_result", "取消");
                }

                // Cancelling logs the event only for download shares, but the toast appears for
                // both kinds of share.
                Toast.makeText(StoreActivity.this, InviteActivity.platformName(platform) + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception ec) {
            }
        }
    };
    /**
     * Used through ShareHelper for shares started from the package list's share action.
     */
    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // On success, the stored package id is reported as unlocked through the package
            // adapter. The id is then cleared and the share dialog is closed.
            if (packageAdapter != null && shareProductId != null) {
                packageAdapter.reportUnlock(shareProductId);
            }
            shareProductId = null;
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Errors and cancels also clear the id, so a later success with no new request cannot
            // unlock this package.
            shareProductId = null;
            ToastUtil.showToast(StoreActivity.this, "分享错误");
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareProductId = null;
            ToastUtil.showToast(StoreActivity.this, "分享取消");
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
        }
    };
    /**
     * Ids from EXTRA_CAT_ID and EXTRA_PKG_ID. Each is set to "" after its first match, so the
     * reloads on later resumes do not jump back to it.
     */
    private String initialCatId;
    private String initialPkgId;

    public static String EXTRA_CAT_ID = "intentCatId";
    public static String EXTRA_PKG_ID = "intentPkgId";


    /**
     * Opens the store for a result with request code 40863 and the default transition.
     */
    public static void launch(Activity cxt, String from) {
        Intent intent = new Intent(cxt, StoreActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        cxt.startActivityForResult(intent, 40863);
    }

    /**
     * Opens the store for a result with request code 1001 and a custom transition.
     */
    public static void launchWithFrom(Activity a, String from) {
        Intent intent = new Intent(a, StoreActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        a.startActivityForResult(intent, 1001);
        a.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    /**
     * Like launchWithFrom, and also passes the category and package ids that the first category
     * and package responses preselect.
     */
    public static void launchWithCategory(Activity a, String from, String catId, String pkgId) {
        Intent intent = new Intent(a, StoreActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_CAT_ID, catId);
        intent.putExtra(EXTRA_PKG_ID, pkgId);
        a.startActivityForResult(intent, 1001);
        a.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    /**
     * The layout is set before initScreenSize looks up views, and initDialog reads the extras.
     * Data loading starts in onResume, which runs after onCreate, so the adapters exist before any
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        StatusBarHelper.setStatusBarColor(StoreActivity.this,
                getResources().getColor(R.color.status_bar_user_activity),
                0);

        NavBarStyler.applyNavigationBarColor(this, 3);

        rootView = this.getLayoutInflater().inflate(R.layout.activity_store, null);
        setContentView(rootView);

        initScreenSize();
        initDialog();

        // The binding prompt is posted on the root view to run 100 ms later on the main thread.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BindingPrefs.showBindingPrompt(StoreActivity.this);
            }
        }, 100);

    }

    /**
     * Wires the back button, the loading overlay, the handler and the pay dialog, then sets up the
     * category row, package list, sub-category menu and grid with their listeners. The response
     * callbacks use all of these objects.
     */
    protected void initScreenSize() {
        findViewById(R.id.btn_back).setOnClickListener(backClickListener);
        bindLoadingViews();

        uiHandler = new Handler();
        payHelper = new PayDialog(this);
        payHelper.setCallback(payResultListener);

        // --------------------
        // Setup the category list
        // --------------------
        categoryRecycler = (RecyclerView) findViewById(R.id.rv_cat);
        // The category row scrolls horizontally. Change animations are turned off, so an item
        // redrawn after a change appears without a cross-fade.
        final LinearLayoutManager catLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(catLayoutManager);
        categoryRecycler.setHasFixedSize(true);
        final RecyclerView.ItemAnimator itemAnimator = categoryRecycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Adds a 4 dp gap on the left and right of each category tab.
        final int paddingCat = DensityUtil.dpToPx(this, 4);
        categoryRecycler.addItemDecoration(new ItemOffsetDecoration(paddingCat, 0, paddingCat, 0));
        categoryAdapter = new MatterCategoryAdapter(this);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setCallback(categoryListener);

        // --------------------
        // Setup the package list
        // --------------------
        packageRecycler = (RecyclerView) findViewById(R.id.rl_matter_shop);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        packageRecycler.setLayoutManager(layoutManager);
        packageRecycler.setHasFixedSize(true);
        // With no item animator, the package list redraws reloaded items without animation.
        packageRecycler.setItemAnimator(null);
        final int padding = DensityUtil.dpToPx(this, 0);
        packageRecycler.addItemDecoration(new ItemOffsetDecoration(padding, padding, padding, padding, 0, 0, 0, 0));
        packageAdapter = new MatterPackageAdapter(this);
        packageAdapter.setOnItemActionListener(packageListener);
        packageRecycler.setAdapter(packageAdapter);

        // --------------------
        // Setup the sku menu
        // --------------------
        skuMenuRecycler = (RecyclerView) findViewById(R.id.rl_sku_menu);
        skuMenuAdapter = new SkuMenuAdapter(this);
        skuMenuRecycler.setAdapter(skuMenuAdapter);
        LinearLayoutManager llmSkuMenu = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        skuMenuRecycler.setLayoutManager(llmSkuMenu);
        skuMenuAdapter.setCallback(subListener);
        new ArrayList<>();

        // --------------------
        // Setup the sku grid
        // --------------------
        skuRecycler = (RecyclerView) findViewById(R.id.rl_sku);
        // Items are laid out three per row, scrolling vertically.
        GridLayoutManager glm = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        skuRecycler.setLayoutManager(glm);
        skuAdapter = new MaterialSkuAdapter(this);
        skuRecycler.setAdapter(skuAdapter);
        skuAdapter.setOnSkuActionListener(skuListener);

    }

    /**
     * Reads the launch extras. If the activity starts without EXTRA_FROM, from is null and none of
     * the edit branches match.
     */
    protected void initDialog() {
        challengeApi = new ChallengeApi(this);
        from = getIntent().getStringExtra(EXTRA_FROM);

        initialCatId = getIntent().getStringExtra(EXTRA_CAT_ID);
        initialPkgId = getIntent().getStringExtra(EXTRA_PKG_ID);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Requests the user's new-tip state through ChallengeApi after each unlock or successful
     * purchase.
     */
    private void bindPurchaseCallback() {
        challengeApi.getUserNewTip(new ChallengeApi.NewTipCallback() {
            @Override
            public void onSuccess() {
                "main".equals(from);
            }
        });
    }

    /**
     * When offline, this shows a toast and hides the overlay that onResume showed. Otherwise it
     * starts a request with a new helper on every call.
     */
    private void loadCategories() {
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        final MatterShopHelper matterShopHelper = new MatterShopHelper(this);
        matterShopHelper.loadCategories(new CategoryListCallback());

    }


    /**
     * Parses the category response and applies it to the category row.
     */
    private class CategoryListCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            LogUtil.logDebug("onBefore:loading...");
        }

        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            if (CommConfig.DEBUG) {
                e.printStackTrace();
            }

            if (CommConfig.DEBUG) {
                LogUtil.logDebug("onError:" + e.getMessage());
            }
            // On error, the overlay is hidden and the categories already shown stay as they were.
            hideLoading();
        }

        @Override
        public void onResponse(String response, int id) {
            if (CommConfig.DEBUG) {
                android.util.Log.d("onResponse", "response:" + response);
            }

            // The overlay is hidden before parsing, so it also goes away when the body is null or
            // cannot be parsed.
            hideLoading();

            if (response == null) {
                return;
            }
            try {
                final JsonParser gson = new JsonParser();
                final MatterPkgCategoryInfo matterPkgCategoryInfo = gson.fromJson(response, MatterPkgCategoryInfo.class);

                // 获取分类成功
                categories = matterPkgCategoryInfo.getData();

                if (categories == null) return;

                // If EXTRA_CAT_ID matches the id at index 2, selectedCategoryIndex becomes 2, and
                // initialCatId is cleared so the match applies only once. The loop also leaves
                // subCategories set to the list of the last type "2" category.
                for (int i = 0; i < categories.size(); i++) {
                    if (!TextUtils.isEmpty(initialCatId) && initialCatId.equals(categories.get(i).getCategoryId())) {
                        selectedCategoryIndex = i;
                        initialCatId = "";
                    }

                    if ("2".equals(categories.get(i).getType())) {
                        subCategories = categories.get(i).getSubCategoryList();
                    }
                }

                // Items are set first and then the stored index is selected, both posted 200 ms
                // later on uiHandler.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryAdapter.setItems(categories, true);
                        categoryAdapter.selectItem(selectedCategoryIndex);
                    }
                }, 200);

            } catch (Exception ec) {
                ec.printStackTrace();
                // A body that fails to parse leaves the lists as they are, as onError does.
                return;
            }
        }
    }


    /**
     * When offline, this only shows a toast, and the lists keep what they show. Otherwise it
     * requests the list for categoryId with PackageListCallback.
     */
    private void loadPackages(String type, String categoryId) {
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        final MatterShopHelper matterShopHelper = new MatterShopHelper(this);
        matterShopHelper.loadPackageList(new PackageListCallback(), categoryId);
    }

    /**
     * Handles actions from the package list rows.
     */
    private MatterPackageAdapter.ItemActionListener packageListener = new MatterPackageAdapter.ItemActionListener() {
        @Override
        public void onEditClick(int position, MatterPackageInfo.MatterPkgDataInfo info) {
            // Same flow as the grid's unlock action: "main" returns the dress ids as a result, and
            // the navigation sources open MainActivity. Here "home" must match its case exactly.
            if ("main".equals(from)) {
                // 给拼图页面
                Intent intent = new Intent();
                if (info.getDressupJson() == null || info.getDressupJson().size() == 0 || info.getDressupJson().get(0) == null || info.getDressupJson().get(0).getCategoryId() == null) {
                    return;
                }
                List<ClothesDressupInfo.ClothesDressupJsonDataInfo> datas = new ArrayList<>();
                if (info.getDressupJson() != null) {
                    for (MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo item : info.getDressupJson()) {
                        datas.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(item.getCategoryId(), item.getDressupId()));
                    }
                }
                intent.putExtra("ids", new JsonParser().toJson(datas));
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else if ("home".equals(from) || "navigation".equals(from)
                    || "navigation_user".equals(from)) {
                if (info.getDressupJson() == null || info.getDressupJson().size() == 0 || info.getDressupJson().get(0) == null || info.getDressupJson().get(0).getCategoryId() == null) {
                    return;
                }
                Analytics.trackEvent(StoreActivity.this, "edit_from", "从素材商店");
                jumpToClothes(info.getDressupJson());
            }
        }

        @Override
        public void onShareRequested(String packageId) {
            // Keeps the package id and the dialog in fields, so shareCallback can report the
            // unlock and close the dialog. The dialog's item listener comes from a ShareHelper
            // bound to shareCallback.
            shareProductId = packageId;
            ShareHelper shareHelper = new ShareHelper(StoreActivity.this, shareCallback);
            sharePopup = new ShareDialog(StoreActivity.this);
            ShareDialog dialog = sharePopup;
            dialog.setOnShareItemListener(shareHelper.shareListener);
            dialog.show();
        }

        @Override
        public void onBuyClick(int position, final MatterPackageInfo.MatterPkgDataInfo info) {
            if (!JxlyApplication.networkState.isConnected()) {
                Toast.makeText(StoreActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Records the row, its package id for scrolling back after the reload, and a pay
            // source value of 5 in AppPrefs, before any dialog opens.
            pendingPosition = position;
            selectedPackage = info;
            pendingPackageId = info.getPackageId();
            AppPrefs.paySource = 5;
            // A package with a non-empty recommended cover gets the image dialog (SuitDialog); all
            // others get the plain list dialog. Both confirm buttons call purchase with the row's
            // product.
            if (!BaseActivity.isNullOrEmpty(info.getRecomCover())) {
                if (productDialog == null) {
                    productDialog = new SuitDialog(getContext());
                }
                SpannableString txt = new SpannableString("" + new Float(info.getCoin()).intValue());
                SuitDialog suitDialog = productDialog;
                suitDialog.setTitle(info.getName());
                suitDialog.setImageUrl(info.getRecomCover());
                suitDialog.setCoinText(txt);
                suitDialog.setItems(info.getDressupJson());
                suitDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchase(info.getProductId(), info.getName());
                    }
                });
                suitDialog.show();
            } else {
                if (coinProductDialog == null) {
                    coinProductDialog = new MatterPackageDialog(getContext());
                }
                SpannableString txt = new SpannableString("" + new Float(info.getCoin()).intValue());
                MatterPackageDialog packageDialog = coinProductDialog;
                packageDialog.setTitle(info.getName());
                packageDialog.setCoinText(txt);
                packageDialog.setDressList(info.getDressupJson());
                packageDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchase(info.getProductId(), info.getName());
                    }
                });
                packageDialog.show();
            }
        }

        @Override
        public void onDownloaded(int position, MatterPackageInfo.MatterPkgDataInfo info) {
            // A finished download stores the package and shows the binding prompt.
            selectedPackage = info;
            BindingPrefs.showBindingPrompt(StoreActivity.this);
        }

        @Override
        public void onUnlockReportFailed() {
            // A failed unlock report shows the timeout message and hides the overlay.
            Toast.makeText(StoreActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onUnlockReportSucceeded() {
            // A successful report reloads the current category and shows an award dialog with each
            // entry's thumbnail, then requests the new-tip state.
            loadPackages(currentType, currentCategory.getCategoryId());
            if (selectedPackage != null && selectedPackage.getDressupJson() != null && selectedPackage.getDressupJson().size() > 0) {
                List<String> list = new ArrayList<>();
                for (MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo matterDressJsonInfo : selectedPackage.getDressupJson()) {
                    list.add(matterDressJsonInfo.getThumb());
                }
                showUnlockSuccess(list, selectedPackage.getPackageId());
            }
            bindPurchaseCallback();
        }
    };


    /**
     * Parses a package list response and puts it into the adapter for the current type.
     */
    private class PackageListCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
            LogUtil.logDebug("onBefore:loading...");
        }

        @Override
        public void onAfter(int id) {
            LogUtil.logDebug("onAfter:id");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            if (CommConfig.DEBUG) {
                e.printStackTrace();
            }

            if (CommConfig.DEBUG) {
                LogUtil.logDebug("onError:" + e.getMessage());
            }

            hideLoading();
        }

        @Override
        public void onResponse(String response, int id) {
            // The overlay is hidden first, so it also goes away on a null or unparsable body.
            hideLoading();

            if (CommConfig.DEBUG) {
                android.util.Log.d("onResponse", "response:" + response);
            }

            if (response == null) {
                return;
            }
            try {
                final JsonParser gson = new JsonParser();
                final MatterPackageInfo matterPackageInfo = gson.fromJson(response, MatterPackageInfo.class);

                // 获取成功
                packages = matterPackageInfo.getData();
                if (packages == null) return;
                // The scroll position defaults to 0. A match on initialPkgId or on
                // pendingPackageId sets it and clears that id. Because the loop runs to the end,
                // the later index wins: an initial id at 1 and a pending id at 4 give 4.
                int position = 0;
                for (int i = 0; i < packages.size(); i++) {
                    if (!TextUtils.isEmpty(initialPkgId) && initialPkgId.equals(packages.get(i).getPackageId())) {
                        position = i;
                        initialPkgId = "";
                    }
                    if (!TextUtils.isEmpty(pendingPackageId) && pendingPackageId.equals(packages.get(i).getPackageId())) {
                        position = i;
                        pendingPackageId = "";
                    }
                }
                final int finalPosition = position;


                // currentType is read when the response arrives. Filling the adapter is posted 200
                // ms later and first closes the progress dialog from purchase. Both adapters get
                // the same packages list, which onCategorySelected clears later.
                if ("2".equals(currentType)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            skuAdapter.setItems(packages, true);
                            skuRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);

                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            packageAdapter.setItems(packages, true);
                            packageRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);

                }

            } catch (Exception ec) {
                ec.printStackTrace();
                // A response that fails to parse returns here, so the one-time report below waits
                // for a good response.
                return;
            }

            // 报点
            if (!statsSent) {
                statsSent = true;
                Analytics.trackEvent(StoreActivity.this, "pro_info_show", "素材商店");
                EventStatHelper.report(StoreActivity.this, "pro_info_show", "素材商店");
            }

        }
    }

    /**
     * Created the first time a package with a recommended cover is bought, then reused.
     */
    private SuitDialog productDialog = null;


    /**
     * Spends coins on a product. The server's code "0" completes the unlock, and code "1" opens
     * the insufficient-coin flow.
     */
    private void purchase(final String productId, final String name) {
        // The product is stored before the network check, so payResultListener can retry this
        // product after a recharge.
        pendingProductId = productId;
        pendingProductName = name;
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(StoreActivity.this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            return;
        }

        // A progress dialog stays open until a response or error arrives; each path below closes
        // it.
        showDialog(false);
        challengeApi.payWithCoin(productId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(StoreActivity.this, "购买出错，请联系客服！");
                dismissDialog();
            }

            @Override
            public void onResponse(final String response, int id) {
                try {
                    final JSONObject responseObject = new JSONObject(response);
                    // The progress dialog and both confirm dialogs are closed before the code is
                    // read, so they are also closed for codes other than "0" and "1".
                    dismissDialog();
                    if (productDialog != null && productDialog.isShowing()) {
                        productDialog.dismiss();
                    }

                    if (coinProductDialog != null && coinProductDialog.isShowing()) {
                        coinProductDialog.dismiss();
                    }

                    if (responseObject.optString("code").equals("0")) {

                        // In type "2", the unlock is reported through the grid adapter, and
                        // onUnlockSuccess then reloads the list and shows the cover.
                        if (currentType.equals("2")) {
                            skuAdapter.reportUnlock(selectedSku.getPackageId());

                        } else {
                            // For other types, the overlay is shown and the list reloaded. Type
                            // "1" shows the bought package's thumbnails. The account is then
                            // marked to refresh the dress and home data.
                            showLoading();
                            loadPackages(currentType, currentCategory.getCategoryId());
                            if ("1".equals(currentType)) {
                                if (selectedPackage != null && selectedPackage.getDressupJson() != null && selectedPackage.getDressupJson().size() > 0) {
                                    List<String> list = new ArrayList<>();
                                    for (MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo matterDressJsonInfo : selectedPackage.getDressupJson()) {
                                        list.add(matterDressJsonInfo.getThumb());
                                    }
                                    showUnlockSuccess(list, selectedPackage.getPackageId());
                                }
                            } else if ("2".equals(currentType)) {
                                if (selectedSku != null) {
                                    List<String> list = new ArrayList<>();
                                    list.add(selectedSku.getCover());
                                    showUnlockSuccess(list, selectedSku.getPackageId());
                                }
                            }
                            BindingPrefs.showBindingPrompt(StoreActivity.this);
                            bindPurchaseCallback();
                            AccountManager.getInstance(StoreActivity.this).setNeedRefreshDress(true);
                            AccountManager.getInstance(StoreActivity.this).setNeedRefreshHome(true);

                            // Outside type "2", ActivityResultDispatcher.dispatch runs 500 ms
                            // later, and the "payStateNotify" flag is set to true.
                            if (!"2".equals(currentType)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityResultDispatcher.dispatch(StoreActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                                            @Override
                                            public void onFinished() {

                                            }
                                        });


                                    }
                                }, 500);

                                FeatureSwitch.putBoolean(StoreActivity.this, "payStateNotify", true);
                            }
                        }

                    } else if (responseObject.optString("code").equals("1")) {
                        if (coinPayDialog == null) {
                            coinPayDialog = new InsufficientDialog(getContext());

                        }
                        final JSONObject dataObject = responseObject.optJSONObject("data");
                        InsufficientDialog insufficientDialog = coinPayDialog;
                        insufficientDialog.setContent(name, dataObject.optString("leftCoinNum"), dataObject.optString("coinNum"));
                        insufficientDialog.setRechargeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payHelper.setPayInfo(dataObject.optString("name"), dataObject.optString("coinProductId"), "¥" + dataObject.optString("price"), "素材商店");
                                payHelper.show();
                            }
                        });
                        coinPayDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    ToastUtil.showToast(StoreActivity.this, "购买出错，请联系客服！");
                }

            }
        });
    }

    /**
     * Turns each entry into a pair of category id and dress id, serializes the list with
     * JsonParser and opens MainActivity on "clothes" with it. A null list sends an empty list.
     */
    private void jumpToClothes(List<MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo> list) {
        List<ClothesDressupInfo.ClothesDressupJsonDataInfo> datas = new ArrayList<>();
        if (list != null) {
            for (MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo item : list) {
                datas.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(item.getCategoryId(), item.getDressupId()));
            }
        }
        MainActivity.startWithDressData(this, "clothes", new JsonParser().toJson(datas), false);
    }


    /**
     * Does nothing once the activity is destroyed; a dialog cannot be shown for a destroyed
     * activity.
     */
    private void showUnlockSuccess(List<String> images, final String pkgId) {
        if (isDestroyed) {
            return;
        }

        List<AwardDialog.AwardDialogItem> items = new ArrayList<>();
        if (images != null) {
            // Each image becomes one award item. A null list gives a dialog with no items.
            for (String v : images) {
                items.add(new AwardDialogBuilder.AwardItem(v));
            }
        }

        AwardDialogBuilder awardBuilder = new AwardDialogBuilder(this);
        awardBuilder.setItems(items);
        awardBuilder.setCancelable(true);
        // Shares from this dialog use shareListener, so isDownloadShare is false and a success is
        // only logged.
        awardBuilder.setOnShareItemListener(shareListener);
        awardBuilder.setButtonText("前往衣橱");
        // The confirm button closes the dialog and opens WardrobeActivity at position 0 for this
        // package.
        awardBuilder.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outfitDialog != null) {
                    outfitDialog.dismiss();
                }
                Analytics.trackEvent(StoreActivity.this, "person_library_from", "从解锁获得弹窗");

                WardrobeActivity.startAt(StoreActivity.this, 0, pkgId);
            }
        });

        // Kept in a field so the confirm listener above can dismiss it.
        outfitDialog = awardBuilder;
        outfitDialog.show();
    }


    /**
     * Every channel shares the same app link, with the given title and description and the share
     * icon as thumbnail.
     */
    private UMWeb buildShareWeb(String tit, String content) {
        UMWeb umWeb = new UMWeb(CommConfig.APP_SHARE_URL);
        umWeb.setTitle(tit);
        umWeb.setDescription(content);
        umWeb.setThumb(new UMImage(this, R.mipmap.share_icon));

        return umWeb;
    }

    /**
     * Looks up the overlay views that showLoading and hideLoading toggle.
     */
    private void bindLoadingViews() {
        loadingLayout = (FrameLayout) findView(R.id.loading_layout);
        loadingImage = (ImageView) findView(R.id.loading_iv);
    }

    /**
     * Shows the overlay and starts its image animation; hideLoading reverses both steps in the
     * opposite order.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        AnimatedImageUtils.startAnimation(loadingImage);
    }

    public void hideLoading() {
        AnimatedImageUtils.stopAnimation(loadingImage);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Every resume shows the overlay and reloads the categories, so returning from payment or
     * another screen refreshes the store. The category callbacks hide the overlay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoading();

        loadCategories();

    }

    /**
     * Forwards every result to the pay dialog and to UMShareAPI, which needs it to deliver share
     * callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logDebug("onActivityResult " + requestCode + ", " + resultCode + ", " + data);

        if (payHelper != null) {
            payHelper.onActivityResult(requestCode, resultCode, data);
        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // A result code of 999 with a "catId" extra selects the matching category. If nothing
        // matches, the current index is reselected.
        if (resultCode == 999) {
            if (data == null) {
                return;
            }
            String catId = data.getStringExtra("catId");

            if (categories == null) {
                return;
            }

            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(catId) && catId.equals(categories.get(i).getCategoryId())) {
                    selectedCategoryIndex = i;
                }
            }

            if (categoryAdapter != null) {
                categoryAdapter.selectItem(selectedCategoryIndex);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDebug("onNewIntent " + intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference set in onCreate.
        super.onDestroy();
        instance = null;
    }
}
