/*
 * Binds room furniture packages into recycler rows, each showing an unlock or price label, a "new"
 * badge and a cover image. The badge compares each locked item with cachedPackages, the saved
 * snapshot, and gathers packageId/newtip pairs in pendingPackages. saveCache turns pending into
 * the new snapshot once per setItems. Clicks either report an unlocked item or log analytics and
 * ask the listener to buy. reportUnlock posts a signed request and passes the result to the
 * listener.
 */
package com.brirono.app;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.app.room.ShopRoomActivity;
import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomPackageAdapter extends BaseRecyclerAdapter<RoomPkgInfo> {
    private Context context;
    private OnItemClickListener listener;

    /**
     * Filled by two separate DressCache reads. cached is the snapshot that badges compare against,
     * and pending collects the entries that saveCache will write.
     */
    private List<ShopPkgCacheData> cachedPackages;
    private List<ShopPkgCacheData> pendingPackages;

    /**
     * saveCache sets this and setItems clears it, so the cache is written at most once per item
     * set.
     */
    private boolean reported;

    public RoomPackageAdapter(Context context){
        super(context);
        this.context = context;
        cachedPackages = DressCache.readRoomPkgCacheList();
        pendingPackages = DressCache.readRoomPkgCacheList();
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.item_matter_sku),
        };
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onViewCreated(View convertView, int viewType) {
    }

    @Override
    public void setItems(List<RoomPkgInfo> items, boolean requestLayout) {
        super.setItems(items, requestLayout);
        // Reloading both lists makes the new items' badges compare against the stored cache again.
        reported = false;
        cachedPackages = DressCache.readRoomPkgCacheList();
        pendingPackages = DressCache.readRoomPkgCacheList();
    }

    @Override
    public void bindItem(int position, View convertView, int viewType, final RoomPkgInfo item) {
        ImageView iv = ViewHolder.get(convertView, R.id.img);
        ImageView ivNew = ViewHolder.get(convertView, R.id.img_new);
        final TextView txtUnlock = ViewHolder.get(convertView, R.id.txt_unlock);
        DrawableUtils.GradientBuilder builder1 = DrawableUtils.newGradientBuilder();
        // Both label backgrounds are rebuilt on every bind with corner radius 15. The unlock label
        // gets its own fill and stroke; the price label gets a fill equal to its stroke colour.
        builder1.setSolidColor("#ffffff");
        builder1.setStroke(context, 2f, "#FFFAABCA");
        builder1.setCornerRadius(context, 15);
        builder1.applyTo(txtUnlock);

        final TextView txtPrice = ViewHolder.get(convertView, R.id.txt_price);
        DrawableUtils.GradientBuilder builder2 = DrawableUtils.newGradientBuilder();
        builder2.setSolidColor("#FFFFA4C8");
        builder2.setStroke(context, 2f, "#FFFFA4C8");
        builder2.setCornerRadius(context, 15);
        builder2.applyTo(txtPrice);

        // isUnlock "1" shows only the unlock label. Otherwise the price label shows 立即解锁 for
        // unlockType "1" or "2", and "¥ " plus the price for "3".
        if (item.getIsUnlock().equals("1")) {
            txtUnlock.setVisibility(View.VISIBLE);
            txtPrice.setVisibility(View.GONE);
        } else {
            txtUnlock.setVisibility(View.GONE);
            txtPrice.setVisibility(View.VISIBLE);

            if (item.getUnlockType().equals("1")) {
                txtPrice.setText("立即解锁");
            } else if (item.getUnlockType().equals("2")) {
                txtPrice.setText("立即解锁");
            } else if (item.getUnlockType().equals("3")) {
                txtPrice.setText("¥ " + item.getPrice());
            }
        }

        if ("1".equals(item.getIsUnlock())) {
            ivNew.setVisibility(View.GONE);
        } else {
            // Here isNew means "found in the cache". Example with cache (A,2): item A with newtip
            // 3 shows the badge and pending's A entries become (A,3). Item A with newtip 2 hides
            // the badge. Item B with newtip 1 shows the badge and is queued if not already
            // pending.
            if (cachedPackages.size() > 0) {
                boolean isNew = false;
                for (int i = 0; i < cachedPackages.size(); i++) {
                    if (item.getPackageId().equals(cachedPackages.get(i).getPackageId())) {
                        isNew = true;
                    }
                    // The badge shows when the package is cached and its newtip is not "0" and
                    // differs from the cached newtip. The pending entries for this package are then
                    // replaced with one holding the current newtip.
                    if (item.getPackageId().equals(cachedPackages.get(i).getPackageId()) && !"0".equals(item.getNewtip()) && !item.getNewtip().equals(cachedPackages.get(i).getNewtip())) {
                        ivNew.setVisibility(View.VISIBLE);
                        // Walking backwards lets remove(j) drop every match without skipping the
                        // element that shifts into slot j.
                        for (int j = pendingPackages.size() - 1; j >= 0; j--) {
                            if (item.getPackageId().equals(pendingPackages.get(j).getPackageId())) {
                                pendingPackages.remove(j);
                            }
                        }
                        pendingPackages.add(new ShopPkgCacheData(item.getPackageId(), item.getNewtip()));
                        // Stops at the first matching cache entry so no later entry can hide the
                        // badge again.
                        break;
                    } else {
                        ivNew.setVisibility(View.GONE);
                        if (!isNew && !"0".equals(item.getNewtip())) {
                            ivNew.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Packages not in the cache are queued once with their current newtip, including
                // "0", so they are in the next snapshot.
                if (!isNew && !isPending(item.getPackageId())) {
                    pendingPackages.add(new ShopPkgCacheData(item.getPackageId(), item.getNewtip()));
                }
            } else {
                // With an empty cache, each locked item whose newtip is not "0" shows the badge
                // and is queued once. Items with "0" are neither shown nor queued.
                if (!"0".equals(item.getNewtip())) {
                    ivNew.setVisibility(View.VISIBLE);
                    if (!isPending(item.getPackageId())) {
                        pendingPackages.add(new ShopPkgCacheData(item.getPackageId(), item.getNewtip()));
                    }
                } else {
                    ivNew.setVisibility(View.GONE);
                }
            }
        }

        // The placeholder is set on the request before into(), so it applies to this load.
        ImageRequest request = ImageLoader.with(context).load(item.getCover()).build();
        request.placeholder(R.drawable.material_award_none);
        request.into(iv);

        // The branch taken follows the label visibility set above, so it matches the item's state
        // when it was bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtUnlock.getVisibility() == View.VISIBLE) {
                    if(listener != null) {
                        listener.onItemClick(item);
                    }
                } else if (txtPrice.getVisibility() == View.VISIBLE) {
                    if ("1".equals(item.getUnlockType())) { // 1:免费、2:分享、3:付费
                        Analytics.trackEvent(context, "furniture_store_click", "免费商品");
                    } else if ("2".equals(item.getUnlockType())) {
                        Analytics.trackEvent(context, "furniture_store_click", "分享商品");
                    } else if ("3".equals(item.getUnlockType())) {
                        Analytics.trackEvent(context, "furniture_store_click", "付费商品");
                    }
                    // Both purchase events fire for every locked item click, whatever the unlock
                    // type, before onBuyClick.
                    Analytics.trackEvent(context, "pro_info_buy", "从家具商店");
                    EventStatHelper.reportWithProduct(context, "pro_info_buy", "从家具商店", item.getProductId());

                    if(listener != null) {
                        listener.onBuyClick(item);
                    }
                }
            }
        });
    }

    /**
     * Needs context to be a ShopRoomActivity, because it calls showDialog there first; any other
     * context throws ClassCastException.
     */
    public void reportUnlock(String packageId) {
        ((ShopRoomActivity) context).showDialog();
        String timestamp = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", timestamp);
        params.put("appId", ApiClient.appId);
        // sign is computed over appId, timestamp and appSecret joined in that order. packageId is
        // added only after this, so it is not part of this sign value.
        String append = ApiClient.appId + timestamp + ApiClient.appSecret;
        params.put("sign", SignUtil2.sign(append));

        Map<String, String> headers = new HashMap<String, String>();
        // The Bearer header is added only when the stored token is not empty.
        if (!("").equals(BindingPrefs.getToken2(context))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }
        params.put("packageId", packageId);
        ApiClient.addSignature(params, timestamp);
        ApiClient.addCommonParams(params);

        ApiClient.request(ApiClient.baseUrl + "dressupgirl/room/reportUnlock.php", headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Logging happens only when BindingPrefs.enabled. A transport error reports
                // failure, and any response reports success, whatever its body.
                if (BindingPrefs.enabled) {
                    Log.e("log", "onError + " + e);
                }
                if (listener != null) {
                    listener.onUnlockFailed();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (BindingPrefs.enabled) {
                    Log.e("log", "onResponse + " + response);
                }
                if (listener != null) {
                    listener.onUnlockSuccess();
                }
            }
        });
    }

    /**
     * Linear scan of pending by packageId, used so a package is not queued twice.
     */
    private boolean isPending(String packageId) {
        for (ShopPkgCacheData data : pendingPackages) {
            if (packageId.equals(data.getPackageId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the cached snapshot with pending and writes it. Because reported stays true until
     * the next setItems, later calls return at once, and later binds in the same item set compare
     * against this new snapshot.
     */
    public void saveCache() {
        if(reported) return ;
        reported = true;
        cachedPackages.clear();
        cachedPackages.addAll(pendingPackages);
        DressCache.writeRoomPkgCacheList(cachedPackages);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RoomPkgInfo info);
        void onBuyClick(RoomPkgInfo info);
        void onUnlockSuccess();
        void onUnlockFailed();
    }
}
