/*
 * Runs a shop of room decoration packages: a horizontal category row sits above either a vertical
 * package list or a three-column grid, and the grid is used for categories of type "2". Each
 * resume loads the categories from the server. Each category tap empties both adapters and calls
 * loadPackages, which parses the package list and hands it to the adapter for that category type.
 * A package is applied in one of two ways. In "edit" mode its dressup JSON is returned to the
 * caller with result code 145; otherwise EditRoomActivity is launched. Packages are unlocked by
 * adapter reports, by sharing through the share panel, or through PaymentDialog. The shared fields
 * catType, selectedCat, selectedPkg, skuSelectedPkg, selectedPos and pendingPkgId carry the user's
 * choice across these asynchronous callbacks, so that a reload can scroll back to the same
 * package.
 */
package com.brirono.app.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.ClearDialog;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.EventStatHelper;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.JsonParser;
import com.brirono.app.TypeToken;
import com.brirono.app.JxlyApplication;
import com.brirono.app.MatterPkgAdapter;
import com.brirono.app.NavBarStyler;
import com.brirono.app.Call;
import com.brirono.app.RecyclerViewUtils;
import com.brirono.app.StringCallback;
import com.brirono.app.RoomCategoryAdapter;
import com.brirono.app.RoomPackageAdapter;
import com.brirono.app.RoomShopHelper;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.room.entity.RoomCatInfo;
import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.PaymentDialog;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the share panel's platform buttons and its close button;
 * see onClick.
 */
