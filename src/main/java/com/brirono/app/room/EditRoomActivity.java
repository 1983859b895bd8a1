package com.brirono.app.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirono.app.AccountManager;
import com.brirono.app.AnimatedImageUtils;
import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.BitmapHolderDrawable;
import com.brirono.app.BitmapUtils;
import com.brirono.app.CacheDirUtils;
import com.brirono.app.Call;
import com.brirono.app.ClearDialog;
import com.brirono.app.ConfirmDialog;
import com.brirono.app.DeleteIconAction;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.DressController;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.FlipIconAction;
import com.brirono.app.GifDrawable;
import com.brirono.app.GlideAnimation;
import com.brirono.app.ImageLoadListener;
import com.brirono.app.ImageLoader;
import com.brirono.app.ImageRequestBuilder;
import com.brirono.app.ImageTarget;
import com.brirono.app.JsonParser;
import com.brirono.app.NavBarStyler;
import com.brirono.app.PaySuccessDialog;
import com.brirono.app.ResourceTarget;
import com.brirono.app.RoomApiClient;
import com.brirono.app.RoomConfigStore;
import com.brirono.app.ScaleIconAction;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.StringCallback;
import com.brirono.app.TopIconAction;
import com.brirono.app.TypeToken;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.room.entity.FeaturedRoomDress;
import com.brirono.app.room.entity.RoomConfigInfo;
import com.brirono.app.room.entity.RoomDress;
import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.app.room.entity.SceneData;
import com.brirono.app.room.entity.StickerData;
import com.brirono.app.room.entity.UserRoomDress;
import com.brirono.app.ui.MainActivity;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.PaymentDialog;
import com.brirono.binding.entity.SimpleResult;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.d;
import com.xiaopo.flying.sticker.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间编辑页
 */
public class EditRoomActivity extends BaseActivity implements View.OnClickListener, RoomActionListener {

    /**
     * 当前编辑页实例
     */
    public static EditRoomActivity instance;

    /**
     * 精选家具列表的 intent key
     */
    public static String stickerDataListKey = "stickerDataList";

    /**
     * 存放房间中所有的贴纸id
     */
    public static String dressIdListKey = "dressIdList";

    /**
     * 保存到 bundle 时的标识
     */
    public static String stickerDataKey = "stickerDataKey";

    /**
     * 画板的宽度
     */
    public static int canvasWidth = 2160;

    /**
     * 画板的高度
     */
    public static int canvasHeight = 1080;

    /**
     * 画板宽高比
     */
    public static float canvasRatio = canvasWidth * 1.0f / canvasHeight;

    /**
     * 墙纸比例
     */
    public static float wallRatio = 0.625f;

    /**
     * 地板比例
     */
    public static float floorRatio = 0.375f;

    /**
     * 顶部控制器
     */
    private ConstraintLayout topLayout;

    /**
     * 房间 fragment 所在的布局
     */
    private FrameLayout roomBottomLayout;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 保存按钮
     */
    private ImageView saveButton;

    /**
     * 隐藏/显示按钮
     */
    private ImageView hideButton;

    /**
     * 清空画板按钮
     */
    private ImageView clearAllButton;

    /**
     * 画板
     */
    private StickerView stickerView;

    /**
     * 人物编辑的引导
     */
    private ViewStub characterGuideStub;

    /**
     * 修改家具尺寸的引导
     */
    private ViewStub furnitureGuideStub;

    /**
     * 人物编辑引导的布局
     */
    private ConstraintLayout characterGuideLayout;

    /**
     * 家具编辑引导的布局
     */
    private ConstraintLayout furnitureGuideLayout;

    /**
     * 清空画板提示框
     */
    private ClearDialog clearAllDialog;

    /**
     * 退出编辑页提示框
     */
    private ConfirmDialog exitDialog;

    /**
     * 底部工具栏的展开/收缩
     */
    private DressController hideController;

    /**
     * 编辑页底部(家具分类)fragment
     */
    private RoomEditFragment roomFragment;

    /**
     * 保存房间的 fragment
     */
    private SaveRoomFragment saveFragment;

    /**
     * 支付弹窗
     */
    private PaymentDialog paymentFragment;

    /**
     * 请求网络用到的 client
     */
    private RoomApiClient apiClient;

    /**
     * 保存的贴纸信息
     */
    private List<StickerData> savedStickerData;

    /**
     * 进入编辑页时使用的精选家具
     */
    private boolean usingFeaturedDresses;

    /**
     * 主题包中的家具
     */
    private List<RoomPkgInfo.RoomJsonInfo> themeDressList;

    /**
     * 记录隐藏/显示按钮状态
     */
    private boolean controllerHidden = false;

    /**
     * 预览/编辑状态切换
     */
    private boolean isEditingSticker = false;

    /**
     * 分享弹窗的入场/退出动画
     */
    private Animation shareEnterAnim, shareExitAnim;
    /**
     * 分享弹窗的布局
     */
    private ConstraintLayout shareLayout;
    /**
     * Inner card of the share panel; bindShareViews gives it a white fill, 20px corners and an 8dp
     * stroke in code rather than from a drawable resource.
     */
    private ConstraintLayout shareDialogLayout;
    /**
     * 分享按钮
     */
    private ImageView qqShareButton;
    /**
     * This button, the next three and qqShareButton each share the same web page to a different
     * platform from onClick; a success reported to shareListener unlocks the package stored in
     * packageId.
     */
    private ImageView qzoneShareButton;
    private ImageView wechatShareButton;
    private ImageView pyqShareButton;
    private ImageView weiboShareButton;
    /**
     * 分享弹窗中的关闭按钮
     */
    private ImageView closeShareButton;

    /**
     * 分享的包的id
     */
    private String packageId;

    /**
     * 保存成功后保存图片的<b>绝对路径</b>
     *
     * @see #exportScreenImage()
     */
    private String savedImagePath;

    /**
     * 房间当前宽度
     */
    private int roomWidth;

    /**
     * 房间单侧超出屏幕的宽度
     */
    private int roomOffsetX;

    /**
     * 选择的类别 id
     */
    private String categoryId;

    /**
     * 固定尺寸的截图
     */
    private Bitmap canvasBitmap;

    /**
     * 屏幕截图
     */
    private Bitmap screenBitmap;

    /**
     * 水印
     */
    private Bitmap watermarkBitmap;

    /**
     * Scene id of the last scene sent to the character editor by onSceneSelected; onResume hands
     * it back to roomFragment when the scene-update flag is found set on return.
     */
    private String sceneId;

    /**
     * 按序号保存的贴纸对象
     */
    private SparseArray<Object> stickerTags = new SparseArray<>();

