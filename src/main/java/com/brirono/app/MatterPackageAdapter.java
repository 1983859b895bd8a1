/*
 * Binds each store package card: the cover image, the name, a new-tip badge, and one of the
 * download, share, buy or edit actions, chosen from the package's unlock type and unlock state.
 * Download and buy clicks first pass a BindingPrefs token check and then forward to the
 * ItemActionListener. A direct download also reports the unlock through reportUnlock, whose
 * outcome returns as onUnlockReportSucceeded or onUnlockReportFailed. Badge state uses two lists
 * read from DressCache: bindItem compares rows against savedPkgs and records packageId and newtip
 * in pendingPkgs, and commitNewTips moves pending into saved and persists it once per setItems
 * call.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.MatterPackageInfo;
import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatterPackageAdapter extends BaseRecyclerAdapter<MatterPackageInfo.MatterPkgDataInfo> {

    public MatterPackageAdapter(Context context) {
        super(context);
        this.context = context;
        savedPkgs = DressCache.readShopPkgCacheList();
        pendingPkgs = DressCache.readShopPkgCacheList();
        // 屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        int padding_left_right_in_dp = context.getResources().getInteger(R.integer.matter_shop_item_padding);
        DensityUtil.dpToPx(context, padding_left_right_in_dp);
        int matter_item_height_in_dp = context.getResources().getInteger(R.integer.matter_shop_item_view_height);
        DensityUtil.dpToPx(context, matter_item_height_in_dp);
        int matter_item_width_in_dp = context.getResources().getInteger(R.integer.matter_shop_item_view_width);
        DensityUtil.dpToPx(context, matter_item_width_in_dp);
    }

    /**
     * Used by binding, click handlers and reportUnlock for image loading, analytics, token checks,
     * toasts and resources.
     */
    Context context;


    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(TYPE_BANNER, R.layout.gf_store_item_card),
                new ItemViewType(TYPE_PKG,R.layout.gf_store_item_card)
        };
    }

    /**
     * Position 0 gets TYPE_PKG and every other position gets TYPE_BANNER. createItemTypes maps
     * both types to the same card layout.
     */
    @Override
    public int getItemType(int position) {
        if(position == 0){
            return TYPE_PKG;
        }

        return TYPE_BANNER;
    }

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_PKG = 1;

    @Override
    public void onViewCreated(View convertView, int type) {


    }

    /**
     * Set by commitNewTips so that a commit persists only once per data set; setItems clears it
     * again.
     */
    private boolean reported;
    private List<ShopPkgCacheData> savedPkgs;
    private List<ShopPkgCacheData> pendingPkgs;

    @Override
    public void setItems(List<MatterPackageInfo.MatterPkgDataInfo> cells, boolean update) {
        super.setItems(cells,update);
        // Each new data set starts a fresh badge round. The commit guard is reset and both lists
        // are re-read from the cache, which drops pending entries that were never committed.
        reported = false;
        savedPkgs = DressCache.readShopPkgCacheList();
        pendingPkgs = DressCache.readShopPkgCacheList();
    }

    @Override
    public void bindItem(final int position, View convertView, int type, final MatterPackageInfo.MatterPkgDataInfo matterPkgDataInfo) {

        ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
        ImageView img_new = (ImageView) convertView.findViewById(R.id.img_new);
        final FrameLayout fl_btn_down = (FrameLayout) convertView.findViewById(R.id.fl_btn_down);
        final FrameLayout fl_btn_go_to_edit = (FrameLayout) convertView.findViewById(R.id.fl_btn_go_to_edit);

        TextView tv_down = (TextView) convertView.findViewById(R.id.img_down);
        convertView.findViewById(R.id.go_to_edit);

        final TextView tv_price = (TextView) convertView.findViewById(R.id.tv_now);
        final LinearLayout ll_pay = (LinearLayout) convertView.findViewById(R.id.ll_pay);
        final ImageView iv_origin_logo = (ImageView) convertView.findViewById(R.id.iv_origin_logo);
        final TextView tv_origin_price = (TextView) convertView.findViewById(R.id.tv_origin);
        // The original-price views are hidden on each bind and shown again only for a discounted
        // paid package further below.
        iv_origin_logo.setVisibility(View.GONE);
        tv_origin_price.setVisibility(View.GONE);
        final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

        View top = convertView.findViewById(R.id.view_stub_top);
        // Spacer views appear only above the first card and below the last card.
        top.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View bottom = convertView.findViewById(R.id.view_stub_end);
        bottom.setVisibility(position == getItemCount()-1 ? View.VISIBLE : View.GONE);

        String cover = matterPkgDataInfo.getCover();

        // Covers ending in .gif are loaded as animated images; a null cover takes the static
        // branch.
        if(cover != null && cover.endsWith(".gif")) {
            ImageLoader.with(context).load(cover).asGif().into(iv_img);
        } else {
            ImageLoader.with(context).load(cover).into(iv_img);
        }
        
        tv_name.setText(matterPkgDataInfo.getName());

        // The edit click needs no token. Without a listener nothing happens, not even the
        // analytics event.
        fl_btn_go_to_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    Analytics.trackEvent(context, "store_edit");
                    listener.onEditClick(position,matterPkgDataInfo);

                }
            }
        });

        fl_btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the token check, so it is counted even when
                // the callback never reaches onSuccess.
                Analytics.trackEvent(context, "store_download_used", matterPkgDataInfo.getPackageId());
                BindingPrefs.ensureToken(context, new BindingPrefs.TokenCallback() {
                    @Override
                    public void onSuccess() {
                        // Unlock type 1 unlocks at once. It flags the dress list for refresh,
                        // notifies the listener, switches this card to the edit button without
                        // rebinding, and reports the unlock for the package at this position. Type
                        // 2 only asks the listener to show sharing; any other type does nothing.
                        if("1".equals(matterPkgDataInfo.getUnlockType())){
                            Analytics.trackEvent(context, "store_download", "直接下载");
                            AccountManager.getInstance(context).setNeedRefreshDress(true);
                            if(listener != null){
                                listener.onDownloaded(position,matterPkgDataInfo);
                            }
                            fl_btn_down.setVisibility(View.GONE);
                            fl_btn_go_to_edit.setVisibility(View.VISIBLE);
                            reportUnlock(getItem(position).getPackageId());
                        }else if("2".equals(matterPkgDataInfo.getUnlockType())){
                            Analytics.trackEvent(context, "store_download", "弹出分享解锁弹窗");
                            if(listener != null){
                                listener.onShareRequested(getItem(position).getPackageId());  //回调以弹出分享
                            }
                        }
                    }

                    // A token failure is ignored: no state changes and no callback.
                    @Override
                    public void onFailure() {

                    }
                });

            }
        });

        // After the token check, the analytics events and onBuyClick run only when a listener is
        // set.
        ll_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BindingPrefs.ensureToken(context, new BindingPrefs.TokenCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            Analytics.trackEvent(context, "pro_info_buy", "素材商店");
                            EventStatHelper.reportWithProduct(context, "pro_info_buy", "素材商店", matterPkgDataInfo.getProductId());
                            listener.onBuyClick(position, matterPkgDataInfo);
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                });

            }
        });

        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image repeats whichever action button is visible, checked in the
                // order buy, download, edit. If none is visible, the tap does nothing.
                if(ll_pay.getVisibility() == View.VISIBLE){
                    BindingPrefs.ensureToken(context, new BindingPrefs.TokenCallback() {
                        @Override
                        public void onSuccess() {
                            if(listener != null){
                                Analytics.trackEvent(context, "pro_info_buy", "素材商店");
                                EventStatHelper.reportWithProduct(context, "pro_info_buy", "素材商店", matterPkgDataInfo.getProductId());
                                listener.onBuyClick(position,matterPkgDataInfo);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                }
               else if(fl_btn_down.getVisibility() == View.VISIBLE){
                    // This branch repeats the download button's flow step for step, including
                    // analytics before the token check.
                    Analytics.trackEvent(context, "store_download_used", matterPkgDataInfo.getPackageId());
                    BindingPrefs.ensureToken(context, new BindingPrefs.TokenCallback() {
                        @Override
                        public void onSuccess() {
                            if("1".equals(matterPkgDataInfo.getUnlockType())){
                                Analytics.trackEvent(context, "store_download", "直接下载");
                                AccountManager.getInstance(context).setNeedRefreshDress(true);
                                if(listener != null){
                                    listener.onDownloaded(position,matterPkgDataInfo);
                                }
                                fl_btn_down.setVisibility(View.GONE);
                                fl_btn_go_to_edit.setVisibility(View.VISIBLE);
                                reportUnlock(getItem(position).getPackageId());
                            }else if("2".equals(matterPkgDataInfo.getUnlockType())){
                                Analytics.trackEvent(context, "store_download", "弹出分享解锁弹窗");
                                if(listener != null){
                                    listener.onShareRequested(getItem(position).getPackageId());  //回调以弹出分享
                                }
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }else if(fl_btn_go_to_edit.getVisibility() == View.VISIBLE){
                    if(listener != null){
                        Analytics.trackEvent(context, "store_edit");
                        listener.onEditClick(position,matterPkgDataInfo);
                    }
                }
            }
        });

        // An unlocked package never shows the badge. A locked package shows it when its newtip is
        // not "0" and it is either absent from savedPkgs or its newtip differs from the saved
        // value; that package's pendingPkgs entry is then replaced with the current newtip.
        if ("1".equals(matterPkgDataInfo.getIsUnlock())) { //已解锁，不显示新标记
            img_new.setVisibility(View.GONE);
        }else {
            if (savedPkgs.size() > 0) {
                boolean hit = false;
                // Trace with saved [A:"1", B:"2"]. Row B with newtip "2": at i=0 the badge shows
                // because B is not hit yet, at i=1 B matches with the same newtip and hides it, so
                // it ends hidden and pending is untouched. Row B with newtip "3": i=1 matches and
                // differs, so the badge shows, pending gets B:"3" and the loop stops. Row C with
                // newtip "1" is never hit, ends visible, and pending gets C:"1".
                for (int i = 0; i < savedPkgs.size(); i++) {

                    if(matterPkgDataInfo.getPackageId().equals(savedPkgs.get(i).getPackageId())) {
                        hit = true;
                    }

                    if (matterPkgDataInfo.getPackageId().equals(savedPkgs.get(i).getPackageId()) &&
                            !"0".equals(matterPkgDataInfo.getNewtip()) &&
                            !matterPkgDataInfo.getNewtip().equals(savedPkgs.get(i).getNewtip())) {
                        img_new.setVisibility(View.VISIBLE);
                        // Removes the pending entries with this packageId and appends
                        // the package with its current newtip.
                        for (int j = pendingPkgs.size() - 1; j >= 0; j--) {
                            if (matterPkgDataInfo.getPackageId().equals(pendingPkgs.get(j).getPackageId())) {
                                pendingPkgs.remove(j);
                            }
                        }
                        pendingPkgs.add(new ShopPkgCacheData(matterPkgDataInfo.getPackageId(), matterPkgDataInfo.getNewtip()));
                        break;
                    } else {
                        img_new.setVisibility(View.GONE);
                        if (!hit && !"0".equals(matterPkgDataInfo.getNewtip())) {
                            img_new.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // A package not found in savedPkgs is recorded even when its newtip is "0". A
                // later nonzero newtip then differs from that stored "0" and brings the badge
                // back.
                if(!hit ) {
                    for (int j = pendingPkgs.size() - 1; j >= 0; j--) {
                        if (matterPkgDataInfo.getPackageId().equals(pendingPkgs.get(j).getPackageId())) {
                            pendingPkgs.remove(j);
                        }
                    }
                    pendingPkgs.add(new ShopPkgCacheData(matterPkgDataInfo.getPackageId(), matterPkgDataInfo.getNewtip()));
                }

            } else {
                // With nothing saved yet, only packages whose newtip is not "0" show the badge and
                // get recorded in pendingPkgs.
                if (!"0".equals(matterPkgDataInfo.getNewtip())) {
                    img_new.setVisibility(View.VISIBLE);

                    for (int j = pendingPkgs.size() - 1; j >= 0; j--) {
                        if (matterPkgDataInfo.getPackageId().equals(pendingPkgs.get(j).getPackageId())) {
                            pendingPkgs.remove(j);
                        }
                    }
                    pendingPkgs.add(new ShopPkgCacheData(matterPkgDataInfo.getPackageId(), matterPkgDataInfo.getNewtip()));
                } else {
                    img_new.setVisibility(View.GONE);
                }
            }
        }

        // Types 1 and 2 show the download button until unlocked and the edit button after,
        // differing only in label text. Type 3 shows the price panel until unlocked, and only type
        // 3 ever shows it.
        if (("1").equals(matterPkgDataInfo.getUnlockType())) { //立即下载
            if ("0".equals(matterPkgDataInfo.getIsUnlock())) {
                fl_btn_down.setVisibility(View.VISIBLE);
                fl_btn_go_to_edit.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
            } else if ("1".equals(matterPkgDataInfo.getIsUnlock())) {
                fl_btn_down.setVisibility(View.GONE);
                fl_btn_go_to_edit.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
            }

            tv_down.setText("立即下载");
        } else if ("2".equals(matterPkgDataInfo.getUnlockType())) {  //分享解锁
            if ("0".equals(matterPkgDataInfo.getIsUnlock())) {
                fl_btn_down.setVisibility(View.VISIBLE);
                fl_btn_go_to_edit.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
            } else if ("1".equals(matterPkgDataInfo.getIsUnlock())) {
                fl_btn_down.setVisibility(View.GONE);
                fl_btn_go_to_edit.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
            }

            tv_down.setText("立即分享");
        } else if ("3".equals(matterPkgDataInfo.getUnlockType())) {
            if ("0".equals(matterPkgDataInfo.getIsUnlock())) {
                ll_pay.setVisibility(View.VISIBLE);
                fl_btn_go_to_edit.setVisibility(View.GONE);
                fl_btn_down.setVisibility(View.GONE);
                // Coin strings are parsed as float and truncated to int, e.g. "12.9" is shown as
                // 12.
                tv_price.setText(new Float(matterPkgDataInfo.getCoin()).intValue()+"");
                // Prices are compared as strings, so "10" against "10.0" counts as a discount and
                // shows the struck-through original price with its logo.
                if (!matterPkgDataInfo.getCoin().equals(matterPkgDataInfo.getOriginCoin())) {
                    tv_origin_price.setText(new Float(matterPkgDataInfo.getOriginCoin()).intValue()+"");
                    // The strike-through flag is OR-ed into the existing paint flags, so other
                    // flags are kept.
                    tv_origin_price.getPaint().setFlags(tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_origin_price.setVisibility(View.VISIBLE);
                    iv_origin_logo.setVisibility(View.VISIBLE);
                } else {
                    tv_origin_price.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams)tv_name.getLayoutParams();
                    lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    tv_name.setLayoutParams(lp);
                }
            } else if ("1".equals(matterPkgDataInfo.getIsUnlock())) {
                // Once unlocked, a paid card keeps only the edit button, and the name width is set
                // to wrap content as in the no-discount case.
                tv_origin_price.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams)tv_name.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                tv_name.setLayoutParams(lp);
                ll_pay.setVisibility(View.GONE);
                fl_btn_go_to_edit.setVisibility(View.VISIBLE);
                fl_btn_down.setVisibility(View.GONE);
            }
        }

    }

    /**
     * With an empty list, pos 0 returns at the first check (0 > -1), while pos -1 passes it (-1 >
     * -1 is false) and returns only at the size check. A valid position flags the dress list for
     * refresh and reports the unlock when report is true.
     */
    public void unlockItemAt(int pos, boolean report) {
        if (pos > getItems().size() - 1) {
            return;
        }
        if (getItems().size() == 0) {
            return;
        }

        AccountManager.getInstance(context).setNeedRefreshDress(true);
        if (report) {
            reportUnlock(getItem(pos).getPackageId());
        }

    }

    /**
     * Callbacks to the hosting screen. Every call site in this adapter checks the listener for
     * null first.
     */
    public interface ItemActionListener {
        void onShareRequested(String packageId);
        void onDownloaded(int position,MatterPackageInfo.MatterPkgDataInfo data);
        void onEditClick(int position,MatterPackageInfo.MatterPkgDataInfo data);
        void onBuyClick(int position,MatterPackageInfo.MatterPkgDataInfo data);
        void onUnlockReportSucceeded();
        void onUnlockReportFailed();
    }

    /**
     * When offline, a toast is shown and neither report callback fires. Otherwise the request
     * carries the timestamp, appId, a sign over appId plus timestamp plus the app key, and the
     * packageId. The bearer header is added only when a token is stored.
     */
    public void reportUnlock(String packageId){
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String timeStamp = TimeUtil.currentTimestamp();
        Map<String, String> data = new HashMap<>();

        data.put("ts", timeStamp);
        data.put("appId", ApiClient.appId);
        data.put("sign", SignUtil2.sign(ApiClient.appId + timeStamp + ApiClient.appSecret));
        Map<String, String> paramsHead = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(context))) {
            paramsHead.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }
        data.put("packageId", packageId);
        ApiClient.addSignature(data, timeStamp);
        ApiClient.addCommonParams(data);
        ApiClient.request(ApiClient.baseUrl + "dressupgirl/mp/reportUnlock.php", paramsHead, data, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onError + " + e);
                }
                if (listener != null) {
                    listener.onUnlockReportFailed();
                }
            }

            // Any delivered response is treated as success. The body is not checked and is only
            // logged in debug builds.
            @Override
            public void onResponse(String response, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onResponse + " + response);
                }
                if (listener != null) {
                    listener.onUnlockReportSucceeded();
                }
            }
        });
    }

    /**
     * Only the first call per data set has an effect: pendingPkgs becomes the new savedPkgs and is
     * written to the cache, so rows bound afterwards compare against the committed tips. Later
     * calls return at once until setItems resets the flag.
     */
    public void commitNewTips() {
        if (reported) {
            return;
        }
        reported = true;
        savedPkgs.clear();
        savedPkgs.addAll(pendingPkgs);
        DressCache.writeShopPkgCacheList(savedPkgs);
    }

    /**
     * May be null, and is set through setOnItemActionListener.
     */
    ItemActionListener listener;

    public void setOnItemActionListener(ItemActionListener downloadOverClick) {
        this.listener = downloadOverClick;
    }

}