public class ShopRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys that initDialog reads back. The category and package ids each steer one load:
     * once matched, loadCategories and loadPackages reset them to empty strings.
     */
    public static String INTENT_ROOM_FROM = "intentRoomFrom";
    public static String INTENT_ROOM_CAT_ID = "intentRoomCatId";
    public static String INTENT_ROOM_PKG_ID = "intentRoomPkgId";
    private ImageView backButton;
    private List<RoomCatInfo> catList;
    private List<RoomPkgInfo> pkgList;
    private RecyclerView pkgRecycler;
    private PaymentDialog paymentFragment;
    private MatterPkgAdapter pkgAdapter;
    private RecyclerView catRecycler;
    private RoomPackageAdapter skuAdapter;
    private RoomCategoryAdapter catAdapter;
    /**
     * Ids passed in by start(). Each is set to "" after its first match, so later reloads do not
     * jump back to the launch selection.
     */
    private String intentPkgId, intentCatId;
    /**
     * selectedPos stays -1 until a list package is shared or unlocked for free. catPos is the
     * category index that loadCategories reselects; it starts at 0, which means the first
     * category.
     */
    private int selectedPos = -1, catPos = 0;
    private Handler handler;
    /**
     * When this is "edit", applying a package returns a result instead of launching
     * EditRoomActivity, and plain back navigation sets an empty 145 result.
     */
    private String fromType;
    /**
     * Type of the selected category. "2" selects the grid and the sku unlock paths; the payment
     * callback handles "1" and "2" differently.
     */
    private String catType;
    /**
     * The category whose packages should be shown. loadPackages compares responses against it by
     * reference to drop answers for categories the user has already left.
     */
    private RoomCatInfo selectedCat;
    private ClearDialog clearConfirmDialog;
    private ConstraintLayout shareLayout, shareDialogLayout;
    private ImageView shareQqButton, shareZoneButton, shareWechatButton, sharePyqButton, shareWeiboButton, closeShareButton;
    private Animation pushInAnim, pushOutAnim;
    /**
     * Passes the origin plus an optional category id and package id. loadCategories preselects the
     * category, and loadPackages scrolls to the package.
     */
    public static void start(Activity a, String argFrom, String argCatId, String argPkgId) {
        Intent intent = new Intent(a, ShopRoomActivity.class);
        intent.putExtra(INTENT_ROOM_FROM, argFrom);
        intent.putExtra(INTENT_ROOM_CAT_ID, argCatId);
        intent.putExtra(INTENT_ROOM_PKG_ID, argPkgId);
        a.startActivity(intent);
        a.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }
    /**
     * Starts with request code 25 and only the origin, so no category id matches and catPos stays
     * 0, selecting the first category.
     */
    public static void startForResult(Activity a, String argFrom) {
        Intent intent = new Intent(a, ShopRoomActivity.class);
        intent.putExtra(INTENT_ROOM_FROM, argFrom);
        a.startActivityForResult(intent, 25);
        a.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.status_bar_room_shop), 0);
        NavBarStyler.applyNavigationBarColor(this, 5);
        setContentView(R.layout.activity_room_shop);
        // Clears the feature flag "roomPackageNewSwitch" once the shop has been opened.
        if (FeatureSwitch.getBoolean(this, "roomPackageNewSwitch")) {
            FeatureSwitch.putBoolean(this, "roomPackageNewSwitch", false);
        }
        initScreenSize();
        initDialog();
    }
    /**
     * Binds every view and builds both package adapters and the category adapter with their
     * listeners. Nothing is loaded here; data arrives later through onResume and loadCategories.
     */
    protected void initScreenSize() {
        backButton = findViewById(R.id.back);
        shareQqButton = findViewById(R.id.matter_share_qq);
        shareZoneButton = findViewById(R.id.matter_share_zone);
        shareWechatButton = findViewById(R.id.matter_share_wechat);
        sharePyqButton = findViewById(R.id.matter_share_pyq);
        shareWeiboButton = findViewById(R.id.matter_share_weibo);
        shareLayout = findViewById(R.id.cl_share);
        shareDialogLayout = findViewById(R.id.cl_share_dialog);
        closeShareButton = findViewById(R.id.close_cl_share);
        // The grid header starts hidden and is shown only while a type "2" category is selected.
        skuHeadView = findViewById(R.id.head_view_sku);
        skuHeadView.setVisibility(View.GONE);
        {
            // Builds the share dialog's background: a white fill, a 20 px corner radius and an 8
            // dp stroke.
            DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
            gradientBuilder.setSolidColor("#ffffff");
            gradientBuilder.setCornerRadiusPx(20);
            gradientBuilder.setStroke(DensityUtil.dpToPx(this, 8.0F), "#ffb0cf");
            gradientBuilder.applyTo(shareDialogLayout);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        // Creates or reuses the payment dialog before any adapter listener can call
        // paymentFragment.show.
        initPaymentFragment();
        pkgRecycler = (RecyclerView) findViewById(R.id.rl_matter_shop);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        pkgRecycler.setLayoutManager(layoutManager);
        pkgRecycler.setHasFixedSize(true);
        // No item animator, so replacing the whole list through setItems does not animate each
        // row.
        pkgRecycler.setItemAnimator(null);
        int padding = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.matter_shop_item_padding));
        pkgRecycler.addItemDecoration(new ItemOffsetDecoration(padding, padding, padding, padding, 0, 0, 0, 0));
        pkgAdapter = new MatterPkgAdapter(this);
        pkgRecycler.setAdapter(pkgAdapter);
        pkgAdapter.setPkgActionListener(new MatterPkgAdapter.PkgActionListener() {
            @Override
            public void onDownloadClick(int pos, final RoomPkgInfo data) {
                if (data.getDressupJson() == null || data.getDressupJson().size() == 0 || data.getDressupJson().get(0) == null || data.getDressupJson().get(0).getDressupId() == null) {
                    return;
                }
                if (((AppPrefs.hasSaved(ShopRoomActivity.this))
                        || (EditRoomActivity.instance != null && EditRoomActivity.instance.hasUnsavedChanges()))){
                    // The confirm dialog is built once and then reused. Its listener is set again
                    // on every tap so that onConfirm applies the package that was just tapped.
                    if (clearConfirmDialog == null) {
                        clearConfirmDialog = new ClearDialog(ShopRoomActivity.this, getResources().getString(R.string.clothes_to_room_txt_tit), getResources().getString(R.string.clear_confirm_tit), getResources().getString(R.string.clear_cancel_tit));
                    }
                    clearConfirmDialog.setListener(new ClearDialog.ClearDialogListener() {
                        @Override
                        public void onConfirm() {
                            Analytics.trackEvent(ShopRoomActivity.this, "room_from", "从家具商店");
                            // In edit mode the dressup list goes back to the caller as JSON under
                            // intentThemeRoomDress with result 145, and finishWithResult(true)
                            // leaves that result untouched. In any other mode the editor is opened
                            // with the same JSON.
                            if ("edit".equals(fromType)) {
                                Intent intent = new Intent();
                                intent.putExtra("intentThemeRoomDress", new JsonParser().toJson(data.getDressupJson()));
                                setResult(145, intent);
                                finishWithResult(true);
                            }else {
                                EditRoomActivity.launch(ShopRoomActivity.this, new JsonParser().toJson(data.getDressupJson()));
                            }
                            clearConfirmDialog.dismiss();
                        }
                        @Override
                        public void onCancel() {
                            clearConfirmDialog.dismiss();
                        }
                    });
                    clearConfirmDialog.show();
                    return;
                }
                // No saved or unsaved room needs protecting, so the package is applied without
                // asking, along the same two routes as onConfirm.
                if ("edit".equals(fromType)) {
                    Intent intent = new Intent();
                    intent.putExtra("intentThemeRoomDress", new JsonParser().toJson(data.getDressupJson()));
                    setResult(145, intent);
                    finishWithResult(true);
                }else {
                    EditRoomActivity.launch(ShopRoomActivity.this, new JsonParser().toJson(data.getDressupJson()));
                }
            }
            @Override
            public void onShare(int pos, final RoomPkgInfo data) {
                if (!JxlyApplication.networkState.isConnected()) {
                    Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                shareLayout.clearAnimation();
                pendingPkgId = data.getPackageId();
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout.startAnimation(pushInAnim);
                selectedPos = pos;
                selectedPkg = data;
            }
            @Override
            public void onPurchase(int pos, RoomPkgInfo data) {
                if (!JxlyApplication.networkState.isConnected()) {
                    Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedPkg = data;
                pendingPkgId = data.getPackageId();
                AppPrefs.paySource = 6;
                paymentFragment.show(data.getName(), data.getProductId(), data.getPrice(), "从家具商店");
            }
            @Override
            public void onFreeUnlock(int pos, RoomPkgInfo data) {
                selectedPos = pos;
                selectedPkg = data;
                pendingPkgId = data.getPackageId();
            }
            @Override
            public void onUnlockSucceeded() {
                loadPackages(catType, selectedCat);
                if (selectedPkg != null && selectedPkg.getDressupJson() != null && selectedPkg.getDressupJson().size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (RoomPkgInfo.RoomJsonInfo roomJsonInfo : selectedPkg.getDressupJson()) {
                        list.add(roomJsonInfo.getThumb());
                    }
                    preloadDressImages(list, selectedPkg.getPackageId());
                }
                refreshShop();
            }
            @Override
            public void onUnlockFailed() {
                Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
        catRecycler = (RecyclerView) findViewById(R.id.rl_classify);
        // Horizontal category strip. Change animations are turned off so that updating the
        // selected item does not cross-fade.
        RecyclerView.LayoutManager catLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        catRecycler.setLayoutManager(catLayoutManager);
        catRecycler.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = catRecycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        int padding_cat = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.matter_shop_item_padding_cat));
        catRecycler.addItemDecoration(new ItemOffsetDecoration(padding_cat, 0, padding_cat, 0));
        catAdapter = new RoomCategoryAdapter(this);
        catRecycler.setAdapter(catAdapter);
        catAdapter.setOnCategoryClickListener(new RoomCategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, RoomCatInfo roomCatInfo) {
                // Scrolls the tapped category toward the centre of the strip, using a 100 dp value
                // from DensityUtil.
                RecyclerViewUtils.scrollToCenter(catRecycler, position, DensityUtil.dpToPx(ShopRoomActivity.this, 100.0F));
                // Saves new-item tips or cache for whichever package view is visible now, before
                // its contents are replaced.
                if (pkgAdapter != null && pkgRecycler.getVisibility() == View.VISIBLE) {
                    pkgAdapter.saveNewTips();
                }
                if (skuAdapter != null && skuRecycler.getVisibility() == View.VISIBLE) {
                    skuAdapter.saveCache();
                }
                catPos = position;
                catType = roomCatInfo.getType();
                selectedCat = roomCatInfo;
                // Shows the loading dialog; the response callbacks in loadPackages dismiss it.
                showDialog();
                // Type "2" shows the grid with its header. Any other type shows the list and makes
                // the header INVISIBLE, which still reserves its layout space.
                if (roomCatInfo.getType().equals("2")) {
                    skuRecycler.setVisibility(View.VISIBLE);
                    skuHeadView.setVisibility(View.VISIBLE);
                    pkgRecycler.setVisibility(View.GONE);
                }else {
                    skuRecycler.setVisibility(View.GONE);
                    skuHeadView.setVisibility(View.INVISIBLE);
                    pkgRecycler.setVisibility(View.VISIBLE);
                }
                // Empties the shared pkgList and gives that empty list to both adapters, so
                // neither view shows the previous category while the new request runs.
                if (pkgList != null) {
                    pkgList.clear();
                    pkgAdapter.setItems(pkgList, true);
                    skuAdapter.setItems(pkgList, true);
                }
                loadPackages(catType, roomCatInfo);
            }
        });
        skuRecycler = (RecyclerView) findViewById(R.id.rl_sku);
        // Grid for type "2" categories, three columns wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        skuRecycler.setLayoutManager(gridLayoutManager);
        skuAdapter = new RoomPackageAdapter(this);
        skuRecycler.setAdapter(skuAdapter);
        // Starts the header's visibility in step with the grid's visibility from the layout.
        skuHeadView.setVisibility(skuRecycler.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        skuAdapter.setOnItemClickListener(new RoomPackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final RoomPkgInfo roomPkgInfo) {
                if (roomPkgInfo.getDressupJson() == null || roomPkgInfo.getDressupJson().size() == 0 || roomPkgInfo.getDressupJson().get(0) == null || roomPkgInfo.getDressupJson().get(0).getDressupId() == null) {
                    return;
                }
                Analytics.trackEvent(ShopRoomActivity.this, "room_from", "从家具商店");
                if ("edit".equals(fromType)) {
                    Intent intent = new Intent();
                    intent.putExtra("intentSkuRoomDress", new JsonParser().toJson(roomPkgInfo.getDressupJson()));
                    setResult(145, intent);
                    finishWithResult(true);
                }else {
                    EditRoomActivity.launch(ShopRoomActivity.this, new JsonParser().toJson(roomPkgInfo.getDressupJson()));
                }
            }
            @Override
            public void onBuyClick(final RoomPkgInfo roomPkgInfo) {
                if (!JxlyApplication.networkState.isConnected()) {
                    Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                skuSelectedPkg = roomPkgInfo;
                if ("1".equals(roomPkgInfo.getUnlockType())) {
                    skuAdapter.reportUnlock(roomPkgInfo.getPackageId());
                }else if ("2".equals(roomPkgInfo.getUnlockType())) {
                    shareLayout.clearAnimation();
                    shareLayout.setVisibility(View.VISIBLE);
                    shareLayout.startAnimation(pushInAnim);
                }else if ("3".equals(roomPkgInfo.getUnlockType())) {
                    pendingPkgId = roomPkgInfo.getPackageId();
                    AppPrefs.paySource = 6;
                    paymentFragment.show(roomPkgInfo.getName(), roomPkgInfo.getProductId(), roomPkgInfo.getPrice(), "从家具商店");
                }
            }
            @Override
            public void onUnlockSuccess() {
                loadPackages(catType, selectedCat);
                if (skuSelectedPkg != null) {
                    List<String> list = new ArrayList<>();
                    list.add(skuSelectedPkg.getCover());
                    preloadDressImages(list, skuSelectedPkg.getPackageId());
                }
                refreshShop();
            }
            @Override
            public void onUnlockFailed() {
                Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }
    /**
     * Reads the launch extras and wires the share panel buttons to onClick. The Handler is created
     * during onCreate on the main thread, so the runnables posted to it later update views on that
     * thread.
     */
    protected void initDialog() {
        AppPrefs.setRoomNewTip(this, false);
        initAnimations();
        handler = new Handler();
        fromType = getIntent().getStringExtra(INTENT_ROOM_FROM);
        intentCatId = getIntent().getStringExtra(INTENT_ROOM_CAT_ID);
        intentPkgId = getIntent().getStringExtra(INTENT_ROOM_PKG_ID);
        shareQqButton.setOnClickListener(this);
        shareZoneButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);
        sharePyqButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
        closeShareButton.setOnClickListener(this);
    }
    //初始化动画和监听
    private void initAnimations() {
        pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        pushInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                NavBarStyler.applyNavigationBarColor(ShopRoomActivity.this, 9);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                NavBarStyler.applyNavigationBarColor(ShopRoomActivity.this, 5);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }
    /**
     * The list package most recently shared, bought or unlocked for free; used to pass its
     * thumbnails to preloadDressImages after an unlock or payment.
     */
    private RoomPkgInfo selectedPkg;
    /**
     * Fetches the packages of roomCatInfo's category and shows them in the list or the grid,
     * depending on catType at the time the response arrives.
     */
    private void loadPackages(String type, final RoomCatInfo roomCatInfo) {
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String categoryId = roomCatInfo.getCategoryId();
        RoomShopHelper roomShopHelper = new RoomShopHelper(this);
        roomShopHelper.fetchPackageList(categoryId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
            }
            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                if (response == null) {
                    return;
                }
                //解析
                ApiResult<List<RoomPkgInfo>> data = null;
                try {
                    // The anonymous TypeToken subclass keeps the full generic type, so the JSON is
                    // parsed as a list of RoomPkgInfo inside ApiResult.
                    Type type = new TypeToken<ApiResult<List<RoomPkgInfo>>>(){}.getType();
                    data = new JsonParser().fromJson(response, type);
                } catch(Exception ex) {
                    // A body that fails to parse is dropped.
                    return;
                }
                if (data == null) {
                    return;
                }
                // Drops responses for a category that is no longer selected. Example: the user
                // taps A and then B; when A's response arrives, roomCatInfo is A while selectedCat
                // is B, so A's packages are never shown.
                if (roomCatInfo != selectedCat) {
                    return;
                }
                pkgList = data.getData();
                // Scans the whole list, and each match with intentPkgId or pendingPkgId overwrites
                // position. Example: intentPkgId matches index 2 and pendingPkgId matches index 5,
                // so the scroll goes to 5. With no match the scroll goes to 0. A matched id is set
                // to "" so it steers only this one load.
                int position = 0;
                for(int i = 0; i < pkgList.size(); i++) {
                    if (!TextUtils.isEmpty(intentPkgId) && intentPkgId.equals(pkgList.get(i).getPackageId())) {
                        position = i;
                        intentPkgId = "";
                    }
                    if (!TextUtils.isEmpty(pendingPkgId) && pendingPkgId.equals(pkgList.get(i).getPackageId())) {
                        position = i;
                        pendingPkgId = "";
                    }
                }
                // The field `catType` is read here; a response for a category that is no longer
                // selected was dropped above.
                if ("2".equals(catType)) {
                    final int finalPosition = position;
                    // Waits 200 ms before giving pkgList to the grid adapter and scrolling to
                    // finalPosition. The loading dialog is dismissed again inside the runnable.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            skuAdapter.setItems(pkgList, true);
                            skuRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);
                }else {
                    final int finalPosition = position;
                    // Same delayed hand-off for the vertical list adapter.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            pkgAdapter.setItems(pkgList, true);
                            pkgRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);
                }
                // Reports pro_info_show to both analytics helpers on the first successful package
                // load of this activity instance only.
                if (!hasShownProInfo) {
                    hasShownProInfo = true;
                    Analytics.trackEvent(ShopRoomActivity.this, "pro_info_show", "从家具商店");
                    EventStatHelper.report(ShopRoomActivity.this, "pro_info_show", "从家具商店");
                }
            }
        });
    }
    /**
     * Shows the loading dialog and fetches the category list. Without a network it shows a toast
     * and dismisses the dialog immediately.
     */
    private void loadCategories() {
        showDialog();
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        RoomShopHelper roomShopHelper = new RoomShopHelper(this);
        roomShopHelper.fetchPackageCategories(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
            }
            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                //解析
                ApiResult<List<RoomCatInfo>> data = null;
                try {
                    Type type = new TypeToken<ApiResult<List<RoomCatInfo>>>(){}.getType();
                    data = new JsonParser().fromJson(response, type);
                } catch(Exception ex) {
                    return;
                }
                if (data == null) {
                    return;
                }
                catList = data.getData();
                // Moves catPos to the launch category if intentCatId matches, then clears the id.
                // If nothing matches, catPos keeps its earlier value, so a later resume reselects
                // the category the user last tapped.
                for(int i = 0; i < catList.size(); i++) {
                    if (!TextUtils.isEmpty(intentCatId) && intentCatId.equals(catList.get(i).getCategoryId())) {
                        catPos = i;
                        intentCatId = "";
                    }
                }
                // After 200 ms the category adapter gets the list and selects catPos.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        catAdapter.setItems(catList, true);
                        catAdapter.selectCategory(catPos);
                    }
                }, 200);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.matter_share_qq://QQ
                isShareFlow = true;
                shareChannel = "QQ";
                Analytics.trackEvent(this, "furniture_store_share_select", "QQ");
                String tit_qq = getResources().getString(R.string.setting_share_tit_qq);
                String content_qq = getResources().getString(R.string.setting_share_content_qq);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(buildShareMedia(tit_qq, content_qq)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_zone://空间
                isShareFlow = true;
                shareChannel = "QQ空间";
                Analytics.trackEvent(this, "furniture_store_share_select", "QQ空间");
                String tit_zone = getResources().getString(R.string.setting_share_tit_qzone);
                String content_zone = getResources().getString(R.string.setting_share_content_qzone);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(buildShareMedia(tit_zone, content_zone)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_wechat://微信
                isShareFlow = true;
                shareChannel = "微信";
                Analytics.trackEvent(this, "furniture_store_share_select", "微信");
                String tit_wechat = getResources().getString(R.string.setting_share_tit_weixin);
                String content_wechat = getResources().getString(R.string.setting_share_content_weixin);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildShareMedia(tit_wechat, content_wechat)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_pyq://朋友圈
                isShareFlow = true;
                shareChannel = "朋友圈";
                Analytics.trackEvent(this, "furniture_store_share_select", "朋友圈");
                String tit_pyq = getResources().getString(R.string.setting_share_tit_pyq);
                String content_pyq = getResources().getString(R.string.setting_share_content_pyq);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(buildShareMedia(tit_pyq, content_pyq)).setCallback(shareListener).share();
                break;
            case R.id.matter_share_weibo://微博
                isShareFlow = true;
                shareChannel = "微博";
                Analytics.trackEvent(this, "furniture_store_share_select", "微博");
                String tit_weibo = getResources().getString(R.string.setting_share_tit_sina);
                String content_weibo = getResources().getString(R.string.setting_share_content_sina);
                String desc = getResources().getString(R.string.setting_share_des_sina);
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(buildShareMedia(tit_weibo, content_weibo))
                        .withText(desc)
                        .setCallback(shareListener).share();
                break;
            case R.id.close_cl_share:
                shareLayout.startAnimation(pushOutAnim);
                shareLayout.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Builds the shared link card: CommConfig.APP_SHARE_URL with the given title and description
     * and the app's share icon as thumbnail.
     */
    private UMWeb buildShareMedia(String tit, String content) {
        UMWeb umWeb = new UMWeb(CommConfig.APP_SHARE_URL);
        umWeb.setTitle(tit);
        umWeb.setDescription(content);
        umWeb.setThumb(new UMImage(this, R.mipmap.share_icon));
        return umWeb;
    }
    /**
     * Channel label of the current share, used in the success analytics event.
     */
    private String shareChannel;
    /**
     * Set to true by every platform button in onClick. In onResult, true triggers the unlock path;
     * false logs only unlock_success_share_success.
     */
    private boolean isShareFlow = false;
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {}
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (CommConfig.DEBUG) Log.d("plat", "platform" + platform);
            try {
                if (isShareFlow) {
                    Analytics.trackEvent(ShopRoomActivity.this, "furniture_store_share_success", shareChannel);
                    if (shareLayout != null && pushOutAnim != null) {
                        shareLayout.startAnimation(pushOutAnim);
                        shareLayout.setVisibility(View.GONE);
                    }
                    if (!"2".equals(catType)) {
                        if (pkgAdapter != null) {
                            pkgAdapter.unlockPackage(selectedPos, true);
                        }
                    }else {
                        if (skuAdapter != null) {
                            skuAdapter.reportUnlock(skuSelectedPkg.getPackageId());
                        }
                    }
                }else {
                    Analytics.trackEvent(ShopRoomActivity.this, "unlock_success_share_success", shareChannel);
                }
            }catch (Exception e) {

            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                Toast.makeText(ShopRoomActivity.this, platform + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            }catch (Exception e) {

            }
            if (CommConfig.DEBUG) Log.d("onError", "throw:" + t.getMessage());
            if (t != null && CommConfig.DEBUG) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(ShopRoomActivity.this, platform + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            }catch (Exception e) {

            }
        }
    };
    /**
     * Marks the new-room flag and asks ChallengeApi to refresh the user's new tips; the success
     * callback does nothing further.
     */
    private void refreshShop() {
        AppPrefs.setNewRoom(this,true);
        new ChallengeApi(this).getUserNewTip(new ChallengeApi.NewTipCallback() {
            @Override
            public void onSuccess() {}
        });
    }
    /**
     * Id of the package to scroll to after the next package reload. It is set on share, purchase
     * and free unlock, and cleared once a loaded list contains it.
     */
    private String pendingPkgId;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Receives the image URLs of a newly unlocked package and its id, and returns at once if the
     * activity has already been destroyed.
     */
    private void preloadDressImages(List<String> list, String pkgId) {
        if (isDestroyed) {
            return;
        }
    }
    //初始化支付的弹框
    private void initPaymentFragment() {
        // The dialog is looked up by tag first, so an existing instance is reused instead of
        // adding a second one. The callback is attached to whichever instance is used.
        String tag = PaymentDialog.class.getName();
        paymentFragment = (PaymentDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (paymentFragment == null) {
            paymentFragment = new PaymentDialog();
            addFragment(paymentFragment, R.id.layout_payment, 0, 0, tag, true);
        }
            paymentFragment.setPaymentCallback(new PaymentDialog.PaymentCallback() {
                @Override
                public void onPaymentResult(int payType, int errCode, String errStr, String productId) {
                    if (errCode == 0) {
                        switch (AppPrefs.paySource) {
                            case 6:
                                AppPrefs.paySource = 999;
                                showDialog();
                                loadPackages(catType, selectedCat);
                                refreshShop();
                                if ("1".equals(catType)) {
                                    if (selectedPkg != null && selectedPkg.getDressupJson() != null && selectedPkg.getDressupJson().size() > 0) {
                                        List<String> list = new ArrayList<>();
                                        for (RoomPkgInfo.RoomJsonInfo roomJsonInfo : selectedPkg.getDressupJson()) {
                                            list.add(roomJsonInfo.getThumb());
                                        }
                                        preloadDressImages(list, selectedPkg.getPackageId());
                                    }
                                }else if ("2".equals(catType)) {
                                    if (skuSelectedPkg != null) {
                                        List<String> list = new ArrayList<>();
                                        list.add(skuSelectedPkg.getCover());
                                        preloadDressImages(list, skuSelectedPkg.getPackageId());
                                    }
                                }
                                BindingPrefs.getBindingAvatar(ShopRoomActivity.this);
                                "2".equals(catType);
                                break;
                                default:
                                break;
                        }
                    }
                }
                @Override
                public void onPaymentClosed(boolean isPaySuccess) {}
                @Override
                public void onAwardClaimed() {}
                @Override
                public void onPaymentFailed() {
                    loadCategories();
                }
            });
    }
    /**
     * false means the user is leaving without applying anything: in edit mode result 145 is set
     * with no extras, so the caller finds no dress key. true means the caller has already set its
     * own result. Either way the exit goes through onBackPressed, which can still refuse to
     * finish.
     */
    private void finishWithResult(boolean isSetResult) {
        if (!isSetResult) {
            if ("edit".equals(fromType)) {
                Intent intent = new Intent();
                setResult(145, intent);
            }
        }
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        if (pkgAdapter != null && pkgRecycler.getVisibility() == View.VISIBLE) {
            pkgAdapter.saveNewTips();
        }
        if (skuAdapter != null && skuRecycler.getVisibility() == View.VISIBLE) {
            skuAdapter.saveCache();
        }
        if (shareLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (paymentFragment != null && paymentFragment.isPaying()) {
            return;
        }
        setTransitionStyle(true, 2);
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
        loadCategories();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Header view above the grid; visible only while a type "2" category is selected.
     */
    private View skuHeadView;
    private RecyclerView skuRecycler;
    /**
     * The grid package whose buy button was tapped last; used by the share unlock in onResult and
     * by the preload after payment.
     */
    private RoomPkgInfo skuSelectedPkg;
    /**
     * Ensures pro_info_show is reported only once per activity instance.
     */
    private boolean hasShownProInfo = false;
}