    /**
     * Starts the editor with one string extra under dressIdListKey, which readIntentData parses as
     * a JSON list of RoomJsonInfo into themeDressList; a string that is not such JSON is swallowed
     * by that parse and leaves themeDressList null.
     */
    public static void launch(Activity activity, String dressId) {
        Intent intent = new Intent(activity, EditRoomActivity.class);
        intent.putExtra(dressIdListKey, dressId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handle is cleared again in onDestroy, so it only points at a live editor.
        instance = this;
        // 修改状态栏的颜色
        StatusBarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.status_bar_edit_room), 0);
        StatusBarHelper.setDarkText(this);
        NavBarStyler.applyNavigationBarColor(this, 4);
        setContentView(R.layout.activity_edit_room);
        // The order matters: readIntentData fills savedStickerData and themeDressList before
        // anything reads them, bindViews creates roomFragment and the payment dialog,
        // initBottomControls needs hideButton and roomBottomLayout from bindViews, and
        // setListeners runs loadRoomConfig last, once the board and fragment exist.
        readIntentData();
        bindViews();
        initBottomControls();
        setListeners(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scene-update flag is one-shot: it is cleared before the reload so later resumes skip
        // it, and the pending scene handed over is the one recorded by onSceneSelected.
        if (AppPrefs.isRoomSceneUpdate(this) && null != roomFragment) {
            AppPrefs.setRoomSceneUpdate(this, false);
            roomFragment.setPendingScene(sceneId);
            roomFragment.loadData(categoryId, "");
        }

        // A remote feature switch decides on every resume whether the fragment shows or hides its
        // shop tip.
        if (FeatureSwitch.getBoolean(this, "roomPackageNewSwitch")) {
            if (roomFragment != null) {
                roomFragment.showShopTip();
            }

        } else {
            if (roomFragment != null) {
                roomFragment.hideShopTip();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share SDK is released together with the activity, and the static handle is dropped
        // so no caller reaches a destroyed editor.
        instance = null;
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current board in the same StickerData form used for upload so setListeners
        // can offer to restore it after recreation; the raw cast suits putParcelableArrayList, and
        // buildStickerDataList builds an ArrayList or returns null.
        outState.putParcelableArrayList(stickerDataKey, (ArrayList) buildStickerDataList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results returning from share targets are passed to the share SDK first so shareListener
        // receives the outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only the pair 25/145 rebuilds the room; every branch first drops savedStickerData and
        // the featured flag, so the following loadRoomConfig falls through to the theme list or
        // the server copy instead of the previous board.
        if (requestCode == 25 && resultCode == 145) {
            // 区分是否是主题和套装
            savedStickerData = null;
            usingFeaturedDresses = false;
            // 清除原来房间中的家具
            if (roomFragment != null) {
                roomFragment.setStickers((List<StickerData>) null);
            }
            // Theme branch: the JSON list replaces themeDressList, and a parse failure keeps the
            // old list. On a first room visit the fragment is marked unloaded and reloaded for the
            // current category before the new-room flag is cleared; otherwise only the dresses
            // refresh. Both paths call loadRoomConfig(true).
            if (data.hasExtra("intentThemeRoomDress")) {
                // 此处为主题包
                try {
                    Type type = new TypeToken<List<RoomPkgInfo.RoomJsonInfo>>() {
                    }.getType();
                    themeDressList = new JsonParser().fromJson(data.getStringExtra("intentThemeRoomDress"), type);
                } catch (Exception ignored) {
                }
                if (AppPrefs.isNewRoom(this)) {

                    if (roomFragment != null) {
                        roomFragment.setDataLoaded(false);
                        roomFragment.refreshDresses();
                    }
                    loadRoomConfig(true);
                    if (roomFragment != null) {
                        roomFragment.loadData(categoryId, "");
                    }
                    AppPrefs.setNewRoom(this, false);
                } else {
                    if (roomFragment != null) {
                        roomFragment.refreshDresses();
                    }
                    loadRoomConfig(true);
                }
            } else if (data.hasExtra("intentSkuRoomDress")) {
                try {
                    Type type = new TypeToken<List<RoomPkgInfo.RoomJsonInfo>>() {

                    }.getType();
                    themeDressList = new JsonParser().fromJson(data.getStringExtra("intentSkuRoomDress"), type);
                } catch (Exception ignored) {
                }
                if (AppPrefs.isNewRoom(this)) {//来自第一次默认进入房间
                    if (roomFragment != null) {
                        roomFragment.setDataLoaded(false);
                    }
                    loadRoomConfig(false);
                    if (roomFragment != null) {
                        String dressupId = "";
                        if (themeDressList != null && themeDressList.size() > 0) {
                            dressupId = themeDressList.get(0).getDressupId();
                        }
                        roomFragment.loadData(categoryId, dressupId);
                    }
                    AppPrefs.setNewRoom(this, false);
                } else {//不是第一次进入房间,而是刚从套装中再次进入房间
                    loadRoomConfig(false);
                    if (roomFragment != null) {
                        String dressupId = "";
                        if (themeDressList != null && themeDressList.size() > 0) {
                            dressupId = themeDressList.get(0).getDressupId();
                        }
                        roomFragment.selectDressCategory(dressupId);
                    }
                }
            } else {
                // 第一次进入房间
                if (AppPrefs.isNewRoom(this)) {
                    // With neither extra present, only a first visit reloads the fragment, and
                    // clearing the flag makes this happen once.
                    if (roomFragment != null) {
                        roomFragment.loadData(categoryId, "");
                    }
                    AppPrefs.setNewRoom(this, false);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to onBackPressed by hand; while the payment dialog reports a payment
            // in progress the press is dropped. The method returns false on every path.
            if (paymentFragment != null && paymentFragment.isPaying()) {
                // 正在支付时,拦截按钮不执行动作
                return false;
            }
            onBackPressed();
        }
        return false;
    }

    /**
     * 读取 intent 中的精选家具和主题包家具
     */
    private void readIntentData() {
        // Missing or malformed extras are tolerated: each parse below swallows its exception and
        // leaves its target unset.
        if (this.getIntent() == null) {
            return;
        }
        List<FeaturedRoomDress> dressList = null;
        try {
            Type type = new TypeToken<List<FeaturedRoomDress>>() {
            }.getType();
            dressList = new JsonParser().fromJson(this.getIntent().getStringExtra(stickerDataListKey), type);
        } catch (Exception ignored) {
        }
        try {
            themeDressList = new JsonParser().fromJson(this.getIntent().getStringExtra(dressIdListKey),
                    new TypeToken<List<RoomPkgInfo.RoomJsonInfo>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        // Each non-null featured entry becomes a StickerData, so loadRoomConfig shows these first.
        // usingFeaturedDresses turns true once any entry is converted, which makes
        // hasUnsavedChanges report a change until the room is saved; an empty list leaves
        // savedStickerData empty and the flag false.
        if (dressList != null) {
            savedStickerData = new ArrayList<>();
            for (FeaturedRoomDress featuredRoomDress : dressList) {
                if (featuredRoomDress == null) {
                    continue;
                }
                savedStickerData.add(new StickerData(featuredRoomDress.getDressupId(),
                        featuredRoomDress.getXAxis(),
                        featuredRoomDress.getYAxis(),
                        featuredRoomDress.getRatio(),
                        featuredRoomDress.getLayerIndex(),
                        1,
                        featuredRoomDress.isIsFlip()));
                usingFeaturedDresses = true;
            }
        }
    }

    /**
     * 绑定控件
     */
    protected void bindViews() {
        topLayout = (ConstraintLayout) this.findViewById(R.id.layout_top);
        roomBottomLayout = (FrameLayout) this.findViewById(R.id.layout_room_bottom);
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        saveButton = (ImageView) this.findViewById(R.id.iv_save);
        hideButton = (ImageView) this.findViewById(R.id.iv_hide);
        clearAllButton = (ImageView) this.findViewById(R.id.iv_clear_all);
        characterGuideStub = (ViewStub) this.findViewById(R.id.view_character_guide);
        furnitureGuideStub = (ViewStub) this.findViewById(R.id.view_furniture_guide);
        // The hide button gets a two-state drawable, the up arrow for the state added with true
        // and the down arrow as default; initBottomControls toggles hideButton's selected state
        // while the controller runs.
        DrawableUtils.StateListBuilder stateBuilder;
        stateBuilder = DrawableUtils.newStateListBuilder();
        stateBuilder.addState(this.getResources().getDrawable(R.drawable.ic_arrow_up), true);
        stateBuilder.setDefaultDrawable(this.getResources().getDrawable(R.drawable.ic_arrow_down));
        stateBuilder.applyTo(hideButton);

        stickerView = (StickerView) this.findViewById(R.id.sticker_room);

        // Both the bottom area and the top bar start fully opaque.
        setContentTranslucent(false);
        setTopTranslucent(false);

        // 底部分享弹窗 绑定相关 View
        this.bindShareViews();
        // 显示 RoomFragment
        this.showRoomFragment(true);
        // 支付弹窗
        this.initPaymentFragment();
    }

    /**
     * 绑定底部分享弹窗 相关 View
     */
    private void bindShareViews() {
        shareLayout = (ConstraintLayout) findViewById(R.id.cl_share);
        shareDialogLayout = (ConstraintLayout) findViewById(R.id.cl_share_dialog);
        qqShareButton = (ImageView) findViewById(R.id.matter_share_qq);
        qzoneShareButton = (ImageView) findViewById(R.id.matter_share_zone);
        wechatShareButton = (ImageView) findViewById(R.id.matter_share_wechat);
        pyqShareButton = (ImageView) findViewById(R.id.matter_share_pyq);
        weiboShareButton = (ImageView) findViewById(R.id.matter_share_weibo);
        closeShareButton = (ImageView) findViewById(R.id.close_cl_share);

        // The share card's background is built in code: white fill, 20px corner radius and an 8dp
        // coloured stroke.
        DrawableUtils.GradientBuilder gradientBuilder;
        gradientBuilder = DrawableUtils.newGradientBuilder();
        gradientBuilder.setSolidColor("#ffffff");
        gradientBuilder.setCornerRadiusPx(20);

        gradientBuilder.setStroke(DensityUtil.dpToPx(this, 8), "#ffb0cf");
        gradientBuilder.applyTo(shareDialogLayout);
        // 动画的初始化
        shareEnterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        shareExitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
    }


    /**
     * 设置事件
     */
    protected void setListeners(Bundle savedInstanceState) {
        // Every button shares this activity as click listener; onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        qzoneShareButton.setOnClickListener(this);
        wechatShareButton.setOnClickListener(this);
        pyqShareButton.setOnClickListener(this);
        weiboShareButton.setOnClickListener(this);
        closeShareButton.setOnClickListener(this);

        // 贴纸画板的设置
        setupStickerView();
        // 获取房间配置
        if (savedInstanceState != null) {//保存了最近的编辑
            // A saved state means the activity was recreated, so the user chooses whether to bring
            // back the previous board. Both choices end in loadRoomConfig(true), but only the
            // restore choice fills savedStickerData first, which then wins over theme and server
            // data.
            ConfirmDialog restoreDialog = new ConfirmDialog(this,
                    this.getResources().getString(R.string.restore_title),
                    this.getResources().getString(R.string.restore_left_tit),
                    this.getResources().getString(R.string.restore_right_tit), false);
            restoreDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {

                @Override
                public void onConfirm() {//不恢复上次的编辑
                    loadRoomConfig(true);
                }

                @Override
                public void onCancel() {//恢复上次的编辑
                    savedStickerData = savedInstanceState.getParcelableArrayList(stickerDataKey);
                    loadRoomConfig(true);
                }
            });
            restoreDialog.show();
        } else {//新的编辑
            loadRoomConfig(true);
        }
    }

    private void setupStickerView() {
        // 设置贴纸监听
        StickerView.c mOnStickerOperationListener;
        // The operation listener keeps roomFragment and the toolbar in step with the board. Its
        // add and delete callbacks report wall and floor dresses (types 1 and 2) and scenes to
        // roomFragment. Its tap callbacks switch the board between an active sticker and free
        // browsing, and f hides the toolbar while a sticker is edited unless the user had hidden
        // it already.
        mOnStickerOperationListener = new StickerView.c() {

            /**
             * 添加贴纸时调用
             */
            @Override
            public void a(final StickerView stickerView, @NonNull h sticker, boolean showMask) {
                // isWallOrFloorSticker keeps full-room wall and floor stickers out of the border
                // step even when showMask is true.
                if (showMask && !isWallOrFloorSticker(sticker)) {
                    // 不是墙纸和地板时,添加边框和控制点
                    stickerView.a(true, true);
                }
                if (sticker.l() instanceof RoomDress) {
                    RoomDress bean = (RoomDress) sticker.l();
                    if (roomFragment == null || bean == null) {
                        return;
                    }
                    // Only wall (1) and floor (2) dresses are reported to the fragment here; any
                    // other type returns without telling it.
                    if (bean.getStickerType() != 1 && bean.getStickerType() != 2) {
                        return;
                    }
                    roomFragment.addDress(bean.getDressupId());
                } else if (sticker.l() instanceof SceneData) {
                    SceneData bean = (SceneData) sticker.l();
                    if (bean == null) {
                        return;
                    }
                    if (roomFragment != null) {
                        roomFragment.addScene(bean.getSceneId());
                    }
                }
            }

            /**
             * 点击贴纸或空白处
             */
            @Override
            public void a(StickerView stickerView, @NonNull h sticker, MotionEvent event, boolean interceptTouch) {
                if (!interceptTouch) {
                    // 触摸空白时,取消边框
                    stickerView.a(false, false);
                    // 置空当前贴纸
                    stickerView.setCurrentSticker(null);
                    stickerView.setActive(false);
                    stickerView.setCanChangeSticker(true);
                } else {
                    stickerView.setActive(true);
                    stickerView.setCanChangeSticker(false);
                    // 触摸贴纸时添加边框和控制点
                    stickerView.a(true, true);
                }
                // isEditingSticker is only true when the f callback hid the toolbar itself, so a
                // tap restores it in that case, while a toolbar hidden with the hide button stays
                // hidden.
                if (isEditingSticker) {
                    // 显示底部工具栏
                    hideController.show();
                }
            }

            /**
             * 删除贴纸时调用
             */
            @Override
            public void c(StickerView stickerView, @NonNull h sticker) {
                // Deleting resets the board to browsing, the same state a tap on empty space
                // leaves, so no stale sticker stays current.
                stickerView.setActive(false);
                stickerView.setCanChangeSticker(true);
                stickerView.a(false, false);
                stickerView.setCurrentSticker(null);
                if (sticker.l() instanceof RoomDress) {
                    RoomDress bean = (RoomDress) sticker.l();
                    if (roomFragment == null || bean == null) {
                        return;
                    }
                    if (bean.getStickerType() != 1 && bean.getStickerType() != 2) {
                        return;
                    }
                    roomFragment.removeDress(bean.getDressupId());
                } else if (sticker.l() instanceof SceneData) {
                    SceneData bean = (SceneData) sticker.l();
                    if (bean == null) {
                        return;
                    }
                    if (roomFragment != null) {
                        roomFragment.removeScene(bean.getSceneId());
                    }
                }
            }

            /**
             * 删除贴纸时交给回调处理
             */
            @Override
            public void a(StickerView stickerView, @NonNull h sticker, DeleteIconAction.DeleteCallback deleteActionCallback, boolean delete) {
                // The delete icon hands its callback here; true is passed as the first argument
                // and the delete flag is forwarded unchanged.
                if (deleteActionCallback != null) {
                    deleteActionCallback.onDelete(true, sticker, delete);
                }
            }

            @Override
            public void a(StickerView stickerView, @NonNull h sticker) {
                if (isEditingSticker) {
                    // 显示底部工具栏
                    hideController.show();
                }
            }

            @Override
            public void d(StickerView stickerView, @NonNull h sticker) {

            }

            @Override
            public void e(StickerView stickerView, @NonNull h sticker) {

            }

            @Override
            public void f(StickerView stickerView, @NonNull h sticker) {
                // isEditingSticker is the only link between this callback and the show calls in
                // the tap callback and in a(StickerView, h); controllerHidden decides which way it
                // is set.
                stickerView.a(true, true);
                // 工具栏未手动隐藏时,编辑贴纸期间隐藏底部工具栏
                if (controllerHidden) {
                    isEditingSticker = false;
                } else {
                    isEditingSticker = true;
                    hideController.hide();
                }
            }

            @Override
            public void b(@NonNull h sticker) {

            }

            @Override
            public void a(@NonNull h sticker) {

            }

            @Override
            public void c(@NonNull h sticker) {
            }

            @Override
            public void b(StickerView stickerView, h sticker) {
                // The move-to-top request ends in moveStickerToTop, which also rewrites the
                // sticker's layer number so the saved data matches the new order.
                moveStickerToTop(sticker);
            }
        };
        // The view listener only returns the board to browsing: inactive and free to switch
        // stickers.
        StickerView.d mOnViewOperationListener = new StickerView.d() {

            @Override
            public void a(StickerView v) {
                v.setActive(false);
                v.setCanChangeSticker(true);
            }
        };

        stickerView.a(true);
        stickerView.b(false);
        // 设置双指可以缩放
        stickerView.setEnableTwoFinger(true);
        // 设置不可以旋转
        stickerView.setEnableRotate(false);
        // 设置双指放大放小时,缩放中点固定
        stickerView.setIsScaleMidFixed(true);
        stickerView.setEnableSlide(true);
        // 默认可以切换贴纸
        stickerView.setCanChangeSticker(true);
        // 开启辅助线功能
        stickerView.setEnableAssistantLine(true);
        // 设置监听
        stickerView.a(mOnStickerOperationListener);
        // 设置控制监听
        stickerView.a(mOnViewOperationListener);
        // 默认不显示边框和控制点
        stickerView.a(false, false);
        // 设置控制器范围
        stickerView.setMinPadding(DensityUtil.dpToPx(this, 36));
        // 设置左,上,右,下的警戒线
        stickerView.c(DensityUtil.dpToPx(this, 30), DensityUtil.dpToPx(this, 30),
                DensityUtil.dpToPx(this, 30), DensityUtil.dpToPx(this, 82));
        setupStickerIcons();
    }

    /**
     * Builds the four control icons, each bound to an action object: delete, scale on both axes,
     * move to top and flip. setIcons receives them in the order delete, zoom, top, flip.
     */
    private void setupStickerIcons() {
        List<BitmapStickerIcon> icons = new ArrayList<>();
        com.xiaopo.flying.sticker.b deleteIcon = new com.xiaopo.flying.sticker.b(this,
                ContextCompat.getDrawable(this, R.drawable.room_edit_delete),
                0, false);
        // 删除图标
        deleteIcon.a(new DeleteIconAction());

        com.xiaopo.flying.sticker.b zoomIcon = new com.xiaopo.flying.sticker.b(this,
                ContextCompat.getDrawable(this, R.drawable.room_edit_zoom),
                3, false);
        // 缩放图标
        zoomIcon.a(new ScaleIconAction(ScaleIconAction.SCALE_BOTH));

        com.xiaopo.flying.sticker.b topIcon = new com.xiaopo.flying.sticker.b(this,
                ContextCompat.getDrawable(this, R.drawable.room_edit_top),
                1, false);
        // 置顶图标
        topIcon.a(new TopIconAction());
        // 翻转图标
        com.xiaopo.flying.sticker.b flipIcon = new com.xiaopo.flying.sticker.b(this,
                ContextCompat.getDrawable(this, R.drawable.room_edit_flip),
                2, false);
        flipIcon.a(new FlipIconAction());

        icons.add(deleteIcon);
        icons.add(zoomIcon);
        icons.add(topIcon);
        icons.add(flipIcon);
        // 设置
        stickerView.setIcons(icons);
    }

    /**
     * 初始化房间,可能需要弹窗等待
     *
     * @param isIndex true 为 index
     */

    private void loadRoomConfig(boolean isIndex) {
        // Each branch of the callbacks below dismisses this wait dialog, directly or through
        // fetchUserRoomDress.
        this.showDialog();
        this.fetchRoomConfig(new RoomConfigCallback() {

            @Override
            public void onConfigLoaded(final RoomConfigInfo configInfo) {
                // A config only overrides the canvas size and the wall and floor ratios when its
                // values are positive; otherwise the defaults, or the values of an earlier config,
                // stay. These fields are static, so every later instance starts from them.
                if (configInfo.getCanvas() != null &&
                        configInfo.getCanvas().getWidth() > 0 &&
                        configInfo.getCanvas().getHeight() > 0) {
                    // 设置宽度
                    canvasWidth = configInfo.getCanvas().getWidth();
                    canvasHeight = configInfo.getCanvas().getHeight();
                    canvasRatio = configInfo.getCanvas().getWidth() * 1.0f / configInfo.getCanvas().getHeight();
                }
                if (configInfo.getWallRatio() > 0) {
                    wallRatio = configInfo.getWallRatio();
                }
                if (configInfo.getFloorRatio() > 0) {
                    floorRatio = configInfo.getFloorRatio();
                }

                final int screenWidth = EditRoomActivity.this.getScreenWidth();
                final int screenHeight = EditRoomActivity.this.getScreenHeight();
                // 此处按高度为准
                // 480 * 2160 / 1080 = 960
                roomWidth = (int) (screenHeight * canvasRatio);
                // roomOffsetX is the room width hidden past each screen edge: a 1920x1080 screen
                // with ratio 2 gives roomWidth 2160 and an offset of 120. A screen wider than the
                // room gives a negative offset.
                roomOffsetX = (int) ((roomWidth - screenWidth) / 2f);
                // The success path passes zeros here, while onConfigFailed passes roomOffsetX for
                // both arguments.
                stickerView.a(0, 0);

                // 按屏幕高度与画板高度设置缩放范围
                stickerView.setMinScale(getScreenHeight() * 0.5f / canvasHeight);
                // Zoom limits follow the screen-to-canvas factor: a 540px-high screen with a 1080
                // canvas gives a minimum of 0.25 and a maximum of 0.75, half and one and a half
                // times the factor used to place stickers.
                stickerView.setMaxScale(getScreenHeight() * 1.5f / canvasHeight);
                // 如果有保存过房间,按保存过的房间来展示
                if (savedStickerData != null && savedStickerData.size() > 0) {
                    // Sources in priority order: savedStickerData (restored, featured or set by an
                    // earlier load), then the theme or set list, then the room saved on the
                    // server. stickerTags is cleared first so ranks left from an earlier board
                    // cannot affect findStickerInsertIndex.
                    if (roomFragment != null) {
                        // 清空按序号缓存的贴纸
                        stickerTags.clear();
                        roomFragment.setStickersAndApply(savedStickerData);
                    }
                    dismissDialog();
                } else if (themeDressList != null && themeDressList.size() > 0) {
                    if (roomFragment != null) {
                        roomFragment.setRoomJsonInfos(themeDressList, isIndex);
                    }
                    dismissDialog();
                } else {
                    // 读取保存的房间
                    fetchUserRoomDress(new StickerDataCallback() {
                        @Override
                        public void onStickerDataLoaded(List<StickerData> stickerDataList) {
                            // An empty server room falls back to the config defaults through
                            // setConfigInfo; a non-empty one becomes the baseline for
                            // hasUnsavedChanges and clears the featured flag.
                            if (stickerDataList == null || stickerDataList.size() < 1) {
                                if (roomFragment != null) {
                                    roomFragment.setConfigInfo(configInfo);
                                }
                            } else {
                                savedStickerData = stickerDataList;
                                usingFeaturedDresses = false;
                                if (roomFragment != null) {
                                    // 清空按序号缓存的贴纸
                                    stickerTags.clear();
                                    roomFragment.setStickersAndApply(stickerDataList);
                                }
                            }
                            dismissDialog();
                        }
                    });
                }
            }

            @Override
            public void onConfigFailed() {//如果从网络获取房间信息失败,则使用默认值
                // On failure the canvas statics keep their previous values, so the room is sized
                // from the defaults or the last good config, and the board is not filled from any
                // source on this path.
                final int screenWidth = EditRoomActivity.this.getScreenWidth();
                final int screenHeight = EditRoomActivity.this.getScreenHeight();
                // 此处按高度为准
                roomWidth = (int) (screenHeight * canvasRatio);
                roomOffsetX = (int) ((roomWidth - screenWidth) / 2f);
                stickerView.a(roomOffsetX, roomOffsetX);
                dismissDialog();
            }
        });
    }

    /**
     * 获取房间配置
     */
    private void fetchRoomConfig(final RoomConfigCallback listener) {
        // A locally stored config short-circuits the request, so the network is only used when
        // none has been stored; a good response is stored for later calls. Parse errors and
        // missing data report onConfigFailed.
        RoomConfigInfo info = RoomConfigStore.loadRoomConfig();
        if (info == null) {
            if (apiClient == null) {
                apiClient = new RoomApiClient(this);
            }
            apiClient.getRoomConfig(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (listener != null) {
                        listener.onConfigFailed();
                    }
                }

                @Override
                public void onResponse(final String response, int id) {
                    // A response that arrives after destruction is dropped, and neither callback
                    // runs.
                    if (EditRoomActivity.this.isDestroyed) {
                        return;
                    }
                    ApiResult<RoomConfigInfo> result;
                    try {
                        Type type = new TypeToken<ApiResult<RoomConfigInfo>>() {
                        }.getType();
                        result = new JsonParser().fromJson(response, type);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onConfigFailed();
                        }
                        return;
                    }
                    if (result == null || result.getData() == null) {
                        if (listener != null) {
                            listener.onConfigFailed();
                        }
                        return;
                    }
                    //存下人物缩放值
                    if (result.getData() != null && result.getData().getPersonScale() != null) {
                        // The person scale goes into static AppPrefs fields shared across the
                        // process, and is only written when the config carries one.
                        AppPrefs.personScaleWidth = result.getData().getPersonScale().getWidth();
                        AppPrefs.personScaleHeight = result.getData().getPersonScale().getHeight();
                    }
                    RoomConfigStore.saveRoomConfig(result.getData());
                    if (listener != null) {
                        listener.onConfigLoaded(result.getData());
                    }
                }
            });
        } else if (listener != null) {
            listener.onConfigLoaded(RoomConfigStore.loadRoomConfig());
        }
    }


    /**
     * 添加平铺贴纸
     *
     * @param position 在地板或者墙纸上
     * @param drawable 贴纸资源
     * @param tag      贴纸标签
     */
    private void addTiledRoomDress(int position, Drawable drawable, int roomWidth, int roomInitX, @NonNull RoomDress tag) {
        // 先遍历是否已经存在
        boolean contains = false;
        // Duplicate guard: a dress whose dressupId is already on the board is never added again,
        // whatever its repeat limit.
        for (h sticker : stickerView.getStickers()) {
            if (sticker == null) {
                continue;
            }
            if (sticker.l() instanceof RoomDress) {
                RoomDress existing = (RoomDress) sticker.l();
                if (existing.getDressupId().equals(tag.getDressupId())) {
                    contains = true;
                    break;
                }
            }
        }
        if (contains) {
            return;
        }

        // The sticker spans the whole room width, from roomInitX left of the screen to roomInitX
        // past its right edge. Position 2 (floor) runs from the wall line to the bottom and
        // position 1 (wall) from the top to the wall line. Any other position leaves layerIndex at
        // -1 and returns.
        int left = -roomInitX;
        int right = getScreenWidth() + roomInitX;
        int top = 0;
        int bottom = 0;
        int layerIndex = -1;
        switch (position) {
            case 2: {
                left = -roomInitX;
                right = getScreenWidth() + roomInitX;
                // The floor starts one pixel above the wall's bottom, so the two overlap: with a
                // 1080px screen and wallRatio 0.625 the wall ends at 675 and the floor starts at
                // 674.
                top = (int) (wallRatio * getScreenHeight()) - 1;
                bottom = getScreenHeight();
                // Index 0 is kept for the wall, so a floor goes to 1 when a wall already sits
                // there and to 0 otherwise; hasWallDress and hasStickerOfType read these same
                // positions.
                layerIndex = hasWallDress() ? 1 : 0;
                break;
            }
            case 1: {
                left = -roomInitX;
                right = getScreenWidth() + roomInitX;
                top = 0;
                bottom = (int) (wallRatio * getScreenHeight());
                layerIndex = 0;
                break;
            }
            default:
        }
        if (layerIndex == -1) {
            return;
        }
        // The drawable's current frame must be a BitmapHolderDrawable; the tile bitmap is taken
        // from it.
        BitmapHolderDrawable holderDrawable = (BitmapHolderDrawable) drawable.getCurrent();
        Bitmap originBitmap = holderDrawable.getBitmap();
        // 按画板高度换算到屏幕尺寸
        int width = (int) (originBitmap.getWidth() * 1f / canvasHeight * getScreenHeight());
        int height = (int) Math.ceil(originBitmap.getHeight() * 1f / canvasHeight * getScreenHeight());
        Bitmap resizedBitmap = BitmapUtils.scaleToFit(originBitmap, width, height);
        BitmapDrawable bmpDrawable = new BitmapDrawable(resizedBitmap);
        bmpDrawable.setTargetDensity(getResources().getDisplayMetrics());
        // REPEAT on both axes fills whatever bounds the drawable is drawn into with copies of the
        // scaled tile instead of stretching it.
        bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bmpDrawable.setDither(true);

        d drawableSticker = new d(this, bmpDrawable);
        drawableSticker.a(left, top, right, bottom);
        drawableSticker.r();
        drawableSticker.c(false);
        drawableSticker.a(tag);
        // hasStickerOfType is true when the slot for this type already holds a dress of that type.
        stickerView.a(drawableSticker, layerIndex, hasStickerOfType(position),
                0, 0, 0, 0,
                false, true, false);
    }

    /**
     * 添加非平铺的贴纸
     */
    private void addRoomDress(int position, Drawable drawable, int roomWidth, int offsetX, @NonNull RoomDress tag) {
        // 先遍历是否已经存在
        boolean contains = false;
        for (h sticker : stickerView.getStickers()) {
            if (sticker == null) {
                continue;
            }
            if (sticker.l() instanceof RoomDress) {
                RoomDress existing = (RoomDress) sticker.l();
                if (existing.getDressupId().equals(tag.getDressupId())) {
                    contains = true;
                    break;
                }
            }
        }
        if (contains) {
            return;
        }

        int roomTop = 0;
        int roomHeight = drawable.getIntrinsicHeight();
        int layerIndex = -1;
        // Non-tiled images are stretched over the room. A floor takes floorRatio of the screen
        // height at the bottom: with 1080px and 0.375 it is 405 high with its top at 1080 - 405 -
        // 1 = 674, meeting a wall that ends at 675. A wall takes wallRatio from the top.
        switch (position) {
            case 2: {
                layerIndex = hasWallDress() ? 1 : 0;
                roomHeight = (int) (floorRatio * getScreenHeight());
                roomTop = getScreenHeight() - roomHeight - 1;
                break;
            }
            case 1: {
                layerIndex = 0;
                roomHeight = (int) (wallRatio * getScreenHeight());
                break;
            }
            default:
        }
        if (layerIndex == -1) {
            return;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();

        // Each axis is scaled on its own to fill the room: a 1080x600 image in a 2160-wide room
        // with a 675px wall gives scaleX 2 and scaleY 1.125.
        float scaleX = (roomWidth * 1.0f / intrinsicWidth);
        float scaleY = roomHeight * 1.0f / intrinsicHeight;

        // The sticker is placed at x = -offsetX, so the stretched image starts roomOffsetX left of
        // the screen and covers the hidden part on both sides.
        d drawableSticker = new d(this, drawable);

        drawableSticker.r();
        drawableSticker.c(false);
        drawableSticker.a(tag);
        // 铺满整个房间宽度
        stickerView.a(drawableSticker, layerIndex, hasStickerOfType(position),
                -offsetX, roomTop,
                scaleX, scaleY, true, true,
                false);

    }

    /**
     * 添加贴纸,如果不需要显示边框和控制点,设置 {@code showBorder = false}
     */
    private void addStickerWithBorder(Drawable drawable, int layerIndex,
                                      float x, float y, float scaleX, float scaleY,
                                      @NonNull Object tag,
                                      boolean horizontalFlipped, boolean showBorder) {
        // Repeat limit: stickers with the same scene id or dressupId are counted on the board, and
        // reaching the item's limit shows a toast and adds nothing. A limit of 0 or less blocks
        // every add.
        if (tag instanceof SceneData) {
            SceneData bean = (SceneData) tag;
            int count = 0;
            for (h sticker : stickerView.getStickers()) {
                if (sticker == null) {
                    continue;
                }
                if (sticker.l() instanceof SceneData) {
                    SceneData existing = (SceneData) sticker.l();
                    if (existing.getSceneId().equals(bean.getSceneId())) {
                        count++;
                    }
                }
            }
            if (count >= bean.getRepeatLimit()) {
                Toast.makeText(this, this.getResources().getString(R.string.room_added_limit_tit),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (tag instanceof RoomDress) {
            RoomDress bean = (RoomDress) tag;
            int count = 0;
            for (h sticker : stickerView.getStickers()) {
                if (sticker == null) {
                    continue;
                }
                if (sticker.l() instanceof RoomDress) {
                    RoomDress existing = (RoomDress) sticker.l();
                    if (existing.getDressupId().equals(bean.getDressupId())) {
                        count++;
                    }
                }
            }
            if (count >= bean.getRepeatLimit()) {
                Toast.makeText(this, this.getResources().getString(R.string.room_added_limit_tit),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // x and y arrive in canvas units measured from the room centre, with y pointing up;
        // multiplying by each converts them to screen pixels.
        float each = this.getScreenHeight() * 1.0f / canvasHeight;
        x = x * each;
        y = y * each;
        // 以竖直方向填充,保证高完全展开,宽度左右各剪掉一半
        final int screenWidth = getScreenWidth();
        final int screenHeight = getScreenHeight();
        final int roomWidth = (int) (screenHeight * canvasRatio);
        final int mRoomInitX = (int) ((roomWidth - screenWidth) / 2f);
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        final float offsetCenterX = intrinsicWidth / 2f;
        final float offsetCenterY = intrinsicHeight / 2f;
        // 房间左侧超出屏幕 mRoomInitX,因此需要减去
        final float roomCenterX = roomWidth / 2f;
        final float roomCenterY = screenHeight / 2f;
        // 贴纸中心处于房间中心再加上偏移,换算到贴纸左上角
        final float mx = -mRoomInitX - offsetCenterX + roomCenterX + x;
        // Worked example: screen 960x540 and canvas 2160x1080 give each 0.5, so x 200 and y 100
        // become 100 and 50. With a 100x80 image, roomWidth is 1080 and mRoomInitX 60. Then mx =
        // -60 - 50 + 540 + 100 = 530 and my = -40 + 270 - 50 = 180, placing the unscaled image's
        // centre at 580, 220, the same point as screenCenterX and screenCenterY below.
        final float my = -offsetCenterY + roomCenterY - y;

        // 贴纸中心的屏幕坐标
        final float screenCenterX = getScreenWidth() / 2f + x;
        final float screenCenterY = getScreenHeight() / 2f - y;
        d drawableSticker = new d(this, drawable);
        drawableSticker.r();
        drawableSticker.a(tag);

        // This path passes false as the second argument where addStickerAtIndex passes true, and
        // forwards showBorder as the last argument.
        stickerView.a(drawableSticker, false, layerIndex, mx, my,
                scaleX * each, scaleY * each, screenCenterX, screenCenterY,
                true, true, showBorder);
        if (horizontalFlipped) {
            stickerView.b(drawableSticker, 1);
        }
        if (showBorder) {
            // 显示边框时,居中编辑
            float mAverageCenterX = screenCenterX - getScreenWidth() / 2f;
            // The argument is the centre's distance from screen middle, negated: a sticker centred
            // at 580 on a 960-wide screen gives -100.
            stickerView.a(-mAverageCenterX);
        }
    }

    /**
     * 在指定位置添加贴纸
     */
    private void addStickerAtIndex(Drawable drawable,
                                   float x, float y, float scaleX, float scaleY,
                                   int layerIndex, @NonNull Object tag,
                                   boolean horizontalFlipped) {
        // Same coordinate conversion as addStickerWithBorder, without the repeat-limit check and
        // with no border; onSceneToggled uses it to put a reloaded scene back at a known list
        // index.
        float each = this.getScreenHeight() * 1.0f / canvasHeight;
        x = x * each;
        y = y * each;
        // 以竖直方向填充,保证高完全展开,宽度左右各剪掉一半
        final int screenWidth = getScreenWidth();
        final int screenHeight = getScreenHeight();
        final int roomWidth = (int) (screenHeight * canvasRatio);
        final int mRoomInitX = (int) ((roomWidth - screenWidth) / 2f);
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        final float offsetCenterX = intrinsicWidth / 2f;
        final float offsetCenterY = intrinsicHeight / 2f;
        // 房间左侧超出屏幕 mRoomInitX,因此需要减去
        final float roomCenterX = roomWidth / 2f;
        final float roomCenterY = screenHeight / 2f;
        // 贴纸中心处于房间中心再加上偏移,换算到贴纸左上角
        final float mx = -mRoomInitX - offsetCenterX + roomCenterX + x;
        final float my = -offsetCenterY + roomCenterY - y;

        // 贴纸中心的屏幕坐标
        final float screenCenterX = getScreenWidth() / 2f + x;
        final float screenCenterY = getScreenHeight() / 2f - y;
        d drawableSticker = new d(this, drawable);
        drawableSticker.r();
        // 设置标签
        drawableSticker.a(tag);

        stickerView.a(drawableSticker, true, layerIndex, mx, my,
                scaleX * each, scaleY * each, screenCenterX, screenCenterY,
                true, true, false);
        if (horizontalFlipped) {
            stickerView.b(drawableSticker, 1);
        }
    }

    /**
     * 初始化控制器
     */
    private void initBottomControls() {
        // The controller is built around hideButton, roomBottomLayout and clearAllButton with a
        // 100dp value; while it runs, hideButton is marked selected, which switches its state
        // drawable.
        hideController = new DressController(null, null,
                DensityUtil.dpToPx(this, 100), hideButton, roomBottomLayout, clearAllButton);
        hideController.setListener(new DressController.DressControllerListener() {
            @Override
            public void onRunStateFinished(boolean finish) {
            }

            @Override
            public void onRunStateChanged(boolean running) {
                hideButton.setSelected(running);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {// 左上角返回按钮
                this.onBackPressed();
                break;
            }
            case R.id.iv_clear_all: {// 清空画板
                // The clear dialog is created once, but its listener is set again on every click;
                // confirming asks roomFragment to clear everything.
                if (clearAllDialog == null) {
                    clearAllDialog = new ClearDialog(this,
                            this.getResources().getString(R.string.clear_txt_tit),
                            this.getResources().getString(R.string.clear_confirm_tit),
                            this.getResources().getString(R.string.clear_cancel_tit));
                }
                clearAllDialog.setListener(new ClearDialog.ClearDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (roomFragment != null) {
                            roomFragment.refreshAll();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                clearAllDialog.show();
                break;
            }
            case R.id.iv_save: {// 右上角保存按钮
                // Saving needs at least one sticker on the board; otherwise the click does
                // nothing.
                if (stickerView.getStickers() == null || stickerView.getStickers().size() < 1) {
                    return;
                }
                this.showDialog();
                // After the upload, which is skipped when nothing changed, the screen image is
                // drawn and written on a new thread. The UI thread then logs analytics, marks the
                // room saved and opens the save fragment in mode 0 with the new file.
                this.saveRoomToServer(new SaveRoomCallback() {
                    @Override
                    public void onSaved() {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // 保存房间的截图
                                exportScreenImage();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scene stickers are counted on the UI thread after the
                                        // export, for the character-count event.
                                        int characterCount = 0;
                                        for (h sticker : stickerView.getStickers()) {
                                            if (sticker == null) {
                                                continue;
                                            }
                                            if (sticker.l() instanceof SceneData) {
                                                characterCount++;
                                            }
                                        }
                                        Analytics.trackEvent(EditRoomActivity.this, "room_save_character_count", String.valueOf(characterCount));
                                        Analytics.trackEvent(EditRoomActivity.this, "room_save");
                                        AppPrefs.setHasSaved(EditRoomActivity.this);
                                        showSaveFragment(true);
                                        saveFragment.applyPhotoLayout(0, savedImagePath);
                                        dismissDialog();
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onSaveFailed() {
                        dismissDialog();
                    }
                });
                break;
            }
            case R.id.iv_hide: {// 左下角显示/隐藏按钮
                // controllerHidden records the user's own choice; setupStickerView's f callback
                // reads it to decide whether editing a sticker may hide the toolbar and restore it
                // later.
                if (controllerHidden) {
                    hideController.show();
                    controllerHidden = false;
                } else {
                    hideController.hide();
                    controllerHidden = true;
                }
                break;
            }
            case R.id.close_cl_share:
                // 关闭分享操作
                shareLayout.startAnimation(shareExitAnim);
                // The panel goes to GONE at once while the exit animation starts.
                shareLayout.setVisibility(View.GONE);
                break;
            // Every share button sends the same web page from createShareWebPage with
            // platform-specific title and text strings; the Weibo case alone also attaches a
            // description text.
            case R.id.matter_share_qq:
                Analytics.trackEvent(this, "room_unlock_share_select", "QQ");
                // 分享标题
                String tit_qq = getResources().getString(R.string.setting_share_tit_qq);
                // 分享内容
                String content_qq = getResources().getString(R.string.setting_share_content_qq);
                new ShareAction(EditRoomActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(createShareWebPage(tit_qq, content_qq))
                        .setCallback(shareListener).share();
                break;
            case R.id.matter_share_zone:
                Analytics.trackEvent(this, "room_unlock_share_select", "QQ\u7a7a\u95f4");
                // 分享标题
                String tit_zone = getResources().getString(R.string.setting_share_tit_qzone);
                // 分享内容
                String content_zone = getResources().getString(R.string.setting_share_content_qzone);
                new ShareAction(EditRoomActivity.this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(createShareWebPage(tit_zone, content_zone))
                        .setCallback(shareListener).share();
                break;
            case R.id.matter_share_wechat:
                Analytics.trackEvent(this, "room_unlock_share_select", "\u5fae\u4fe1");
                // 分享标题
                String tit_wechat = getResources().getString(R.string.setting_share_tit_weixin);
                // 分享内容
                String content_wechat = getResources().getString(R.string.setting_share_content_weixin);
                new ShareAction(EditRoomActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(createShareWebPage(tit_wechat, content_wechat))
                        .setCallback(shareListener).share();
                break;

            case R.id.matter_share_pyq:
                Analytics.trackEvent(this, "room_unlock_share_select", "\u670b\u53cb\u5708");
                // 分享标题
                String tit_pyq = getResources().getString(R.string.setting_share_tit_pyq);
                // 分享内容
                String content_pyq = getResources().getString(R.string.setting_share_content_pyq);
                new ShareAction(EditRoomActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(createShareWebPage(tit_pyq, content_pyq))
                        .setCallback(shareListener).share();
                break;

            case R.id.matter_share_weibo:
                Analytics.trackEvent(this, "room_unlock_share_select", "\u5fae\u535a");
                // 分享标题
                String tit_weibo = getResources().getString(R.string.setting_share_tit_sina);
                // 分享内容
                String content_weibo = getResources().getString(R.string.setting_share_content_sina);
                // 微博会添加分享描述
                String share_des_weibo = getResources().getString(R.string.setting_share_des_sina);
                new ShareAction(EditRoomActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(createShareWebPage(tit_weibo, content_weibo))
                        .withText(share_des_weibo)
                        .setCallback(shareListener).share();
                break;
            default:
                break;
        }
    }

    /**
     * 创建分享的网页
     */
    private UMWeb createShareWebPage(String shareTit, String shareContent) {
        // The link is always the app's fixed share URL; only the title, the description and the
        // bundled thumbnail are set per call.
        UMWeb web = new UMWeb(CommConfig.APP_SHARE_URL);
        web.setTitle(shareTit);
        web.setDescription(shareContent);
        web.setThumb(new UMImage(EditRoomActivity.this, R.mipmap.share_icon));
        return web;
    }

    /**
     * Shared by every share button. Success logs the platform, shows a toast dialog for two
     * seconds, hides the share panel and unlocks packageId through onPackageTapped. Error and
     * cancel show a toast that starts with the platform enum's name. Each callback does nothing
     * once the activity is finishing or destroyed.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (EditRoomActivity.this.isDestroyed || EditRoomActivity.this.isFinishing()) {
                return;
            }
            // 分享各个媒介相关事件
            switch (platform) {
                case WEIXIN:
                    Analytics.trackEvent(EditRoomActivity.this, "room_unlock_share_success", "\u5fae\u4fe1");
                    break;
                case WEIXIN_CIRCLE:
                    Analytics.trackEvent(EditRoomActivity.this, "room_unlock_share_success", "\u670b\u53cb\u5708");
                    break;
                case QZONE:
                    Analytics.trackEvent(EditRoomActivity.this, "room_unlock_share_success", "QQ\u7a7a\u95f4");
                    break;
                case QQ:
                    Analytics.trackEvent(EditRoomActivity.this, "room_unlock_share_success", "QQ");
                    break;
                case SINA:
                    Analytics.trackEvent(EditRoomActivity.this, "room_unlock_share_success", "\u5fae\u535a");
                    break;
            }
            final PaySuccessDialog toastDialog = new PaySuccessDialog(EditRoomActivity.this, 2, EditRoomActivity.this.getResources().getString(R.string.toast_unlock_success));
            toastDialog.show();
            // The toast dialog is closed 2000 ms after it is shown.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    toastDialog.dismiss();
                }
            }, 2000);

            //分享成功 分享弹框动画消失
            if (shareLayout != null && shareExitAnim != null) {
                shareLayout.startAnimation(shareExitAnim);
                shareLayout.setVisibility(View.GONE);
            }
            //解锁分享的包
            onPackageTapped(packageId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (EditRoomActivity.this.isDestroyed || EditRoomActivity.this.isFinishing()) {
                return;
            }
            String toast = platform + EditRoomActivity.this.getResources().getString(R.string.sharephoto_msg_fail);
            Toast.makeText(EditRoomActivity.this, toast, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (EditRoomActivity.this.isDestroyed || EditRoomActivity.this.isFinishing()) {
                return;
            }
            String toast = platform + EditRoomActivity.this.getResources().getString(R.string.sharephoto_msg_cancel);
            Toast.makeText(EditRoomActivity.this, toast, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Returns the RoomDress held in the value from l(), or null for a null sticker or any other
     * kind of value.
     */
    public RoomDress getRoomDress(h sticker) {
        if (sticker == null) {
            return null;
        }
        if (sticker.l() instanceof RoomDress) {
            return (RoomDress) sticker.l();
        } else {
            return null;
        }
    }

    /**
     * True only for dresses of type 1 or 2; scenes and type-3 furniture return false.
     */
    public boolean isWallOrFloorSticker(h sticker) {
        if (sticker == null) {
            return false;
        }
        if (sticker.l() instanceof RoomDress) {
            RoomDress bean = (RoomDress) sticker.l();
            if (bean.getStickerType() == 1 || bean.getStickerType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the fixed slot for the type instead of scanning the board. A wall is looked for at
     * index 0 only; a floor is looked for at index 1 when a wall holds index 0, and at index 0
     * otherwise. Any other position returns false.
     */
    public boolean hasStickerOfType(int position) {
        switch (position) {
            case 1: {
                if (stickerView.getStickers().size() > 0) {
                    RoomDress bean = getRoomDress(stickerView.getStickers().get(0));
                    return null != bean && bean.getStickerType() == 1;
                } else {
                    return false;
                }
            }
            case 2: {
                if (hasWallDress()) {
                    if (stickerView.getStickers().size() > 1) {
                        RoomDress bean = getRoomDress(stickerView.getStickers().get(1));
                        return null != bean && bean.getStickerType() == 2;
                    } else {
                        return false;
                    }
                } else {
                    if (stickerView.getStickers().size() > 0) {
                        RoomDress bean = getRoomDress(stickerView.getStickers().get(0));
                        return null != bean && bean.getStickerType() == 2;
                    } else {
                        return false;
                    }
                }
            }
            default:
                return false;
        }
    }

    /**
     * True when the first sticker is a type-1 dress; an empty board returns false.
     */
    public boolean hasWallDress() {
        if (stickerView.getStickers().size() > 0) {
            final RoomDress bean = getRoomDress(stickerView.getStickers().get(0));
            return null != bean && bean.getStickerType() == 1;
        } else {
            return false;
        }
    }

    /**
     * 按层级找到插入位置:插在第一个层级更高的贴纸之前
     */
    public int findLayerInsertIndex(@NonNull Object bean) {
        // Ties go after existing stickers: with board layers 0, 0, 3, 5 a new layer-3 sticker gets
        // index 3, between the 3 and the 5, and a layer above all gets the board size. Any value
        // that is not a RoomDress is cast to SceneData, for the new bean and for each board
        // sticker.
        int layer;
        if (bean instanceof RoomDress) {
            RoomDress dress = (RoomDress) bean;
            layer = dress.getLayerIndex();
        } else {
            SceneData data = (SceneData) bean;
            layer = data.getLayerIndex();
        }
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            h sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            int currentLayer;
            if (sticker.l() instanceof RoomDress) {
                RoomDress oldDress = (RoomDress) sticker.l();
                currentLayer = oldDress.getLayerIndex();
            } else {
                SceneData oldData = (SceneData) sticker.l();
                currentLayer = oldData.getLayerIndex();
            }
            if (currentLayer > layer) {
                return i;
            }
        }
        return stickerView.getStickers().size();
    }

    /**
     * 获取需要插入贴纸的位置,保证如果有墙纸地板在墙纸地板上
     */
    public int findStickerInsertIndex(Object bean) {
        // SparseArray keeps keys sorted and indexOfValue compares by identity, so the rank is this
        // exact object's position among the indexes recorded by onDressChosen and onSceneChosen;
        // both callers store the bean before calling.
        int insertBaseIndex = stickerTags.indexOfValue(bean);
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            h sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            int currentIndex = stickerTags.indexOfValue(sticker.l());
            // currentIndex == -1 说明该贴纸不在按序号缓存的贴纸中
            if (currentIndex == -1 && getLayerIndexOf(sticker.l()) > getLayerIndexOf(stickerTags.valueAt(insertBaseIndex))) {
                return i;
            }
            // The first ranked sticker with a later rank marks the spot, but the result is moved
            // past the wall and floor. If that sticker is at i = 0, the result becomes 1 after a
            // wall or floor at index 0, or 2 when a floor sits at index 1.
            if (currentIndex > insertBaseIndex) {
                // 保证插在墙纸和地板之上
                if (stickerView.getStickers().size() > 1) {
                    RoomDress bean2 = getRoomDress(stickerView.getStickers().get(1));
                    if (bean2 != null && bean2.getStickerType() == 2 && i < 2) {
                        return 2;
                    }
                }
                if (stickerView.getStickers().size() > 0) {
                    RoomDress bean1 = getRoomDress(stickerView.getStickers().get(0));
                    if (bean1 != null && (bean1.getStickerType() == 1 ||
                            bean1.getStickerType() == 2) && i < 1) {
                        return 1;
                    }
                }
                return i;
            }
        }
        // 说明在末尾添加
        return stickerView.getStickers().size();
    }

    /**
     * 获取标签的层级
     *
     * @param tag 标签
     */
    public int getLayerIndexOf(@NonNull Object tag) {
        // Any other value gives -1, below every non-negative layer in the comparison in
        // findStickerInsertIndex.
        if (tag instanceof RoomDress) {
            final RoomDress oldDress = (RoomDress) tag;
            return oldDress.getLayerIndex();
        } else if (tag instanceof SceneData) {
            final SceneData oldDress = (SceneData) tag;
            return oldDress.getLayerIndex();
        } else {
            return -1;
        }
    }

    /**
     * 移动到最上层
     */
    public void moveStickerToTop(h v) {
        // The sticker is removed first so that the last remaining sticker supplies the top layer.
        // With no other sticker on the board, nothing is moved.
        if (stickerView.getStickers().size() < 2) {
            return;
        }
        // The moved sticker takes the top sticker's layer number rather than one above it, so both
        // share a layer and their order rests on list position, which findLayerInsertIndex also
        // respects by placing equal layers after existing ones.
        stickerView.getStickers().remove(v);
        h topSticker = stickerView.getStickers().get(
                stickerView.getStickerCount() - 1);
        // 取最上层贴纸的层级
        int layerIndex;
        if (topSticker.l() instanceof RoomDress) {
            RoomDress bean = (RoomDress) topSticker.l();
            layerIndex = bean.getLayerIndex();
        } else {
            SceneData bean = (SceneData) topSticker.l();
            layerIndex = bean.getLayerIndex();
        }
        if (v.l() instanceof RoomDress) {
            RoomDress bean = (RoomDress) v.l();
            bean.setLayerIndex(layerIndex);
        } else {
            SceneData bean = (SceneData) v.l();
            bean.setLayerIndex(layerIndex);
        }
        stickerView.getStickers().add(v);
    }

    /**
     * 创建保存时需要上传的贴纸信息
     */
    private List<StickerData> buildStickerDataList() {
        //noinspection unchecked
        List<Sticker> stickerList = (List) stickerView.getStickers();
        // Returns null when the board has no sticker list; null stickers are skipped.
        if (stickerList == null) {
            return null;
        }
        List<StickerData> dataList = new ArrayList<>();
        for (int i = 0; i < stickerList.size(); i++) {
            h sticker = (h) stickerList.get(i);
            if (sticker == null) {
                continue;
            }
            if (sticker.l() instanceof RoomDress) {
                RoomDress bean = (RoomDress) sticker.l();
                // Wall and floor entries keep only id, type 1 and layer, because addTiledRoomDress
                // and addRoomDress lay them over the whole room anyway; furniture also gets ratio,
                // position and flip from fillStickerData.
                if (bean.getStickerType() == 1 || bean.getStickerType() == 2) {
                    StickerData data = new StickerData();
                    data.setId(bean.getDressupId());
                    data.setType(1);
                    data.setLayerIndex(bean.getLayerIndex());
                    dataList.add(data);
                } else {
                    StickerData data = new StickerData();
                    this.fillStickerData(sticker, data);
                    data.setId(bean.getDressupId());
                    data.setType(1);
                    data.setLayerIndex(bean.getLayerIndex());
                    dataList.add(data);
                }
            }
            // Scenes are stored as type 2 with the full position data.
            if (sticker.l() instanceof SceneData) {
                SceneData bean = (SceneData) sticker.l();
                StickerData data = new StickerData();
                this.fillStickerData(sticker, data);
                data.setId(bean.getSceneId());
                data.setType(2);
                data.setLayerIndex(bean.getLayerIndex());
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * 给贴纸设置所需要的信息
     */
    private void fillStickerData(@NonNull h sticker, @NonNull StickerData data) {
        // Reverses the placement conversion: ratio is c() divided by each, and the point from h()
        // becomes canvas units around the screen centre with y upward. On a 960x540 screen with
        // each 0.5, a point at 580, 220 gives xAxis round(100 / 0.5) = 200 and yAxis round(50 /
        // 0.5) = 100, the values addStickerWithBorder took in.
        float each = this.getScreenHeight() * 1.0f / canvasHeight;
        // 设置比例
        data.setRatio(sticker.c() / each);
        PointF point = sticker.h();
        // 以屏幕中点为基准,x 从左向右,y 从下向上,换算为画布坐标
        data.setxAxis(Math.round((point.x - getScreenWidth() / 2f) / each));
        data.setyAxis(Math.round((getScreenHeight() / 2f - point.y) / each));
        data.setFlip(sticker.n());
    }

    /**
     * 房间中有改动时,包括保存的房间
     *
     * @return true 说明有改动
     */
    public boolean hasUnsavedChanges() {
        // Decision order: featured stickers always count as a change, and an empty baseline with
        // an empty board does not. An empty baseline also counts as unchanged when
        // differsFromSavedList is true. Two non-empty lists differ on size or on any field at the
        // same index, with ratio compared as an exact float. Every other case, such as a saved
        // room with an empty board, is a change.
        final List<StickerData> existData = buildStickerDataList();
        if (usingFeaturedDresses) {
            return true;
        }
        // 没有保存过房间内容,当前房间也为空
        if (isStickerListEmpty(savedStickerData) && isStickerListEmpty(existData)) {
            return false;
        }

        // 没有保存过房间内容,当前房间与默认房间一致
        if (isStickerListEmpty(savedStickerData) && differsFromSavedList(existData)) {
            return false;
        }

        // 备份房间与当前房间数据不一致
        if (!isStickerListEmpty(savedStickerData) && !isStickerListEmpty(existData)) {
            if (savedStickerData.size() != existData.size()) {
                return true;
            }
            // The comparison is positional, so the same stickers in a different order count as a
            // change.
            for (int i = 0; i < savedStickerData.size(); i++) {
                if (savedStickerData.get(i).getType() != existData.get(i).getType() ||
                        !savedStickerData.get(i).getId().equals(existData.get(i).getId()) ||
                        savedStickerData.get(i).getLayerIndex() != existData.get(i).getLayerIndex() ||
                        savedStickerData.get(i).getRatio() != existData.get(i).getRatio() ||
                        savedStickerData.get(i).getxAxis() != existData.get(i).getxAxis() ||
                        savedStickerData.get(i).getyAxis() != existData.get(i).getyAxis() ||
                        savedStickerData.get(i).isFlip() != existData.get(i).isFlip()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Null and empty lists both count as empty.
     */
    private boolean isStickerListEmpty(List<StickerData> list) {
        return list == null || list.size() < 1;
    }

    /**
     * True only when roomFragment exists and reports no sticker changes for the list;
     * hasUnsavedChanges treats true as unchanged.
     */
    private boolean differsFromSavedList(List<StickerData> list) {
        return roomFragment != null && !roomFragment.hasStickerChanges(list);
    }

    /**
     * 按画板的固定大小导出截屏图片
     */
    public void exportFixedSizeImage() {
        // Runs on the thread started by onDismiss. The canvas-size bitmap is allocated on the
        // first export and reused afterwards, keeping that first size; each export repaints it
        // white before the board is drawn with roomOffsetX.
        int width = canvasWidth;
        int height = canvasHeight;
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.WHITE);
        // save and restore keep any transform applied while drawing the board from affecting the
        // watermark drawn afterwards.
        canvas.save();
        stickerView.a(canvas, roomOffsetX, height);
        canvas.restore();
        if (AccountManager.getInstance(this).isWatermarkEnabled()) {
            if (watermarkBitmap == null) {
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            }
            int wWidth = watermarkBitmap.getWidth();
            int wHeight = watermarkBitmap.getHeight();
            // The watermark scale is the screen-to-canvas factor and its padding 5% of the canvas
            // height. With a 1080 canvas, a 540 screen and a 100px-high watermark, it is drawn at
            // scale 0.5, 54 px from the left, with its top at 1080 - 54 - 50 = 976.
            float wScale = getScreenHeight() * 1.0f / canvasHeight;
            float padding = canvasHeight * 0.05f;
            Matrix matrix = new Matrix();
            matrix.setScale(wScale, wScale);
            matrix.postTranslate(padding, height - padding - wHeight * wScale);
            canvas.drawBitmap(watermarkBitmap, matrix, null);
        }
        writeSavedImage(canvasBitmap);
    }

    /**
     * Writes the picture as a JPEG at quality 100, named by the current time in milliseconds, and
     * points savedImagePath at it. A failed write removes the file and keeps the previous path.
     */
    private void writeSavedImage(Bitmap bitmap) {
        String path = CacheDirUtils.getCacheDirPath(this) + "/" + System.currentTimeMillis() + ".jpg";
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(path);
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close also counts as a failed write, so the partly written file is
                    // deleted.
                    written = false;
                }
            }
        }
        if (written) {
            savedImagePath = path;
        } else {
            new File(path).delete();
        }
    }

    /**
     * 缓存当前屏幕截图
     */
    public void exportScreenImage() {
        // Runs on the thread started by the save button. The image is at least canvasHeight tall:
        // a 1280x720 screen with a 1080 canvas is rendered at 1920x1080 through the integer sum
        // 1280 * 1080 / 720. The bitmap is allocated once and reused like canvasBitmap.
        int height = getScreenHeight();
        int width = getScreenWidth();
        // 屏幕高度小于画板高度时,按画板高度放大
        if (height < canvasHeight) {
            height = canvasHeight;
            width = (int) (getScreenWidth() * height / getScreenHeight() * 1.0f);
        }
        if (screenBitmap == null) {
            screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screenBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        stickerView.a(canvas, height);
        canvas.restore();
        if (AccountManager.getInstance(this).isWatermarkEnabled()) {
            if (watermarkBitmap == null) {
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            }
            int wWidth = watermarkBitmap.getWidth();
            int wHeight = watermarkBitmap.getHeight();
            // The watermark is scaled to a quarter of the shorter side and padded by 5% of it. On
            // a 1920x1080 image with a 100px-high watermark, height is shorter: scale 270 / 100 =
            // 2.7, padding 54, top at 1080 - 54 - 270 = 756.
            float wScale;
            float padding;
            // 避免水印太小
            if (width < height) {
                wScale = (width * 0.25f) / wWidth;
                // 左下角留出 5% 的边距
                padding = width * 0.05f;
            } else {
                wScale = (height * 0.25f) / wHeight;
                // 左下角留出 5% 的边距
                padding = height * 0.05f;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(wScale, wScale);
            matrix.postTranslate(padding, height - padding - wHeight * wScale);
            canvas.drawBitmap(watermarkBitmap, matrix, null);
        }
        writeSavedImage(screenBitmap);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the save fragment, then the character guide, then
        // the furniture guide; only then is the room checked for unsaved changes.
        if (isFragmentVisible(saveFragment)) {
            showSaveFragment(false);
            return;
        }
        if (null != characterGuideLayout && characterGuideLayout.getVisibility() == View.VISIBLE) {
            this.initDialog();
            return;
        }
        if (furnitureGuideLayout != null && furnitureGuideLayout.getVisibility() == View.VISIBLE) {
            this.initScreenSize();
            return;
        }
        if (hasUnsavedChanges()) {
            // The exit dialog is built once. Confirm leaves without saving. Cancel uploads the
            // board, updates the baseline on success and then leaves; a network error or non-zero
            // code keeps the user here with a toast.
            if (exitDialog == null) {
                exitDialog = new ConfirmDialog(this,
                        this.getResources().getString(R.string.clear_room_txt_tit),
                        this.getResources().getString(R.string.clear_room_logout),
                        this.getResources().getString(R.string.clear_room_save_logout),
                        false, true);
                exitDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Calling super skips this override, so the unsaved check does not run a
                        // second time on the way out.
                        EditRoomActivity.super.setTransitionStyle(true, 2);
                        EditRoomActivity.super.onBackPressed();
                    }

                    @Override
                    public void onCancel() {
                        // 保存房间后退出
                        EditRoomActivity.this.showDialog();

                        if (apiClient == null) {
                            apiClient = new RoomApiClient(EditRoomActivity.this);
                        }
                        apiClient.saveRoom(buildStickerDataList(), new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                if (EditRoomActivity.this.isDestroyed) {
                                    return;
                                }
                                EditRoomActivity.this.dismissDialog();
                                Toast.makeText(EditRoomActivity.this, EditRoomActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(final String response, int id) {
                                if (EditRoomActivity.this.isDestroyed) {
                                    return;
                                }
                                EditRoomActivity.this.dismissDialog();
                                SimpleResult result = new JsonParser().fromJson(response, SimpleResult.class);
                                if (result == null) {
                                    return;
                                }
                                if (result.getCode() != 0) {
                                    Toast.makeText(EditRoomActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                savedStickerData = buildStickerDataList();
                                usingFeaturedDresses = false;

                                AppPrefs.setHasSaved(EditRoomActivity.this);

                                EditRoomActivity.super.setTransitionStyle(true, 2);
                                EditRoomActivity.super.onBackPressed();
                            }
                        });
                    }
                });
            }
            exitDialog.show();
        } else {
            setTransitionStyle(true, 2);
            super.onBackPressed();
        }
    }

    /**
     * Hides the furniture guide; once the stub has inflated, ViewStub passes the visibility on to
     * the inflated layout, which onBackPressed checks.
     */
    public void initScreenSize() {
        furnitureGuideStub.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the character guide the same way; onBackPressed and the guide's edit image both call
     * it.
     */
    public void initDialog() {
        characterGuideStub.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCategoryChanged(String categoryId) {
        // categoryId is the category that every later loadData call from this activity reloads.
        this.categoryId = categoryId;
    }

    @Override
    public void onClearAll() {
        // Making the stub visible inflates the character guide on first use; the layout is looked
        // up afterwards so onBackPressed can test its visibility, and the edit image hides it
        // again.
        characterGuideStub.setVisibility(View.VISIBLE);
        characterGuideLayout = (ConstraintLayout) this.findViewById(R.id.layout_character_guide);

        ImageView mIvEdit;
        mIvEdit = (ImageView) findViewById(R.id.iv_edit_character);
        mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();
            }
        });

        ImageView mIvGuideGirlEdit;
        mIvGuideGirlEdit = (ImageView) findViewById(R.id.iv_guide_girl_edit);
        AnimatedImageUtils.setAnimationResource(mIvGuideGirlEdit,
                R.raw.guide_character);
        AnimatedImageUtils.startAnimation(mIvGuideGirlEdit);
    }

    @Override
    public void onPermissionNeeded() {

        // Inflates the furniture guide the same way and starts one animation for each control
        // icon: delete, top, flip and zoom.
        furnitureGuideStub.setVisibility(View.VISIBLE);
        furnitureGuideLayout = (ConstraintLayout) this.findViewById(R.id.layout_furniture_guide);

        ImageView mIvEdit;
        mIvEdit = (ImageView) findViewById(R.id.iv_edit_room);
        mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initScreenSize();
            }
        });

        ImageView mIvGuideDelete;
        mIvGuideDelete = (ImageView) findViewById(R.id.iv_guide_delete);
        AnimatedImageUtils.setAnimationResource(mIvGuideDelete,
                R.raw.guide_delete);
        AnimatedImageUtils.startAnimation(mIvGuideDelete);

        ImageView mIvGuideTop;
        mIvGuideTop = (ImageView) findViewById(R.id.iv_guide_top);
        AnimatedImageUtils.setAnimationResource(mIvGuideTop,
                R.raw.guide_top);
        AnimatedImageUtils.startAnimation(mIvGuideTop);

        ImageView mIvGuideFlip;
        mIvGuideFlip = (ImageView) findViewById(R.id.iv_guide_flip);
        AnimatedImageUtils.setAnimationResource(mIvGuideFlip,
                R.raw.guide_flip);
        AnimatedImageUtils.startAnimation(mIvGuideFlip);

        ImageView mIvGuideZoom;
        mIvGuideZoom = (ImageView) findViewById(R.id.iv_guide_zoom);
        AnimatedImageUtils.setAnimationResource(mIvGuideZoom,
                R.raw.guide_zoom);
        AnimatedImageUtils.startAnimation(mIvGuideZoom);
    }

    @Override
    public void onSceneSelected(SceneData bean) {
        if (bean == null) {
            return;
        }
        Analytics.trackEvent(this, "room_character_edit");
        // The scene id is kept for onResume, which hands it back to roomFragment when a scene
        // update is flagged; the scene's dress data goes to the editor as JSON.
        sceneId = bean.getSceneId();
        MainActivity.startRoomEdit(EditRoomActivity.this, "roomEditAction", bean.getSceneId(),
                new JsonParser().toJson(bean.getDressupJson()));
    }

    @Override
    public void onPackageOpened(String packageId) {
        this.packageId = packageId;
        Analytics.trackEvent(this, "room_unlock_share_click", packageId);
        // clearAnimation stops a running exit animation before the panel is shown and the enter
        // animation starts.
        shareLayout.clearAnimation();
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.startAnimation(shareEnterAnim);
    }

    @Override
    public void onCategoryCleared() {
        // Clearing a category undoes a manual hide so the toolbar is visible again.
        if (controllerHidden) {
            // 显示控制器
            hideController.show();
            controllerHidden = false;
        }
    }

    @Override
    public void showPurchase(String name, String productId, String price, String source) {
        // paySource 8 marks this screen as the purchase origin; the payment callback in
        // initPaymentFragment only reacts while it still holds 8.
        AppPrefs.paySource = 8;
        paymentFragment.show(name, productId, price, source);
    }

    @Override
    public void onPackageTapped(final String packageId) {
        // Unlocks the package on the server. Success reloads the current category, a non-zero code
        // shows the server message, and a network error only closes the wait dialog.
        this.showDialog();
        if (apiClient == null) {
            apiClient = new RoomApiClient(this);
        }
        apiClient.unlockPackage(packageId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                EditRoomActivity.this.dismissDialog();
            }

            @Override
            public void onResponse(final String response, int id) {
                if (EditRoomActivity.this.isDestroyed) {
                    return;
                }
                // 关闭等待对话框
                EditRoomActivity.this.dismissDialog();
                SimpleResult result = new JsonParser().fromJson(response, SimpleResult.class);
                if (result == null) {
                    return;
                }
                if (result.getCode() != 0) {
                    Toast.makeText(EditRoomActivity.this, result.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 刷新家具列表
                if (roomFragment != null) {
                    roomFragment.loadData(categoryId, "");
                }
            }
        });
    }

    @Override
    public void onSceneApplied(final SceneData data, final boolean horizontalFlipped, final boolean showBorder) {
        if (data == null) {
            return;
        }
        // The preview loads asynchronously; when ready its current frame is added at the slot
        // found by layer, with the scene's own coordinates and one ratio for both axes, subject to
        // the repeat limit.
        ImageLoader.with(this).load(data.getPreview())
                .into(new ResourceTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        if (isDestroyed) {
                            return;
                        }
                        addStickerWithBorder(resource.getCurrent(), findLayerInsertIndex(data),
                                data.getxAxis(), data.getyAxis(),
                                data.getRatio(), data.getRatio(),
                                data, horizontalFlipped, showBorder);
                    }
                });
    }

    @Override
    public void onSceneToggled(final SceneData data, final boolean horizontalFlipped) {
        if (data == null) {
            return;
        }
        // For each board sticker with this scene id, the current position and ratio are captured
        // now, before the image load, and the reloaded frame is later added at that sticker's list
        // index i with those values.
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            h sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            if (sticker.l() instanceof SceneData) {
                SceneData bean = (SceneData) sticker.l();
                if (data.getSceneId().equals(bean.getSceneId())) {
                    StickerData stickerData = new StickerData();
                    fillStickerData(sticker, stickerData);
                    final int finalI = i;
                    ImageLoader.with(this).load(data.getPreview())
                            .into(new ResourceTarget<GifDrawable>() {
                                @Override
                                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                                    if (isDestroyed) {
                                        return;
                                    }
                                    addStickerAtIndex(resource.getCurrent(),
                                            stickerData.getxAxis(), stickerData.getyAxis(),
                                            stickerData.getRatio(), stickerData.getRatio(),
                                            finalI, data, horizontalFlipped);

                                }
                            });
                }
            }
        }
    }

    @Override
    public void onDressSelected(final RoomDress bean, final boolean horizontalFlipped, final boolean showBorder) {
        if (bean == null || TextUtils.isEmpty(bean.getImage())) {
            return;
        }
        // downloading blocks a second load of the same dress while one runs; both listener
        // callbacks clear it and ask the fragment to refresh that item.
        if (bean.isDownloading()) {
            return;
        }
        bean.setDownloading(true);
        if (roomFragment != null) {
            roomFragment.unselectDress(bean.getDressupId());
        }
        ImageRequestBuilder<String> request = ImageLoader.with(EditRoomActivity.this).load(bean.getImage());
        request.addListener(new ImageLoadListener<String, GifDrawable>() {
            @Override
            public boolean onException(Exception e, String model, ImageTarget<GifDrawable> target, boolean isFirstResource) {
                bean.setDownloading(false);
                if (roomFragment != null) {
                    roomFragment.updateDress(bean.getDressupId());
                }
                if (isDestroyed) {
                    return false;
                }
                Toast.makeText(EditRoomActivity.this,
                        EditRoomActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, String model, ImageTarget<GifDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                bean.setDownloading(false);
                if (roomFragment != null) {
                    roomFragment.updateDress(bean.getDressupId());
                }
                return false;
            }
        });
        request.into(new ResourceTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                if (isDestroyed) {
                    return;
                }
                // Type 1 is the wall and 2 the floor, each tiled when getIsTiled is 1 and
                // stretched otherwise; type 3 is placed by layer with its own coordinates; other
                // types are ignored.
                switch (bean.getStickerType()) {
                    case 1:
                        // 墙纸
                        if (bean.getIsTiled() == 1) {
                            addTiledRoomDress(1,
                                    resource.getCurrent(), roomWidth, roomOffsetX, bean);
                        } else {
                            addRoomDress(1, resource.getCurrent(), roomWidth,
                                    roomOffsetX, bean);
                        }
                        break;
                    case 2:
                        // 地板
                        if (bean.getIsTiled() == 1) {
                            addTiledRoomDress(2,
                                    resource.getCurrent(), roomWidth, roomOffsetX, bean);
                        } else {
                            addRoomDress(2, resource.getCurrent(), roomWidth,
                                    roomOffsetX, bean);
                        }
                        break;
                    case 3:
                        addStickerWithBorder(resource.getCurrent(),
                                findLayerInsertIndex(bean),
                                bean.getxAxis(), bean.getyAxis(), bean.getRatio(), bean.getRatio(), bean,
                                horizontalFlipped, showBorder);
                        break;
                    default:
                }
            }
        });
    }

    @Override
    public void onSceneChosen(final SceneData data, int index, final boolean horizontalFlipped, final boolean showBorder) {
        if (data == null) {
            return;
        }
        // The index is stored as this scene's rank before the load so findStickerInsertIndex can
        // place it among other ranked items; SparseArray.put replaces any entry already at that
        // index.
        stickerTags.put(index, data);
        ImageLoader.with(this).load(data.getPreview())
                .into(new ResourceTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        if (isDestroyed) {
                            return;
                        }
                        addStickerWithBorder(resource.getCurrent(), findStickerInsertIndex(data),
                                data.getxAxis(), data.getyAxis(),
                                data.getRatio(), data.getRatio(),
                                data, horizontalFlipped, showBorder);
                    }
                });
    }

    @Override
    public void onDressChosen(final RoomDress bean, int index, final boolean horizontalFlipped, final boolean showBorder) {
        if (bean == null || TextUtils.isEmpty(bean.getImage())) {
            return;
        }
        // Works like onDressSelected, except that the dress is ranked in stickerTags and type 3 is
        // placed by findStickerInsertIndex; no downloading check runs before the load, but both
        // callbacks still clear the flag.
        stickerTags.put(index, bean);
        if (roomFragment != null) {
            roomFragment.unselectDress(bean.getDressupId());
        }
        ImageRequestBuilder<String> request = ImageLoader.with(EditRoomActivity.this).load(bean.getImage());
        request.addListener(new ImageLoadListener<String, GifDrawable>() {
            @Override
            public boolean onException(Exception e, String model, ImageTarget<GifDrawable> target, boolean isFirstResource) {
                bean.setDownloading(false);
                if (roomFragment != null) {
                    roomFragment.updateDress(bean.getDressupId());
                }
                if (isDestroyed) {
                    return false;
                }
                Toast.makeText(EditRoomActivity.this,
                        EditRoomActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, String model, ImageTarget<GifDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                bean.setDownloading(false);
                if (roomFragment != null) {
                    roomFragment.updateDress(bean.getDressupId());
                }
                return false;
            }
        });
        request.into(new ResourceTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                if (isDestroyed) {
                    return;
                }
                switch (bean.getStickerType()) {
                    case 1:
                        // 墙纸
                        if (bean.getIsTiled() == 1) {
                            addTiledRoomDress(1,
                                    resource.getCurrent(), roomWidth, roomOffsetX, bean);
                        } else {
                            addRoomDress(1, resource.getCurrent(), roomWidth,
                                    roomOffsetX, bean);
                        }
                        break;
                    case 2:
                        // 地板
                        if (bean.getIsTiled() == 1) {
                            addTiledRoomDress(2,
                                    resource.getCurrent(), roomWidth, roomOffsetX, bean);
                        } else {
                            addRoomDress(2, resource.getCurrent(), roomWidth,
                                    roomOffsetX, bean);
                        }
                        break;
                    case 3:
                        addStickerWithBorder(resource.getCurrent(),
                                findStickerInsertIndex(bean),
                                bean.getxAxis(), bean.getyAxis(), bean.getRatio(), bean.getRatio(), bean,
                                horizontalFlipped, showBorder);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * 移除房间中与列表中家具相同的贴纸
     */
    @Override
    public void onDressListLoaded(List<RoomDress> roomDressList) {
        // Walks the board from the end so removals do not shift stickers still to be visited. Each
        // removed sticker goes to the operation listener's c callback, which for the listener from
        // setupStickerView clears the selection and reports walls or floors to roomFragment. A
        // single repaint follows at the end.
        for (int i = stickerView.getStickers().size() - 1; i >= 0; i--) {
            h sticker = stickerView.getStickers().get(i);
            RoomDress dress = getRoomDress(sticker);
            if (dress == null) {
                continue;
            }
            for (int j = 0; j < roomDressList.size(); j++) {
                RoomDress bean = roomDressList.get(j);
                if (bean == null) {
                    continue;
                }
                if (dress.getDressupId().equals(bean.getDressupId())) {
                    // 需要移除
                    stickerView.getStickers().remove(sticker);
                    if (stickerView.getOnStickerOperationListener() != null) {
                        stickerView.getOnStickerOperationListener().c(stickerView, sticker);
                    }
                }
            }
        }
        stickerView.postInvalidate();
    }

    @Override
    public void onSceneListLoaded(List<SceneData> scenes) {
        // The same backward walk for scene stickers, matched by scene id.
        for (int i = stickerView.getStickers().size() - 1; i >= 0; i--) {
            h sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            if (sticker.l() instanceof SceneData) {
                SceneData dress = (SceneData) sticker.l();
                if (dress == null) {
                    continue;
                }
                for (int j = 0; j < scenes.size(); j++) {
                    SceneData bean = scenes.get(j);
                    if (bean == null) {
                        continue;
                    }
                    if (dress.getSceneId().equals(bean.getSceneId())) {
                        // 需要移除
                        stickerView.getStickers().remove(sticker);
                        if (stickerView.getOnStickerOperationListener() != null) {
                            stickerView.getOnStickerOperationListener().c(stickerView, sticker);
                        }
                    }
                }
            }
        }
        stickerView.postInvalidate();
    }

    @Override
    public void onDismiss() {
        // Exports the fixed canvas-size image on a new thread, then opens the save fragment in
        // mode 1 with it, whereas the save button uses mode 0 and the screen-size image.
        this.showDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 保存固定尺寸的房间截图
                exportFixedSizeImage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.trackEvent(EditRoomActivity.this, "room_save_full_screen");
                        showSaveFragment(true);
                        saveFragment.applyPhotoLayout(1, savedImagePath);
                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Only a parsed response reaches the listener, with null when the result or its data is
     * missing; network and parse errors only close the wait dialog, so the board stays as it was.
     */
    public void fetchUserRoomDress(final StickerDataCallback listener) {
        if (apiClient == null) {
            apiClient = new RoomApiClient(this);
        }
        apiClient.getUserRoomDress(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // 加载失败,关闭对话框
                dismissDialog();
            }

            @Override
            public void onResponse(final String response, int id) {
                if (EditRoomActivity.this.isDestroyed) {
                    return;
                }
                ApiResult<UserRoomDress> result;
                try {
                    Type type = new TypeToken<ApiResult<UserRoomDress>>() {
                    }.getType();
                    result = new JsonParser().fromJson(response, type);
                } catch (Exception e) {
                    dismissDialog();
                    return;
                }
                if (result == null || result.getData() == null) {
                    if (listener != null) {
                        listener.onStickerDataLoaded(null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onStickerDataLoaded(result.getData().getUserDressupJson());
                }
            }
        });
    }

    public void saveRoomToServer(final SaveRoomCallback listener) {
        // With nothing to save the upload is skipped and onSaved runs at once.
        if (!hasUnsavedChanges()) {
            if (listener != null) {
                listener.onSaved();
            }
            return;
        }
        if (apiClient == null) {
            apiClient = new RoomApiClient(this);
        }
        apiClient.saveRoom(buildStickerDataList(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (EditRoomActivity.this.isDestroyed) {
                    return;
                }
                Toast.makeText(EditRoomActivity.this, EditRoomActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                // 保存失败,回调
                if (listener != null) {
                    listener.onSaveFailed();
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                if (EditRoomActivity.this.isDestroyed) {
                    return;
                }
                SimpleResult result = new JsonParser().fromJson(response, SimpleResult.class);
                if (result == null) {
                    if (listener != null) {
                        listener.onSaveFailed();
                    }
                    return;
                }
                if (result.getCode() != 0) {
                    Toast.makeText(EditRoomActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onSaveFailed();
                    }
                    return;
                }
                // After a successful upload the current board becomes the new baseline and the
                // featured flag is cleared, so hasUnsavedChanges reports no change until the board
                // is edited again.
                savedStickerData = buildStickerDataList();
                usingFeaturedDresses = false;
                if (listener != null) {
                    listener.onSaved();
                }
            }
        });
    }

    /**
     * Half transparent when true, opaque otherwise; bindViews calls this and setTopTranslucent
     * with false.
     */
    private void setContentTranslucent(boolean translucent) {
        if (translucent) {
            roomBottomLayout.setAlpha(0.5f);
            hideButton.setAlpha(0.5f);
        } else {
            roomBottomLayout.setAlpha(1.0f);
            hideButton.setAlpha(1.0f);
        }
    }

    private void setTopTranslucent(boolean translucent) {
        if (translucent) {
            topLayout.setAlpha(0.5f);
        } else {
            topLayout.setAlpha(1.0f);
        }
    }

    /**
     * @param isShow true add 模式 , false hide 模式
     */
    private void initRoomFragment(boolean isShow) {
        // A fragment already added under this class-name tag is reused instead of adding a second
        // one; a new fragment is added to the bottom layout without animations.
        final String tag = RoomEditFragment.class.getName();
        roomFragment = (RoomEditFragment) getFragmentByTag(tag);
        if (roomFragment == null) {
            roomFragment = RoomEditFragment.newInstance();
            addFragment(roomFragment, R.id.layout_room_bottom, 0, 0, tag, isShow);
        }
    }

    /**
     * @param isShow ture 弹出(show) , false 收起(hide)
     */
    private void showRoomFragment(boolean isShow) {
        // The first call creates the fragment; later calls only switch its visibility, with no
        // animations.
        if (roomFragment == null) {
            initRoomFragment(isShow);
        } else {
            switchFragment(roomFragment, 0, 0, isShow);
        }
    }

    private void initSaveFragment() {
        final String tag = SaveRoomFragment.class.getName();
        // Reuses a fragment already added under this tag, otherwise adds a new one shown with the
        // bottom push animations.
        saveFragment = (SaveRoomFragment) getFragmentByTag(tag);
        if (saveFragment == null) {
            saveFragment = SaveRoomFragment.newInstance();
            addFragment(saveFragment, R.id.fragment_save, R.anim.push_bottom_in,
                    R.anim.push_bottom_out, tag, true);
        }
    }

    /**
     * 展示 保存房间图片页面
     *
     * @param isShow ture 弹出(show) , false 收起(hide)
     */
    private void showSaveFragment(boolean isShow) {
        // The first call creates the fragment, which initSaveFragment adds shown; later calls
        // switch it with the bottom push animations. The status bar uses the save colour while the
        // fragment is shown and the editor colour otherwise.
        if (saveFragment == null) {
            initSaveFragment();
        } else {
            switchFragment(saveFragment, R.anim.push_bottom_in, R.anim.push_bottom_out, isShow);
        }
        if (isShow) {
            // 修改状态栏的颜色
            StatusBarHelper.setStatusBarColor(EditRoomActivity.this,
                    EditRoomActivity.this.getResources().getColor(R.color.status_bar_edit_room_save), 0);
            StatusBarHelper.setDarkText(EditRoomActivity.this);
        } else {
            // 修改状态栏的颜色
            StatusBarHelper.setStatusBarColor(EditRoomActivity.this,
                    EditRoomActivity.this.getResources().getColor(R.color.status_bar_edit_room), 0);
            StatusBarHelper.setDarkText(EditRoomActivity.this);
        }
    }

    /**
     * 按是否显示保存页设置状态栏颜色
     */
    public void updateStatusBar(boolean isSaveFragment) {
        // Applies the same two status bar colours as showSaveFragment without showing or hiding
        // any fragment.
        if (isSaveFragment) {
            // 修改状态栏的颜色
            StatusBarHelper.setStatusBarColor(EditRoomActivity.this,
                    EditRoomActivity.this.getResources().getColor(R.color.status_bar_edit_room_save), 0);
            StatusBarHelper.setDarkText(EditRoomActivity.this);
        } else {
            // 修改状态栏的颜色
            StatusBarHelper.setStatusBarColor(EditRoomActivity.this,
                    EditRoomActivity.this.getResources().getColor(R.color.status_bar_edit_room), 0);
            StatusBarHelper.setDarkText(EditRoomActivity.this);
        }
    }

    private void initPaymentFragment() {
        final String tag = PaymentDialog.class.getName();
        // The dialog is looked up by class-name tag so a recreated activity reuses it; the
        // callback below is attached on every call.
        paymentFragment = (PaymentDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (paymentFragment == null) {
            paymentFragment = new PaymentDialog();
            addFragment(paymentFragment, R.id.layout_payment, 0, 0, tag, true);
        }
        paymentFragment.setPaymentCallback(new PaymentDialog.PaymentCallback() {
            @Override
            public void onPaymentResult(int platform, int resultCode, String resultMsg, String productId) {
                // Only result code 0 for a purchase started through showPurchase counts; the
                // source is then set to 999 so a repeated callback does not show the toast again.
                if (resultCode == 0 && AppPrefs.paySource == 8) {
                    AppPrefs.paySource = 999;
                    showPaySuccessToast();
                }
            }

            @Override
            public void onAwardClaimed() {
            }

            @Override
            public void onPaymentFailed() {
            }

            @Override
            public void onPaymentClosed(boolean payingNow) {
            }
        });
    }

    private void showPaySuccessToast() {
        // Shows the success dialog for two seconds, prompts for account binding, and reloads the
        // current category.
        final PaySuccessDialog toastDialog = new PaySuccessDialog(this, 1, getResources().getString(R.string.toast_pay_success));
        toastDialog.show();
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                toastDialog.dismiss();
            }
        }, 2000);
        // 展示绑定弹框
        BindingPrefs.showBindingPrompt(this);
        if (roomFragment != null) {
            roomFragment.loadData(categoryId, "");
        }
    }

    /**
     * Result of fetchRoomConfig: one of the two methods runs per call, except when a network
     * response arrives after destruction and neither does.
     */
    public interface RoomConfigCallback {

        /**
         * 拉取配置成功时回调
         *
         * @param info 房间配置
         */
        void onConfigLoaded(RoomConfigInfo info);

        /**
         * 当拉取配置失败时回调
         */
        void onConfigFailed();
    }

    /**
     * Result of saveRoomToServer; onSaved also runs without a request when nothing changed, and
     * neither method runs when a response arrives after destruction.
     */
    public interface SaveRoomCallback {

        /**
         * 保存房间成功时回调
         */
        void onSaved();

        /**
         * 当保存房间失败时回调
         */
        void onSaveFailed();
    }

    /**
     * Result of fetchUserRoomDress; called only after a response parses, with null when the server
     * returned no data.
     */
    public interface StickerDataCallback {

        /**
         * 加载贴纸数据时回调
         */
        void onStickerDataLoaded(List<StickerData> dataList);
    }
}
