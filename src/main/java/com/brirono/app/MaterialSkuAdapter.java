/*
 * Binds material-store package cells in a single layout, showing either an unlocked label or an
 * unlock action (immediate, share or a jade coin price), plus a red new-tip dot. The dot comes
 * from comparing each cell's newtip with the list DressCache last stored. Binds queue the newtips
 * they see into pendingPackages, and commitPending writes that queue back once per setItems so
 * seen tips stop lighting up. Taps reach the OnSkuActionListener as unlock or buy depending on
 * which label bind made visible, and reportUnlock posts an unlock and reports the result through
 * the same listener.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.MatterPackageInfo;
import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.app.ui2.StoreActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialSkuAdapter extends BaseRecyclerAdapter<MatterPackageInfo.MatterPkgDataInfo> {
    private Context context;
    private List<ShopPkgCacheData> cachedPackages;
    /**
     * Starts from the stored list plus the newtips queued during this load; it becomes the new
     * cache on commitPending.
     */
    private List<ShopPkgCacheData> pendingPackages;
    /**
     * Guards commitPending so it writes at most once per setItems; setItems clears it.
     */
    private boolean submitted;

    private OnSkuActionListener clickListener;

    public MaterialSkuAdapter(Context context) {
        super(context);
        this.context = context;
        cachedPackages = DressCache.readShopPkgCacheList();
        pendingPackages = DressCache.readShopPkgCacheList();
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gf_store_item_sku)
        };
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void setItems(List<MatterPackageInfo.MatterPkgDataInfo> cells, boolean showLoading) {
        super.setItems(cells, showLoading);
        // Reloading both lists and clearing submitted starts a fresh dot pass against what the
        // previous commit saved.
        submitted = false;
        cachedPackages = DressCache.readShopPkgCacheList();
        pendingPackages = DressCache.readShopPkgCacheList();
    }

    @Override
    public void bindItem(int position, View convertView, int itemType, final MatterPackageInfo.MatterPkgDataInfo matterSKUInfo) {
        final ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.img);
        ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.img_new);
        final TextView txtPrice = (TextView) ViewHolder.get(convertView, R.id.txt_price);
        final TextView txtUnlock = (TextView) ViewHolder.get(convertView, R.id.txt_unlock);

        //是否已经解锁
        if (matterSKUInfo.getIsUnlock().equals("1")) {
            txtUnlock.setVisibility(View.VISIBLE);
            txtPrice.setVisibility(View.GONE);
        } else {
            txtUnlock.setVisibility(View.GONE);
            txtPrice.setVisibility(View.VISIBLE);
            // Cells are recycled, so a jade icon left by an earlier type-3 item is removed before
            // the label is set.
            txtPrice.setCompoundDrawables(null, null, null, null);
            if (matterSKUInfo.getUnlockType().equals("1")) {
                txtPrice.setText("立即解锁");
            } else if (matterSKUInfo.getUnlockType().equals("2")) {
                txtPrice.setText("分享解锁");
            } else if (matterSKUInfo.getUnlockType().equals("3")) {
                // Float.intValue truncates the coin value, so 12.9 shows as 12.
                txtPrice.setText(new Float(matterSKUInfo.getCoin()).intValue() + "");
                Drawable jade = ContextCompat.getDrawable(context, R.mipmap.ic_jade3);
                jade.setBounds(0, 0, jade.getMinimumWidth(), jade.getMinimumHeight());
                txtPrice.setCompoundDrawables(jade, null, null, null);
            }
        }
        //以下是加小红点逻辑
        if ("1".equals(matterSKUInfo.getIsUnlock())) {
            imageNew.setVisibility(View.GONE);
        } else {
            // For a locked item the dot shows when its newtip is not 0 and its package is either
            // absent from the cache or cached with another newtip. With the cache holding A:2, A
            // with 3 shows and queues A:3, A with 2 stays hidden, and B with 1 shows and queues
            // B:1 after the loop.
            if (cachedPackages.size() > 0) {
                boolean has = false;
                for (int i = 0; i < cachedPackages.size(); i++) {
                    if (matterSKUInfo.getPackageId().equals(cachedPackages.get(i).getPackageId())) {
                        has = true;
                    }
                    // Visibility is rewritten on every pass until a break, so without a break the
                    // last cache entry checked decides it.
                    if (matterSKUInfo.getPackageId().equals(cachedPackages.get(i).getPackageId())
                            && !"0".equals(matterSKUInfo.getNewtip()) && !matterSKUInfo.getNewtip().equals(cachedPackages.get(i).getNewtip())) {
                        imageNew.setVisibility(View.VISIBLE);
                        removePending(matterSKUInfo.getPackageId());
                        pendingPackages.add(new ShopPkgCacheData(matterSKUInfo.getPackageId(), matterSKUInfo.getNewtip()));
                        break;
                    } else {
                        imageNew.setVisibility(View.GONE);
                        if (!has) {
                            if (!"0".equals(matterSKUInfo.getNewtip())) {
                                imageNew.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // A package never cached is queued with its current newtip, so after commitPending
                // it counts as seen.
                if (!has) {
                    removePending(matterSKUInfo.getPackageId());
                    pendingPackages.add(new ShopPkgCacheData(matterSKUInfo.getPackageId(), matterSKUInfo.getNewtip()));
                }
            } else {
                // With an empty cache every non-zero newtip is new; zero-tip items are not queued.
                if (!"0".equals(matterSKUInfo.getNewtip())) {
                    imageNew.setVisibility(View.VISIBLE);
                    removePending(matterSKUInfo.getPackageId());
                    pendingPackages.add(new ShopPkgCacheData(matterSKUInfo.getPackageId(), matterSKUInfo.getNewtip()));
                } else {
                    imageNew.setVisibility(View.GONE);
                }
            }
        }
        //加载图片
        ImageRequest imageRequest = ImageLoader.with(context).load(matterSKUInfo.getCover()).build();
        imageRequest.placeholder(R.drawable.material_award_none);
        imageRequest.into(imageView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the visibility bind set: txtUnlock is shown for unlocked
                // items and txtPrice otherwise.
                if (txtUnlock.getVisibility() == View.VISIBLE) {
                    if (clickListener != null) {
                        clickListener.onUnlockClick(matterSKUInfo);
                    }
                } else if (txtPrice.getVisibility() == View.VISIBLE) { //没有解锁 判断文字购买
                    Analytics.trackEvent(context, "pro_info_buy", "素材商店");
                    EventStatHelper.reportWithProduct(context, "pro_info_buy", "素材商店", matterSKUInfo.getProductId()); //产品点击购买
                    if (clickListener != null) {
                        clickListener.onBuyClick(matterSKUInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View holder, int position) {

    }

    /**
     * The context must be a StoreActivity, since its dialogs are driven here. The signature covers
     * appId, timestamp and app secret, and the bearer header is added only when a token is stored.
     */
    public void reportUnlock(String packageId) {
        ((StoreActivity) context).dismissDialog();
        ((StoreActivity) context).showLoading();
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(context))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }
        params.put("packageId", packageId);
        ApiClient.addSignature(params, ts);
        ApiClient.addCommonParams(params);
        ApiClient.request(ApiClient.baseUrl + "dressupgirl/mp/reportUnlock.php", headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onError + " + e);
                }
                if (clickListener != null) {
                    clickListener.onUnlockFailure();
                }
            }

            // Any reply body counts as success; it is logged only in debug builds and not parsed.
            @Override
            public void onResponse(String response, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onResponse + " + response);
                }
                if (clickListener != null) {
                    clickListener.onUnlockSuccess();
                }
            }
        });
    }

    public void commitPending() {
        if (submitted) {
            return;
        }
        submitted = true;
        // Pending replaces the whole cache; since it began from the stored list, packages not
        // bound this pass keep their old entries.
        cachedPackages.clear();
        cachedPackages.addAll(pendingPackages);
        DressCache.writeShopPkgCacheList(cachedPackages);
    }

    public void setOnSkuActionListener(OnSkuActionListener listener) {
        this.clickListener = listener;
    }

    private void removePending(String packageId) {
        // Walks backwards so removing an index does not skip the next element; every entry with
        // the id goes, leaving at most one after the caller adds.
        for (int j = pendingPackages.size() - 1; j >= 0; j--) {
            if (packageId.equals(pendingPackages.get(j).getPackageId())) {
                pendingPackages.remove(j);
            }
        }
    }

    /**
     * onBuyClick and onUnlockClick come from taps in bindItem; onUnlockSuccess and onUnlockFailure
     * come from reportUnlock.
     */
    public interface OnSkuActionListener {
        void onUnlockSuccess();

        void onBuyClick(MatterPackageInfo.MatterPkgDataInfo matterSKUInfo);

        void onUnlockFailure();

        void onUnlockClick(MatterPackageInfo.MatterPkgDataInfo matterSKUInfo);
    }
}
