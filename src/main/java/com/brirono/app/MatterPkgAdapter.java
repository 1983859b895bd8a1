/*
 * Recycler adapter for room shop packages: position 0 uses the head layout and the rest the item
 * layout. bindItem styles each row, loads its cover, picks which action button shows from
 * unlockType and isUnlock, and decides the new badge by comparing each package's newtip with a
 * cached list. Bound rows collect the entries to persist in pendingPkgs, which saveNewTips writes
 * back once per setItems. Clicks go to helper listener classes that check the token through
 * BindingPrefs and then call the PkgActionListener or reportUnlock.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.app.room.ShopRoomActivity;
import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatterPkgAdapter extends BaseRecyclerAdapter<RoomPkgInfo> {


    /**
     * Package ids with the newtip value last saved to the cache; bindItem compares against it to
     * decide the badge.
     */
    private List<ShopPkgCacheData> shownPkgs;
    /**
     * Entries to save next; it starts from its own cache read, gains packages whose badge shows
     * for the first time and loses ones whose tip changed.
     */
    private List<ShopPkgCacheData> pendingPkgs;

    /**
     * Package-private so the click and token callback classes can reach it; it may be null, and
     * every call site checks first.
     */
    PkgActionListener listener;

    /**
     * Also read by the click helpers; reportUnlock casts it to ShopRoomActivity, so the adapter
     * must be created with that activity.
     */
    Context context;

    /**
     * Cover size in pixels, converted from dp integer resources and passed to the image request's
     * resize.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Set by saveNewTips so the cache is written at most once until setItems clears it.
     */
    private boolean loaded;

    public MatterPkgAdapter(Context con) {
        super(con);
        this.context = con;
        shownPkgs = DressCache.readRoomPkgCacheList();
        pendingPkgs = DressCache.readRoomPkgCacheList();
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int w = mWindowManager.getDefaultDisplay().getWidth();

        int padding = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.matter_shop_item_padding));
        itemHeight = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.matter_shop_item_view_height));
        itemWidth = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.matter_shop_item_view_width));

    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.item_matter_pkg),
                new ItemViewType(1, R.layout.item_matter_pkg_head)
        };
    }

    /**
     * Example: position 0 returns 1 (item_matter_pkg_head); positions 1 and up return 0
     * (item_matter_pkg).
     */
    @Override
    public int getItemType(int position) {
        int itemType = 0;
        if (position == 0) {
            itemType = 1;
        }
        return itemType;
    }

    @Override
    public void onViewCreated(View view, int position) {
    }

    /**
     * New data restarts badge tracking: both lists are reread from the cache and the next
     * saveNewTips may write again.
     */
    @Override
    public void setItems(List<RoomPkgInfo> locs, boolean needCopy) {
        super.setItems(locs, needCopy);
        loaded = false;
        shownPkgs = DressCache.readRoomPkgCacheList();
        pendingPkgs = DressCache.readRoomPkgCacheList();
    }

    @Override
    public void bindItem(final int position, View convertView, int itemType, final RoomPkgInfo item) {
        ImageView imgView = (ImageView) convertView.findViewById(R.id.img);
        ImageView newImgImageView = (ImageView) convertView.findViewById(R.id.img_new);

        final FrameLayout fl_down = (FrameLayout) convertView.findViewById(R.id.fl_btn_down);
        final FrameLayout fl_go_to_edit = (FrameLayout) convertView.findViewById(R.id.fl_btn_go_to_edit);
        final FrameLayout fl_go_to_pay = (FrameLayout) convertView.findViewById(R.id.fl_btn_go_to_pay);

        TextView txtDown = (TextView) convertView.findViewById(R.id.img_down);
        TextView txtEdit = (TextView) convertView.findViewById(R.id.go_to_edit);
        TextView txtPay = (TextView) convertView.findViewById(R.id.go_to_pay);
        TextView txtOriginPrice = (TextView) convertView.findViewById(R.id.txt_originPrice);
        // Rows are recycled, so the original price is hidden and the name width limit lifted on
        // every bind; only the locked paid case below narrows them again.
        txtOriginPrice.setVisibility(View.GONE);
        TextView txtPkgName = (TextView) convertView.findViewById(R.id.pkg_name);
        txtPkgName.setMaxWidth(Integer.MAX_VALUE);
        // 设置字体颜色
        txtDown.setTextColor(context.getResources().getColor(R.color.matter_shop_txt_down));
        txtEdit.setTextColor(context.getResources().getColor(R.color.matter_shop_txt_go_to_edit));
        // 设置fl_go_to_edit背景色与边框
        DrawableUtils.GradientBuilder pEdit = DrawableUtils.newGradientBuilder();
        pEdit.setSolidColor("#ffffff");
        pEdit.setCornerRadiusPx(DensityUtil.dpToPx(context, 16.0F));
        pEdit.setStroke(DensityUtil.dpToPx(context, 2.0F), "#FFC4DB");
        pEdit.applyTo(fl_go_to_edit);
        // 设置fl_down圆角与背景色
        DrawableUtils.GradientBuilder pDown = DrawableUtils.newGradientBuilder();
        pDown.setSolidColor("#FFABCC");
        pDown.setCornerRadiusPx(DensityUtil.dpToPx(context, 16.0F));
        pDown.applyTo(fl_down);
        // 设置fl_go_to_pay圆角与背景色
        DrawableUtils.GradientBuilder pPay = DrawableUtils.newGradientBuilder();
        pPay.setSolidColor("#FFABCC");
        pPay.setCornerRadiusPx(DensityUtil.dpToPx(context, 16.0F));
        pPay.applyTo(fl_go_to_pay);

        String coverPath = item.getCover();
        ImageRequest ir = ImageLoader.with(context)
                .load(coverPath)
                .build();
        ir.setFormat(BitmapFormat.PREFER_ARGB_8888);
        ir.resize(itemWidth, itemHeight);
        ir.into(imgView);
        txtPkgName.setText(item.getName());
        // The edit button goes straight to onDownloadClick without a token check.
        fl_go_to_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick(position, item);
                }
            }
        });
        // The download and image helpers keep the button views so their token callbacks can switch
        // a free row to the edit button without a rebind.
        PkgDownloadClickListener downClick = new PkgDownloadClickListener(this, item, position, fl_down, fl_go_to_edit);
        fl_down.setOnClickListener(downClick);
        PkgBuyClickListener buyClick = new PkgBuyClickListener(this, item, position);
        fl_go_to_pay.setOnClickListener(buyClick);


        PkgImageClickListener imgClick = new PkgImageClickListener(this, fl_go_to_pay, item, position, fl_down, fl_go_to_edit);
        imgView.setOnClickListener(imgClick);


        // Unlocked packages never show the badge; for the rest, a newtip of "0" never turns the
        // badge on.
        if("1".equals(item.getIsUnlock())){
            newImgImageView.setVisibility(View.GONE);
        }else{
            if(shownPkgs.size()>0){
                boolean flag = false;
                // The loop stops at the first matching id whose newtip differs from the cached
                // one; otherwise each pass hides the badge, so it stays hidden unless a later
                // branch shows it.
                for(int i=0;i<shownPkgs.size();i++){
                    if(item.getPackageId().equals(shownPkgs.get(i).getPackageId())){
                        flag = true;
                    }

                    // Example: the cache holds id A with tip "2" and the item is A with tip "3":
                    // the badge shows and A leaves pendingPkgs, so the next save drops A from the
                    // cache and a later bind sees A as unseen.
                    if(item.getPackageId().equals(shownPkgs.get(i).getPackageId())&&!"0".equals(item.getNewtip())&&!item.getNewtip().equals(shownPkgs.get(i).getNewtip())){
                        newImgImageView.setVisibility(View.VISIBLE);
                        // Drops every pending entry with this package id.
                        for(int j=pendingPkgs.size()-1;j>=0;j--){
                            if(item.getPackageId().equals(pendingPkgs.get(j).getPackageId())){
                                pendingPkgs.remove(j);
                            }
                        }
                        break;
                    }else{
                        newImgImageView.setVisibility(View.GONE);
                    }
                }

                // Not in the cache and with a tip: show the badge and queue it once, since
                // isPending blocks a second entry when the row binds again.
                if(!flag && !"0".equals(item.getNewtip())){
                    newImgImageView.setVisibility(View.VISIBLE);
                    if(!isPending(item.getPackageId())){
                        pendingPkgs.add(new ShopPkgCacheData(item.getPackageId(),item.getNewtip()));
                    }
                }else if(flag && "0".equals(item.getNewtip())){
                    // Cached id whose tip is now "0": hide the badge and take the id out of
                    // shownPkgs for later binds, while pendingPkgs still holds it. A cached id
                    // with an unchanged tip takes neither branch, so the loop's hidden badge
                    // stands.
                    newImgImageView.setVisibility(View.GONE);
                    for(int i=0;i<shownPkgs.size();i++){
                        if(item.getPackageId().equals(shownPkgs.get(i).getPackageId())){
                            shownPkgs.remove(i);
                        }
                    }
                }
            }else{
                // Empty cache: the badge follows newtip alone.
                if(!"0".equals(item.getNewtip())){
                    newImgImageView.setVisibility(View.VISIBLE);
                    if(!isPending(item.getPackageId())){
                        pendingPkgs.add(new ShopPkgCacheData(item.getPackageId(),item.getNewtip()));
                    }
                }else{
                    newImgImageView.setVisibility(View.GONE);
                }
            }
        }

        // Button table: unlockType "1" and "2" show the download button while isUnlock is "0" and
        // the edit button once it is "1"; "3" shows the pay button in place of download. Any other
        // value leaves the recycled row's buttons as they were.
        if("1".equals(item.getUnlockType())){//免费商品
            if("0".equals(item.getIsUnlock())){
                fl_down.setVisibility(View.VISIBLE);
                fl_go_to_edit.setVisibility(View.GONE);
                fl_go_to_pay.setVisibility(View.GONE);
            }else if("1".equals(item.getIsUnlock())){
                fl_down.setVisibility(View.GONE);
                fl_go_to_edit.setVisibility(View.VISIBLE);
                fl_go_to_pay.setVisibility(View.GONE);
            }
            txtDown.setText("立即下载");
        }else if("2".equals(item.getUnlockType())){//分享解锁
            if("0".equals(item.getIsUnlock())){
                fl_down.setVisibility(View.VISIBLE);
                fl_go_to_edit.setVisibility(View.GONE);
                fl_go_to_pay.setVisibility(View.GONE);
            }else if("1".equals(item.getIsUnlock())){
                fl_down.setVisibility(View.GONE);
                fl_go_to_edit.setVisibility(View.VISIBLE);
                fl_go_to_pay.setVisibility(View.GONE);
            }
            txtDown.setText("立即下载");
        }else if("3".equals(item.getUnlockType())){//付费商品
            if("0".equals(item.getIsUnlock())){
                fl_go_to_pay.setVisibility(View.VISIBLE);
                fl_go_to_edit.setVisibility(View.GONE);
                fl_down.setVisibility(View.GONE);
                txtPay.setText("¥ " + item.getPrice());
                // Example: price "6" and originPrice "12" show a struck-through "¥ 12" and cap the
                // name at 150dp; equal prices hide it and let the name wrap its content. getPrice
                // must not be null.
                if(!item.getPrice().equals(item.getOriginPrice())){
                    //原价可见
                    txtPkgName.setMaxWidth(DensityUtil.dpToPx(context, 150.0F));
                    txtOriginPrice.setText("¥ " + item.getOriginPrice());
                    txtOriginPrice.getPaint().setFlags(txtOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtOriginPrice.setVisibility(View.VISIBLE);
                }else{
                    txtOriginPrice.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)txtPkgName.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txtPkgName.setLayoutParams(params);
                }
            }else if("1".equals(item.getIsUnlock())){
                txtOriginPrice.setVisibility(View.GONE);
                FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)txtPkgName.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                txtPkgName.setLayoutParams(params);
                fl_go_to_pay.setVisibility(View.GONE);
                fl_go_to_edit.setVisibility(View.VISIBLE);
                fl_down.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置解锁标记，分享解锁时上报解锁
     *
     * @param position
     * @param isShare
     */
    public void unlockPackage(int position, boolean isShare) {
        // Returns for an empty list or a position past the end; with 3 items, position 3 stops
        // here.
        if (position > getItems().size() - 1 || getItems().size() == 0) {
            return;
        }

        AccountManager.getInstance(context).setNeedRefreshDress(true);
        // Only the share path reports here; the free path reports from the token callbacks.
        if(isShare){
            reportUnlock(getItem(position).getPackageId());
        }
    }

    /**
     * 上报礼包解锁
     *
     * @param packageId
     */
    void reportUnlock(String packageId) {
        // Without network only a toast is shown, before any dialog or request.
        if (!JxlyApplication.instance.isNetworkAvailable()) {
            Toast.makeText(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        ((ShopRoomActivity)context).showDialog();
        String timestamp = TimeUtil.currentTimestamp();
        Map<String, String> map = new HashMap<>();
        map.put("ts", timestamp);
        map.put("appId", ApiClient.appId);
        // The sign is SignUtil2.sign over appId, timestamp and secret joined in that order;
        // addSignature runs after packageId is put, so the map it receives already holds the
        // package id.
        map.put("sign", SignUtil2.sign(ApiClient.appId + timestamp + ApiClient.appSecret));
        Map<String, String> head = new HashMap<>();
        // The bearer header is sent only when the stored token is not empty.
        if (!"".equals(BindingPrefs.getToken2(context))) {
            head.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }
        map.put("packageId", packageId);
        ApiClient.addSignature(map, timestamp);
        ApiClient.addCommonParams(map);
        // The response body is not checked: any onResponse counts as success, and only onError
        // reaches onUnlockFailed.
        ApiClient.request(ApiClient.baseUrl + "dressupgirl/room/reportUnlock.php", head, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onError + " + e);
                }
                if(listener != null){
                    listener.onUnlockFailed();
                }
            }
            @Override
            public void onResponse(String response, int id) {
                if (CommConfig.DEBUG) {
                    Log.e("log", "onResponse + " + response);
                }
                if(listener != null){
                    listener.onUnlockSucceeded();
                }
            }
        });
    }

    /**
     * Replaces shownPkgs with pendingPkgs and writes it to the cache; the loaded flag makes repeat
     * calls do nothing until setItems.
     */
    public void saveNewTips(){
        if(loaded){
            return;
        }
        loaded = true;
        shownPkgs.clear();
        shownPkgs.addAll(pendingPkgs);
        DressCache.writeRoomPkgCacheList(shownPkgs);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches a null entry.
     */
    private boolean isPending(String packageId){
        for(ShopPkgCacheData data : pendingPkgs){
            if(TextUtils.equals(packageId, data.getPackageId())){
                return true;
            }
        }
        return false;
    }

    public void setPkgActionListener(PkgActionListener downloadOverClick) {
        this.listener = downloadOverClick;
    }

    /**
     * Row callbacks: onDownloadClick comes from the edit button or an unlocked row's image,
     * onPurchase after a paid click passes the token check, onFreeUnlock and onShare from the
     * download path, and the unlock pair from reportUnlock's reply.
     */
    public interface PkgActionListener {
        void onDownloadClick(int position, RoomPkgInfo pkgInfo);
        void onPurchase(int position, RoomPkgInfo pkgInfo);
        void onUnlockSucceeded();
        void onUnlockFailed();
        void onFreeUnlock(int position, RoomPkgInfo pkgInfo);
        void onShare(int position, RoomPkgInfo pkgInfo);
    }

}
