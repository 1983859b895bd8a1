/*
 * Runs a dress-up editing screen built from three parts: a layered character canvas (LDImageView),
 * a background view, and a sticker layer for styled text. Category tabs switch between
 * per-category item fragments and text-style fragments. The launch extras pick a mode: challenge,
 * room editing, or the home flow with roles and suit packages. onCreate builds the views, then the
 * listeners and intent state, then the DressController, then the tabs; each step uses objects the
 * earlier ones created. The catalogue and default outfits come from DressCache when fresh,
 * otherwise from network calls whose callbacks rebuild tabs and replay outfits through
 * applyDressUp and applyLastSaveList. Saving composes the canvas into a JPEG, which is then kept
 * in the album, shared, or uploaded in three sizes and posted as a role outfit.
 */
package com.brirono.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.JxlyApplication;
import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.ViewCapture;
import com.brirono.app.TextStyleFragment;
import com.brirono.app.BitmapUtils;
import com.brirono.app.StatusBarHelper;
import com.brirono.app.AlbumUtil;
import com.brirono.app.HttpRequest;
import com.brirono.app.TabLabelAdapter;
import com.brirono.app.AwardDialogBuilder;
import com.brirono.app.TimeUtil;
import com.brirono.app.dress.text.entity.StyleTextBean;
import com.brirono.app.dress.text.entity.TextListBean;
import com.brirono.app.RoleAdapter2;
import com.brirono.app.ChallengeApi;
import com.brirono.app.HttpClientManager;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.entity.ChallengePostData;
import com.brirono.app.entity.ChallengeTipsResult;
import com.brirono.app.entity.ClothesDressupInfo;
import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.DrawableBean;
import com.brirono.app.entity.DressSaveJsonBean;
import com.brirono.app.entity.DressUpInfo;
import com.brirono.app.entity.FishProResult;
import com.brirono.app.entity.NormalDressBean;
import com.brirono.app.entity.NormalDressResult;
import com.brirono.app.entity.PostTextBean;
import com.brirono.app.entity.SaleDressInfo;
import com.brirono.app.Call;
import com.brirono.app.JsonParseException;
import com.brirono.app.FileCallback;
import com.brirono.app.DressCache;
import com.brirono.app.ToastUtil;
import com.brirono.app.DownloadRequest;
import com.brirono.app.ClientError;
import com.brirono.app.SuitAdapter;
import com.brirono.app.ChallengeFailDialog;
import com.brirono.app.AppConfig;
import com.brirono.app.ChallengeGuideDialog;
import com.brirono.app.EventStatHelper;
import com.brirono.app.WatermarkHelper;
import com.brirono.app.ApiClient;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.ActivityResultDispatcher;
import com.brirono.app.DeleteConfirmDialog;
import com.brirono.app.CacheDirUtils;
import com.brirono.app.ItemData;
import com.brirono.app.ServiceException;
import com.brirono.app.DressController;
import com.brirono.app.ItemSelectionListener;
import com.brirono.app.RequestCallback;
import com.brirono.app.BaseActivity;
import com.brirono.app.InsufficientDialog;
import com.brirono.app.JsonUtil;
import com.brirono.app.StringCallback;
import com.brirono.app.GlideAnimation;
import com.brirono.app.models.ChapterLabelResponse;
import com.brirono.app.models.RoleResponse;
import com.brirono.app.models.SuitResponse;
import com.brirono.app.TypeToken;
import com.brirono.app.NavBarStyler;
import com.brirono.app.ImageLoader;
import com.brirono.app.MakeUpDialog;
import com.brirono.app.OssUploadManager;
import com.brirono.app.PayDialog;
import com.brirono.app.ImageCropper;
import com.brirono.app.AnimatedImageUtils;
import com.brirono.app.room.entity.ScenePostBean;
import com.brirono.app.room.entity.SceneTextPostBean;
import com.brirono.app.JsonParser;
import com.brirono.app.StatReporter;
import com.brirono.app.DressTimeLimitDialog;
import com.brirono.app.SaveDialog;
import com.brirono.app.AccountManager;
import com.brirono.app.UploadRequest;
import com.brirono.app.TimeLimitDialog;
import com.brirono.app.SharePhotoFragment;
import com.brirono.app.ShareDialog;
import com.brirono.app.DrawableUtils;
import com.brirono.app.UploadResult;
import com.brirono.app.PaySuccessDialog;
import com.brirono.app.SignUtil2;
import com.brirono.app.DressCategoryFragment;
import com.brirono.app.DensityUtil;
import com.brirono.app.ui2.StoreActivity;
import com.brirono.app.ui2.dialog.AwardDialog;
import com.brirono.app.widget.LDImageView;
import com.brirono.app.widget.RoundFrameLayout;
import com.brirono.app.widget.tablayout.MsgView;
import com.brirono.app.widget.tablayout.SlidingImgTabLayout;
import com.brirono.app.ShareHelper;
import com.brirono.app.ResourceTarget;
import com.brirono.app.StickerTextDialog;
import com.brirono.app.CoinBuyDialog;
import com.brirono.app.FeatureSwitch;
import com.brirono.app.DeleteIconAction;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.entity.SimpleResult;
import com.brirono.binding.PaymentDialog;
import com.sakuragamer.jxly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.h;
import com.xiaopo.flying.sticker.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StickerContainer through getStickerView, clearStickers and showTapTextToast near the
 * end, and View.OnClickListener through one switch on view ids in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, StickerContainer {

    /**
     * Roles shown in roleRecycler. After loadRoles succeeds, index 0 is the local "free dress"
     * entry with role id "-1", so a server role at position n sits at index n + 1 here.
     */
    private List<RoleResponse.RoleData> roles = new ArrayList<>();
    /**
     * Index into roles. 0 means free dress, which the save-to-role path handles by first asking
     * for a role, and which uploadHandler replaces with roles.get(1) when posting.
     */
    private int selectedRoleIndex = 0; // 默认选中第一个（自由装扮）
    /**
     * Chapter labels from loadChapterLabels, shown only in challenge mode; their label id filters
     * the items a DressCategoryFragment lists.
     */
    private List<ChapterLabelResponse.ChapterLabel> chapterLabels = new ArrayList<>();
    /**
     * Position of the selected chapter label, or -1 before labels arrive; at -1 the fragments
     * receive the label id "-1".
     */
    private int selectedLabelIndex = -1;
    private TextView tapTextToast;
    private TextView wholeTextView;
    private RelativeLayout frameLayout;
    private RelativeLayout tabContainer;
    private TextView roleTextView;
    private ImageView successIconView;
    private RecyclerView roleRecycler;
    private ImageView suitToggleView;
    private LinearLayout suitLayout;
    private ImageView recommendIconView;
    private TextView recommendTab;
    private ImageView alreadyIconView;
    private TextView alreadyTab;
    private RecyclerView suitRecycler;
    private RecyclerView tabRecycler;
    private TabLabelAdapter tabAdapter;
    private RoleAdapter2 roleAdapter;
    /**
     * Becomes true when the hide button collapses the panel through dressController.hide(); a tab
     * selection or a second press shows it again and sets it back to false.
     */
    private boolean tabMenuExpanded = false;
    /**
     * Props granted by one purchase of fishProduct, parsed in loadFishPro; fishPayCallback adds it
     * to the local balance before the server value is reloaded. Stays 0 if parsing fails.
     */
    private int fishProPropsNum = 0;
    /**
     * Role whose name is being edited; set before UpdateRoleNameActivity starts with request code
     * 1 and read again in onActivityResult to send and apply the new name.
     */
    private int editingRoleIndex = -1;
    private SuitAdapter suitAdapter;
    private SuitResponse.SuitData suitData;
    /**
     * View id of the save-menu button that started a save (ll_local, ll_conserve_role or
     * ll_share_trends); saveAndShare branches on it, also after the storage permission is granted
     * asynchronously.
     */
    private int pendingClickId = -1;
    private PaymentDialog paymentFragment;
    private CoinBuyDialog coinDialog;
    /** 支付类型: 0-解锁角色 1-购买套装解锁 2-购买单品解锁 */
    private String pendingPayType = "-1";
    /**
     * Share dialog for unlocking a suit by sharing; a new one is built for each share, and
     * awardShareListener dismisses it on result, error or cancel.
     */
    private ShareDialog shareDialog;
    private ImageView loadingImage;
    private FrameLayout loadingLayout;
    /**
     * Suit position waiting to be unlocked by sharing, -1 when none; awardShareListener marks it
     * unlocked on success and resets it on every outcome.
     */
    private int pendingShareSuitPos = -1;
    /**
     * Suit position chosen for a coin unlock; purchaseProduct and awardShareListener pass it to
     * suitAdapter.markUnlocked after success. -1 until a coin unlock is first started.
     */
    private int pendingShareAwardPos = -1;
    private FrameLayout netErrorLayout;
    private Button retryButton;
    private ImageView postView;
    private FrameLayout challengeTitleLayout;
    private SaveDialog saveDialog;
    private ImageView conserveView;
    private ImageView backView;
    /**
     * Layers currently meant to be on the canvas, replayed whole by applyLastSaveList.
     * onLayerChanged inserts at the front, addDressLayer appends, and every reset clears it.
     */
    private List<DrawableBean.LastSaveBean> lastSaveList;
    /**
     * Path of the most recent composed JPEG. saveScreenshot sets it to null first and then names a
     * file in the cache directory; saveHeadPortrait replaces it with the avatar crop.
     */
    private String savedPhotoPath;
    private ImageView bgView;
    private LDImageView dressImageView;
    private ImageView hideView;
    private ImageView matterShopView;
    private SharePhotoFragment shareFragment;
    /**
     * From the launch extra; picks whether applyDressUp merges a requested outfit with the cached
     * normal list (true) or the cached fixed list (false).
     */
    private boolean isSkuDress = false;
    private ImageView shareQqView;
    private ImageView shareZoneView;
    private ImageView shareWechatView;
    private ImageView sharePyqView;
    private ImageView shareWeiboView;
    private ImageView closeShareView;
    /**
     * Background used when no background item is chosen. saveScreenshot casts it to
     * BitmapDrawable, so it has to stay a bitmap resource.
     */
    private Drawable defaultBackground;
    /**
     * Background built from a background-category item, or null for the default; saveScreenshot
     * picks its composition path on whether this is null.
     */
    private BitmapDrawable customBackground;

    private Animation toastAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private ConstraintLayout shareLayout;
    /**
     * Tab position last handled by onTabSelected, -1 before the first selection; equal positions
     * return early outside challenge mode.
     */
    private int currentTabPosition = -1;
    private StickerView stickerView;

    /**
     * Package waiting for a share unlock; set when the unlock panel opens for unlock type "2", and
     * passed to reportUnlock once a share succeeds.
     */
    private String unlockPackageId;
    /**
     * Set by buildSavePostData while scanning layers for category "4"; when one is found,
     * lastBgSaveBean is not added again.
     */
    private boolean hasBgCategory = false;
    /**
     * Save record of the chosen background item. Backgrounds go to bgView rather than the canvas
     * layers, so buildSavePostData has to add this record separately.
     */
    private DressSaveJsonBean lastBgSaveBean;
    /**
     * Image URLs with a download in progress, so ensureDressImage does not start the same download
     * twice; entries are removed on every outcome.
     */
    private ArrayList<String> downloadingUrls;
    /**
     * Tabs in display order. Type 0 marks a dress category and type 1 a text category; each item's
     * index points into dressUpList or textList, not to its tab position.
     */
    private List<ItemData> tabEntities;
    private SlidingImgTabLayout categoryTabLayout;
    private RoundFrameLayout categoryTabFrame;
    private FrameLayout dressListLayout;
    private ImageView deleteView;
    /**
     * Category of the tab on screen; also where the screen scrolls back to after reloads that set
     * intentFrom to "intent_back".
     */
    private String currentCategoryId;
    /**
     * Shared by all DressCategoryFragments so their lists can reuse item views.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Main-thread handler for the delayed tab scroll after the catalogue loads and for delayed
     * data on new text fragments.
     */
    private Handler mainHandler = new Handler();
    private AnimationDrawable pandaAnim = null;
    private AnimationDrawable clickAnim = null;
    private FrameLayout clickFlyLayout;
    private ImageView clickFlyView;
    /**
     * Centres the tap-effect image on each ACTION_DOWN, restarts its one-shot frame animation from
     * the first frame and plays the drop sound. Returning false leaves the event unconsumed by
     * this listener.
     */
    private View.OnTouchListener clickFlyTouchListener = new View.OnTouchListener() {
        // False until the first tap; the effect view is made visible once, on that first tap, and
        // stays visible afterwards.
        boolean a = false;
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if(clickAnim != null && ev.getAction() == MotionEvent.ACTION_DOWN){
                clickAnim.stop();
                FrameLayout.LayoutParams pa = (FrameLayout.LayoutParams) clickFlyView.getLayoutParams();
                // Subtracting half the size centres the view on the touch: a 120 px view touched
                // at x 400 gets leftMargin 400 - 60 = 340. topMargin follows the same rule.
                pa.leftMargin = (int) ev.getX()-pa.width/2;
                pa.topMargin = (int) ev.getY()-pa.height/2;
                if (!a) {
                    clickFlyView.setVisibility(View.VISIBLE);
                    a = true;
                }
                clickFlyView.setLayoutParams(pa);
                // A one-shot AnimationDrawable stays on its last frame after it ends; selecting
                // frame 0 before start() makes every tap play from the beginning.
                clickAnim.selectDrawable(0);
                clickAnim.start();
                playDropSound();
            }
            return false;
        }
    };
    private String challengeName;
    private String challengeTitle;
    private String challengeTipImage;
    /**
     * Catalogue categories with their items, read from DressCache or loaded by loadDressUp; many
     * loops below assume it is non-null once tabs exist.
     */
    private List<DressUpInfo.DataBean> dressUpList;
    /**
     * Category to open when the screen is entered with intentFrom "navigation".
     */
    private String actionCategory;
    /**
     * Changes while the screen is open ("intent_back" after purchases, "sale_dialog", "" when
     * opening the store) and steers which tab the delayed scroll picks.
     */
    private String intentFrom;
    /**
     * The launch value of intentFrom, kept unchanged; checks for challenge or room-edit mode read
     * this copy because intentFrom is reassigned later.
     */
    private String initialIntentFrom;
    /**
     * Set when a requested outfit should be drawn once the catalogue is ready; initDressTabs and
     * loadDressUp clear it just before they call applyDressUp.
     */
    private boolean openClothesFlag;
    private ImageView challengeIconView;
    private LinearLayout challengeLayout;
    private String challengeId;
    /**
     * Tips for the current challenge; the purchase and display code reads only the first entry.
     */
    private List<ChallengeTipsResult.ChallengeTipsBean> challengeTips;
    /**
     * Category and package linked to the challenge; when either is set, the store opens on that
     * category and the challenge icon is shown.
     */
    private String challengeCategoryId, challengePackageId;
    private String challengeSharePropsNum;
    private ImageView challengeTipsView;
    private TextView challengeNameView;
    private ChallengeApi challengeApi;
    private ChallengeGuideDialog challengeTipDialog;
    private PayDialog payDialog;
    /**
     * First product returned by getBambooInfo; the tip dialogs can only offer a purchase once this
     * is loaded.
     */
    private FishProResult.FishProBean fishProduct;
    /**
     * Prop balance as the server text; canAffordTip parses it, and redeemChallengeTip resyncs it
     * from AppPrefs.intSlotI after a tip is redeemed.
     */
    private String propsNumText;
    private ChallengeGuideDialog bambooDialog;
    private ChallengeGuideDialog tipHintDialog;
    private MsgView msgTipView;
    /**
     * Text sticker records from room post data; setupTextTabs hands them to each newly created
     * text fragment.
     */
    private List<SceneTextPostBean> sceneTexts;
    private MakeUpDialog roleDialog;
    /**
     * Outfit being applied. The positions ensureDressImage and addDressLayer receive index into
     * this list, so it must not be replaced while downloads for it are in progress.
     */
    private List<ClothesDressupInfo.ClothesDressupJsonDataInfo> selectedDressups = new ArrayList<>();
    /**
     * Outfit requested by a role, a suit, the launch intent, a sale purchase or a returned result;
     * null means free dress, which makes applyDressUp use only the default list.
     */
    private List<ClothesDressupInfo.ClothesDressupJsonDataInfo> clothesDressups = new ArrayList<>();
    private List<TextListBean> textList;
    private String currentTextCategoryId;
    private String dressDataJson;
    /**
     * Props spent on tips during this visit; reported once the challenge is passed.
     */
    private int usedFishCount;
    private ImageView timeLimitView;
    private InsufficientDialog coinNotEnoughDialog = null;
    private DeleteConfirmDialog deleteDialog;
    /**
     * Image that the save dialog's share buttons send; set to the saved photo and replaced by the
     * avatar crop.
     */
    private String lastSharePath = null;
    /**
     * Product and label of the last coin purchase, remembered so a successful recharge in
     * payCallback can repeat that purchase.
     */
    private String pendingProductId = "";
    private String pendingProductName = "";

    /**
     * Receives upload results on the main thread: what 1 means an upload failed and only closes
     * the progress dialog; what 0 carries the three uploaded names and posts the role outfit.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 0) {
                if (what == 1) {
                    dismissDialog();
                }
            } else {
                // 上传的三张图片名，由 List.toString() 还原
                ArrayList<String> names = new ArrayList<>(Arrays.asList(((String) msg.obj).split(",")));
                // msg.obj is List.toString(), such as "[a, b, c]". Splitting on commas gives "[a",
                // " b", " c]", so the first entry loses "[" and the last loses "]". uploadPictures
                // adds names in the order original, preview, head, so the post receives the
                // preview, head and original names in that order. A free-dress selection posts to
                // roles.get(1).
                challengeApi.postRoleDressup(new JsonParser().toJson(buildSavePostData()), names.get(1).trim(),
                        names.get(2).replace("]", "").trim(), names.get(0).replace("[", "").trim(),
                        (selectedRoleIndex == 0 ? roles.get(1) : roles.get(selectedRoleIndex)).getRoleId(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        NetErrorHandler.handle(MainActivity.this, e);
                        dismissDialog();
                        selectRole(selectedRoleIndex);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports success as code "0"; only then does the screen
                            // close, otherwise the server message is shown and the screen stays
                            // open.
                            if (jsonObject.optString("code").equals("0")) {
                                ToastUtil.showToast(MainActivity.this, "保存成功");
                                finish();
                            } else {
                                ToastUtil.showToast(MainActivity.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Hook called with the share fragment's visibility; the body here is empty.
     */
    public void onShareVisibilityChanged(final boolean isShow) {
    }
    /**
     * Opens the editor with an outfit JSON. The extra key is spelled "acitonSkuDress" and
     * initListeners reads it with the same spelling, so both must change together. CLEAR_TOP and
     * CLEAR_TASK start the editor in a fresh task.
     */
    public static void startWithDressData(Activity activity, String pageFrom, String dressJsonData, boolean isSkuDress) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("intentFrom", pageFrom);
        intent.putExtra("dressData", dressJsonData);
        intent.putExtra("acitonSkuDress", isSkuDress);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    /**
     * Opens the editor in challenge mode with request code 9507; the award and fail dialogs later
     * set result code 9507 with challengeRefresh true before closing.
     */
    public static void startChallenge(Activity activity, String pageFrom, String challengeId, String name,
                                      String title, String challengeTipImage, String categoryId, String packageId,
                                      String packageCover, String packageName, String packagePrice, String challengeSharePropsNum) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("intentFrom", pageFrom);
        intent.putExtra("challengeId", challengeId);
        intent.putExtra("challengeName", name);
        intent.putExtra("challengeTitle", title);
        intent.putExtra("challengeTipImage", challengeTipImage);
        intent.putExtra("challengeCategoryId", categoryId);
        intent.putExtra("challengePackageId", packageId);
        intent.putExtra("challengePackageCover", packageCover);
        intent.putExtra("challengePackageName", packageName);
        intent.putExtra("challengePackagePrice", packagePrice);
        intent.putExtra("challengeSharePropsNum", challengeSharePropsNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, 9507);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    /**
     * Opens the editor with only an entry source; the home mode in initListeners handles any
     * source that is neither "actionChallenge" nor "roomEditAction".
     */
    public static void startWithIntentFrom(Activity activity, String pageFrom) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("intentFrom", pageFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    /**
     * Room editing passes the saved scene JSON as dressData; initListeners parses it as a
     * ScenePostBean holding item ids and text stickers.
     */
    public static void startRoomEdit(Activity activity, String pageFrom, String sceneId, String dressData) {
        // 从创建房间跳转到此页，装扮数据从dressData获取
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("intentFrom", pageFrom);
        intent.putExtra("dressData", dressData);
        intent.putExtra("roomSceneId", sceneId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Challenge mode keeps the time-limit sale icon hidden, matching initListeners; other
        // modes re-read the flag each time the screen returns.
        if (!"actionChallenge".equals(initialIntentFrom)) {
            timeLimitView.setVisibility(AppConfig.showTimeLimit ? View.VISIBLE : View.GONE);
        }
        NavBarStyler.applyNavigationBarColor(this,4);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Once the screen leaves the foreground, every isNew flag in the cached catalogue is cleared
     * and saved, so red dots show for one visit only. Does nothing when no catalogue is cached.
     * Expects every category's item list to be non-null.
     */
    @Override
    protected void onStop() {
        super.onStop();

        List<DressUpInfo.DataBean> dressList = DressCache.readDressList();
        if (dressList == null) return;
        for(int i=0;i<dressList.size();i++){
            dressList.get(i).setIsNew("0");
            for (int j=0;j<dressList.get(i).getDressupList().size();j++){
                dressList.get(i).getDressupList().get(j).setIsNew("0");
            }
        }
        DressCache.writeDressList(dressList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // 停止动画资源以解除引用
        if (pandaAnim != null) {
            pandaAnim.stop();
        }
        if (clickAnim != null) {
            clickAnim.stop();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.status_bar_main), 0);
        StatusBarHelper.setDarkText(this);
        setContentView(R.layout.activity_main);

        initViews();
        initListeners();
        initDressController();
        initDressTabs();
        requestStoragePermission();
    }

    /** 获取角色列表 */
    private void loadRoles() {
        // Offline, the role header is hidden and no request is made; the role list keeps whatever
        // it held.
        if(!JxlyApplication.instance.isNetworkAvailable()){
            Toast.makeText(this,getResources().getString(R.string.net_check),Toast.LENGTH_SHORT).show();
            roleTextView.setVisibility(View.GONE);
            return;
        }
        challengeApi.getUserRole(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                roleTextView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                RoleResponse roleResponse = gson.fromJson(response, RoleResponse.class);
                // Rebuilds roles from scratch on success, placing the local free-dress entry
                // first. It is marked selected and unlocked, so selectedRoleIndex 0 matches it.
                if (roleResponse.getCode().equals("0")) {
                    roles.clear();
                    RoleResponse.RoleData roleData = new RoleResponse.RoleData();
                    roleData.setSelect(true);
                    roleData.setName("自由装扮");
                    roleData.setRoleId("-1");
                    roleData.setIsUnlock("1");
                    roleData.setProductId("0000");
                    roles.add(roleData);
                    roles.addAll(roleResponse.getData());
                    roleAdapter.setRoles(roles);
                    roleAdapter.notifyDataSetChanged();
                    roleRecycler.setVisibility(View.VISIBLE);
                } else {
                    roleTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 获取所有套装装扮包列表 */
    private void loadSuits() {
        if(!JxlyApplication.instance.isNetworkAvailable()){
            Toast.makeText(this,getResources().getString(R.string.net_check),Toast.LENGTH_SHORT).show();
            suitToggleView.setVisibility(View.GONE);
            return;
        }
        challengeApi.getRecPackage(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                suitToggleView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                SuitResponse suitResponse = gson.fromJson(response, SuitResponse.class);
                if (suitResponse.getCode().equals("0")) {
                    suitData = suitResponse.getData();
                    suitAdapter.setPackages(suitData.getUnlockPackageList());
                    suitAdapter.notifyDataSetChanged();
                } else {
                    suitToggleView.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 获取章节标签栏 **/
    private void loadChapterLabels() {
        // Requests labels only when online; failures leave the label bar as it was.
        if(!JxlyApplication.instance.isNetworkAvailable()){
            Toast.makeText(this,getResources().getString(R.string.net_check),Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiClient.baseUrl +  "du/getChapterLabel.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        // The request signs appId + timestamp + secret; the same three parameters are repeated in
        // every direct ApiClient call here.
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);
        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));
        Map<String, String> headers = new HashMap<>();
        // The bearer header is added only when a token is stored; an empty token sends the request
        // without authorization.
        if (!"".equals(BindingPrefs.getToken2(this))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        params.put("packageIds", AccountManager.getInstance(this).getPackageIds());
        ApiClient.addCommonParams(params);
        ApiClient.request(url, headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                ChapterLabelResponse labelResponse = gson.fromJson(response, ChapterLabelResponse.class);
                // Only a success code with at least one label replaces the list and selects the
                // first, so selectedLabelIndex is never left pointing past the end.
                if (labelResponse.getCode().equals("0") && labelResponse.getData().size() > 0) {
                    chapterLabels.clear();
                    chapterLabels.addAll(labelResponse.getData());
                    selectedLabelIndex = 0;
                    chapterLabels.get(0).setSelect(true);
                    tabAdapter.setLabels(chapterLabels);
                    tabAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** 显示/隐藏章节标签栏 **/
    private void setTabPanelVisible(boolean show) {
        if (show) {
            tabContainer.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
            matterShopView.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            if (FeatureSwitch.getString(this, "hideStore").equals("1")) {
                matterShopView.setVisibility(View.GONE);
            } else {
                matterShopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 显示推荐/已解锁套装 **/
    private void showSuitPackages(boolean visible, boolean recommended) {
        // Returns before the suit data has loaded, leaving role and suit views untouched.
        if (suitAdapter == null || suitData == null) return;
        // visible swaps the role strip for the suit panel; recommended decides whether the adapter
        // gets the recommended list or the unlocked list and which tab is marked.
        roleRecycler.setVisibility(visible ? View.GONE : View.VISIBLE);
        suitLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        recommendIconView.setVisibility(View.INVISIBLE);
        recommendTab.setSelected(false);
        alreadyIconView.setVisibility(View.INVISIBLE);
        alreadyTab.setSelected(false);
        if (recommended) {
            suitAdapter.setPackages(suitData.getShowPackageList());
            suitAdapter.notifyDataSetChanged();
            recommendIconView.setVisibility(View.VISIBLE);
            recommendTab.setSelected(true);
        } else {
            suitAdapter.setPackages(suitData.getUnlockPackageList());
            suitAdapter.notifyDataSetChanged();
            alreadyIconView.setVisibility(View.VISIBLE);
            alreadyTab.setSelected(true);
        }
    }

    /** 用缓存的装扮数据建立分类，无缓存或需要刷新时重新请求 */
    private void initDressTabs() {
        // Cache path: runs when no refresh is flagged and the cached catalogue is non-empty.
        // Otherwise it loads from the network or shows the error layout when offline.
        dressUpList = DressCache.readDressList();
        if (!AccountManager.getInstance(this).needRefreshDress() && dressUpList != null && dressUpList.size() > 0) {
            if ("sale_dialog".equals(intentFrom)) {
                // A sale purchase re-enters here with tabs already built, so they are cleared
                // before being added again.
                tabEntities.clear();
            }
            for (int i = 0; i < dressUpList.size(); i++) {
                DressUpInfo.DataBean dataBean = dressUpList.get(i);
                if ("1".equals(dataBean.getIsShow())) {
                    // Only categories with isShow "1" get a tab, but the stored index is i in
                    // dressUpList, so hidden categories keep later tabs pointing at the right
                    // data.
                    ItemData item = new ItemData("", dataBean.getIconUnselected(), dataBean.getIconSelected(), dataBean.getCategoryId(), 0, i);
                    tabEntities.add(item);
                }
                String tag = dressFragmentTag(dataBean.getCategoryId());
                DressCategoryFragment currentFragment = (DressCategoryFragment) this.getSupportFragmentManager().findFragmentByTag(tag);
                // Fragments that survived an earlier build get a fresh listener and item list
                // instead of being recreated.
                if (currentFragment != null) { // update dress list
                    currentFragment.setRecycledViewPool(recycledViewPool);
                    currentFragment.setListener(new DressItemCallback());
                    currentFragment.refreshDressList(dataBean.getDressupList());
                }
            }
            categoryTabLayout.setTabData(tabEntities);
            // Starts at 1, so the first category never gets a new-item dot here; each flagged
            // category dots every tab with its id.
            for (int i = 1, dressUpListSize = dressUpList.size(); i < dressUpListSize; i++) {
                if ("1".equals(dressUpList.get(i).getIsNew())) {
                    for (int j = 0; j < tabEntities.size(); j++) {
                        if (dressUpList.get(i).getCategoryId().equals(tabEntities.get(j).getCategoryId())) {
                            categoryTabLayout.showDot(j);
                        }
                    }
                }
            }
            // Tab choice waits 200 ms. Priority: the navigation category, then the first item of a
            // sale outfit, then the category kept by "intent_back", then the category of a single
            // requested item, and otherwise the first category.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dressUpList.size() > 0) {
                        if ("navigation".equals(intentFrom)) { // 从导航进入
                            currentCategoryId = actionCategory;
                            scrollToCategory(currentCategoryId);
                        } else if ("sale_dialog".equals(intentFrom) && clothesDressups != null && clothesDressups.size() > 0) {
                            currentCategoryId = clothesDressups.get(0).getCategoryId();
                            scrollToCategory(currentCategoryId);
                        } else if ("intent_back".equals(intentFrom)) {
                            scrollToCategory(currentCategoryId);
                        } else if (clothesDressups != null && clothesDressups.size() == 1) {
                            currentCategoryId = clothesDressups.get(0).getCategoryId();
                            scrollToCategory(currentCategoryId);
                        } else {
                            currentCategoryId = dressUpList.get(0).getCategoryId();
                            scrollToCategory(currentCategoryId);
                        }
                    }
                }
            }, 200);
            // Draws a requested outfit once, now that dressUpList holds the catalogue that
            // applyDressUp needs to find items.
            if (openClothesFlag) {
                openClothesFlag = false;
                applyDressUp();
            }
            List<TextListBean> list;

            list = DressCache.readTextList();
            // Text categories come from the cache when present; otherwise loadTextStyles fetches
            // them and calls setupTextTabs itself.
            if (list != null && list.size() > 0) {
                textList = list;
                setupTextTabs(textList);
            } else {
                loadTextStyles();
            }
        } else {
            // With no usable cache and no network, the error layout is shown; its retry button
            // calls loadDressUp.
            if(!JxlyApplication.instance.isNetworkAvailable()){
                netErrorLayout.setVisibility(View.VISIBLE);
                return;
            }else {
                // The refresh flag is cleared before the request, so a failed load is not retried
                // automatically on the next visit.
                AccountManager.getInstance(this).setNeedRefreshDress(false);
                loadDressUp();
            }
        }
    }

    protected void initViews() {
        wholeTextView = findViewById(R.id.tv_whole);
        wholeTextView.setOnClickListener(this);
        tabContainer = findViewById(R.id.rl_tab);
        tabRecycler = findViewById(R.id.rvTab);
        tabAdapter = new TabLabelAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(layoutManager);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnLabelClickListener(new TabLabelAdapter.OnLabelClickListener() {
            @Override
            public void onLabelClick(int position) {
                // Tapping the label that is already selected does nothing; otherwise selection
                // moves, the panel closes and the label's colour, icon and name are copied onto
                // the "whole" button.
                if(chapterLabels.get(position).isSelect()) return;
                if (selectedLabelIndex != -1) {
                    chapterLabels.get(selectedLabelIndex).setSelect(false);
                }
                selectedLabelIndex = position;
                chapterLabels.get(position).setSelect(true);
                tabAdapter.setLabels(chapterLabels);
                tabAdapter.notifyDataSetChanged();
                int currentTabPosition = categoryTabLayout.getCurrentTab();
                categoryTabLayout.hideMsg(currentTabPosition);
                setTabPanelVisible(false);
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse, so labels must carry a valid colour.
                wholeTextView.setTextColor(Color.parseColor(chapterLabels.get(position).getTextColor()));
                ImageLoader.with(MainActivity.this).load(chapterLabels.get(position).getIconUrl()).asBitmap().into(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable bgDrawable = new BitmapDrawable(bitmap);
                        // View.setBackground exists from API 16, so older devices keep the
                        // previous background and get only the text.
                        if (Build.VERSION.SDK_INT >= 16) {
                            wholeTextView.setBackground(bgDrawable);
                        }
                    }
                });
                wholeTextView.setText(chapterLabels.get(position).getName());
            }
        });

        roleTextView = findViewById(R.id.tv_role);
        roleTextView.setOnClickListener(this);
        roleRecycler = findViewById(R.id.rv_role);
        successIconView = findViewById(R.id.iv_success);
        roleRecycler.setOnClickListener(this);
        roleAdapter = new RoleAdapter2(this);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        roleRecycler.setLayoutManager(layoutManager3);
        roleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each role card 10 dp on the left and 14 dp above and below; the suit list
                // uses the same spacing.
                outRect.left = DensityUtil.dpToPx(MainActivity.this, 10.0F);
                outRect.top = DensityUtil.dpToPx(MainActivity.this, 14.0F);
                outRect.bottom = DensityUtil.dpToPx(MainActivity.this, 14.0F);
            }
        });
        roleRecycler.setAdapter(roleAdapter);
        roleAdapter.setOnItemClickListener(new RoleAdapter2.OnRoleClickListener() {
            @Override
            public void onRoleSelected(int position) {
                selectRole(position);
            }

            @Override
            public void onRoleApplied(int position) {
                // Remembers which role is being renamed; the new name comes back through
                // onActivityResult with request code 1.
                editingRoleIndex = position;
                startActivityForResult(new Intent(MainActivity.this, UpdateRoleNameActivity.class), 1);
                overridePendingTransition(R.anim.scale_out, R.anim.scale_out);
            }

            @Override
            public void onLockedClick() {
                if (coinDialog == null) {
                    coinDialog = new CoinBuyDialog(MainActivity.this);
                }
                // Offers only the first locked role (isUnlock "0"), however many are locked, so
                // roles unlock in list order; with none locked the dialog is not shown.
                int k = -1; // 找到第一个没有解锁的角色
                for (int i = 0; i < roles.size(); i++) {
                    if (roles.get(i).getIsUnlock().equals("0")) {
                        k = i;
                        break;
                    }
                }
                if (k == -1) return;
                int finalK = k;
                // The price string is parsed as a Float and truncated, so "30.9" shows as "30"; a
                // non-numeric value throws NumberFormatException.
                coinDialog.setCoin((new Float(roles.get(finalK).getCoin())).intValue() + "");
                coinDialog.setOnBuyClickListener(v -> {
                    coinDialog.dismiss();
                    // pendingPayType "0" makes purchaseProduct unlock the first locked role when
                    // the coin payment succeeds.
                    pendingPayType = "0";
                    purchaseProduct(roles.get(finalK).getProductId(), "解锁角色");
                });
                coinDialog.show();
            }
        });

        suitToggleView = findViewById(R.id.iv_suit);
        suitToggleView.setOnClickListener(this);
        suitLayout = findViewById(R.id.ll_suit);
        suitLayout.setOnClickListener(this);
        LinearLayout recommendLayout = findViewById(R.id.ll_recommend);
        recommendLayout.setOnClickListener(this);
        recommendIconView = findViewById(R.id.iv_recommend);
        recommendTab = findViewById(R.id.tv_recommend);
        recommendTab.setSelected(true);
        LinearLayout alreadyLayout = findViewById(R.id.ll_already);
        alreadyLayout.setOnClickListener(this);
        alreadyIconView = findViewById(R.id.iv_already);
        alreadyTab = findViewById(R.id.tv_already);
        suitRecycler = findViewById(R.id.rv_suit);

        suitAdapter = new SuitAdapter(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        suitRecycler.setLayoutManager(layoutManager2);
        suitRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DensityUtil.dpToPx(MainActivity.this, 10.0F);
                outRect.top = DensityUtil.dpToPx(MainActivity.this, 14.0F);
                outRect.bottom = DensityUtil.dpToPx(MainActivity.this, 14.0F);
            }
        });
        suitRecycler.setAdapter(suitAdapter);
        suitAdapter.setSuitItemListener(new SuitAdapter.SuitItemListener() {
            @Override
            public void onSuitClick(int position) {
                // Rebuilds the requested outfit from the package at this position in whichever
                // list the suit tab shows, with each item's category, id and thumbnail.
                if (clothesDressups != null) {
                    clothesDressups.clear();
                } else {
                    clothesDressups = new ArrayList<>();
                }
                if (recommendTab.isSelected()) {
                    for (SuitResponse.SuitData.PackageData.DressupData dressupData : suitData.getShowPackageList().get(position).getDressupJson()) {
                        clothesDressups.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(dressupData.getCategoryId(), dressupData.getDressupId(), dressupData.getThumb()));
                    }
                } else {
                    for (SuitResponse.SuitData.PackageData.DressupData dressupData : suitData.getUnlockPackageList().get(position).getDressupJson()) {
                        clothesDressups.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(dressupData.getCategoryId(), dressupData.getDressupId(), dressupData.getThumb()));
                    }
                }
                // Only a multi-item suit resets the canvas; a single item is added on top of what
                // is already worn.
                if (clothesDressups.size() > 1) { // 合并时，要把当前的全部去除
                    if (dressUpList != null) {
                        if (stickerView != null) {
                            stickerView.f();
                        }
                        if (textList != null) {
                            for (TextListBean bean : textList) {
                                TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(bean.getCategoryId()));
                                if (fragment != null) {
                                    fragment.clearSelection();
                                }
                            }
                        }
                    }
                    // Reset sequence shared with the delete dialog, selectRole and request 40863:
                    // default dress, empty layer list, no custom background and no saved
                    // background record.
                    dressImageView.loadDefaultDress();
                    lastSaveList.clear();
                    customBackground = null;
                    lastBgSaveBean = null;
                    bgView.setBackgroundDrawable(defaultBackground);
                }
                // applyDressUp runs 50 ms later from a message handled on the main thread, after
                // the reset above has been issued.
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        applyDressUp();
                        return false;
                    }
                }).sendMessageDelayed(new Message(), 50);
            }

            @Override
            public void onShareUnlock(int position) {
                // The position is kept so awardShareListener can mark this suit unlocked after a
                // successful share.
                pendingShareSuitPos = position;
                ShareHelper shareListenerUtil = new ShareHelper(MainActivity.this, awardShareListener);
                shareDialog = new ShareDialog(MainActivity.this);
                shareDialog.setOnShareItemListener(shareListenerUtil.shareListener);
                shareDialog.show();
            }

            @Override
            public void onCoinUnlock(int position) {
                // Stores the position before purchase; purchaseProduct marks it unlocked when
                // payType "1" succeeds.
                pendingShareAwardPos = position;
                SuitResponse.SuitData.PackageData packageData;
                if (recommendTab.isSelected()) {
                    packageData = suitData.getShowPackageList().get(position);
                } else {
                    packageData = suitData.getUnlockPackageList().get(position);
                }
                if (coinDialog == null) {
                    coinDialog = new CoinBuyDialog(MainActivity.this);
                }
                // The coin price is truncated to a whole number for display, as with role unlocks.
                coinDialog.setCoin((new Float(packageData.getCoin())).intValue() + "");
                coinDialog.setTitle("解锁套装");
                coinDialog.setOnBuyClickListener(v -> {
                    coinDialog.dismiss();
                    pendingPayType = "1";
                    purchaseProduct(packageData.getProductId(), "购买套装解锁");
                });
                coinDialog.show();
            }
        });

        bgView = findViewById(R.id.iv_bg);
        backView = findViewById(R.id.iv_back);
        conserveView = findViewById(R.id.iv_conserve);
        LinearLayout conserveRoleLayout = findViewById(R.id.ll_conserve_role);
        conserveRoleLayout.setOnClickListener(this);
        LinearLayout localSaveLayout = findViewById(R.id.ll_local);
        localSaveLayout.setOnClickListener(this);
        LinearLayout shareTrendsLayout = findViewById(R.id.ll_share_trends);
        shareTrendsLayout.setOnClickListener(this);

        frameLayout = findViewById(R.id.rl_frame);
        dressImageView = findViewById(R.id.iv_ld);
        postView = findViewById(R.id.iv_post);
        dressImageView.setVisibility(View.GONE);
        hideView = findViewById(R.id.iv_hide);
        matterShopView = findViewById(R.id.iv_matter_shop);
        categoryTabLayout = findViewById(R.id.tl_dress_list_category);
        categoryTabFrame = findViewById(R.id.rfl_dress_list_category);
        dressListLayout = findViewById(R.id.layout_dress_list);
        deleteView = findViewById(R.id.iv_delete);
        shareLayout = findViewById(R.id.cl_share);
        findViewById(R.id.cl_share_dialog);
        shareQqView = findViewById(R.id.matter_share_qq);
        shareZoneView = findViewById(R.id.matter_share_zone);
        shareWechatView = findViewById(R.id.matter_share_wechat);
        sharePyqView = findViewById(R.id.matter_share_pyq);
        shareWeiboView = findViewById(R.id.matter_share_weibo);
        closeShareView = findViewById(R.id.close_cl_share);
        DrawableUtils.StateListBuilder stateListBuilder = DrawableUtils.newStateListBuilder();
        // hideView swaps images between its two states; onShowAnimation and iv_hide change the
        // state with setSelected.
        stateListBuilder.addState(getResources().getDrawable(R.mipmap.dress_btn_up), true);
        stateListBuilder.setDefaultDrawable(getResources().getDrawable(R.mipmap.dress_btn_down));
        stateListBuilder.applyTo(hideView);

        getResources().getColor(R.color.main_default_bg);
        // The default background must be a bitmap drawable, since saveScreenshot reads its bitmap
        // to compose saved images.
        defaultBackground = getResources().getDrawable(R.mipmap.dress_challenge_bg);
        bgView.setBackgroundDrawable(defaultBackground);

        loadingLayout = findViewById(R.id.fl_loading);
        loadingImage = findViewById(R.id.img_loading);
        netErrorLayout = findViewById(R.id.net_check_error);
        retryButton = findViewById(R.id.btn_net_request);
        // The retry button gets a solid rounded background with a 20 dp corner radius.
        DrawableUtils.GradientBuilder retryBuilder = DrawableUtils.newGradientBuilder();
        retryBuilder.setSolidColor("#FFABCC");
        retryBuilder.setCornerRadiusPx(DensityUtil.dpToPx(this, 20.0F));
        retryBuilder.applyTo(retryButton);
        msgTipView = findViewById(R.id.rtv_msg_tip);

        timeLimitView = findViewById(R.id.img_time_limit);
        timeLimitView.setVisibility(AppConfig.showTimeLimit ? View.VISIBLE : View.GONE);
        // Shows the first sale entry's icon as a GIF on the time-limit button;
        // readSaleDressEditList must return a list, possibly empty, never null.
        List<SaleDressInfo.DressEditInfo> listEdit = DressCache.readSaleDressEditList();
        if (listEdit.size() != 0) {
            SaleDressInfo.DressEditInfo dressEditInfo = listEdit.get(0);
            if (dressEditInfo != null) {
                ImageLoader.with(JxlyApplication.instance)
                        .load(dressEditInfo.getIcon()).asGif().into(timeLimitView);
            }
        }
        challengeTitleLayout = findViewById(R.id.challenge_title_bg);
        challengeLayout = findViewById(R.id.challenge_ll);
        challengeNameView = findViewById(R.id.challenge_name);
        // 点击特效
        clickFlyLayout = (FrameLayout) findViewById(R.id.layout_click_fly);
        clickFlyView = (ImageView) findViewById(R.id.view_click_fly);
        // The overlay's touch listener moves and replays clickAnim, which playClickAnim builds on
        // the next line, before any tap can arrive.
        clickFlyLayout.setOnTouchListener(clickFlyTouchListener);
        playClickAnim(clickFlyView);
        tapTextToast = (TextView) findViewById(R.id.view_tap_text_toast);
        DrawableUtils.GradientBuilder toastBuilder = DrawableUtils.newGradientBuilder();
        // The alpha byte 0xBF is 191 of 255, so the toast background is about three quarters
        // opaque.
        toastBuilder.setSolidColor(0xBF1C1A1F);
        toastBuilder.setCornerRadius(this, 4.0F);
        toastBuilder.applyTo(tapTextToast);
        // The toast fades in and out; the share panel uses the slide-in and slide-out pair.
        toastAnim = AnimationUtils.loadAnimation(this, R.anim.toast_alpha_in_out);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_alpha_out);
        // Keeps the text-style fragment of the current text tab in step with the sticker canvas:
        // selecting a sticker selects its style, and releasing or finishing one clears the
        // selection.
        StickerView.c stickerOperationListener = new StickerView.c() {
            @Override
            public void a(StickerView view, @NonNull h sticker, boolean isShowBorder) {
            }

            @Override
            public void a(StickerView view, @NonNull h sticker, MotionEvent event, boolean clickStickerContent) {
                TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(currentTextCategoryId));
                // When the sticker's content is hit, the matching style is selected in the
                // fragment and the canvas stops changing stickers; a miss clears the current
                // sticker and the fragment's selection.
                if (clickStickerContent) { // 选中
                    view.setActive(true);
                    if (sticker instanceof j && fragment != null) {
                        fragment.selectStyleById(((StyleTextBean) sticker.l()).getDressupId());
                        ((j) sticker).U = true;
                    }
                    stickerView.setCanChangeSticker(false);
                    stickerView.a(true, true);
                } else {
                    stickerView.setCanChangeSticker(true);
                    stickerView.a(false, false);
                    if (fragment != null) {
                        fragment.deactivateSticker();
                        fragment.clearSelection();
                    }
                    stickerView.setCurrentSticker(null);
                }
            }

            @Override
            public void c(StickerView view, @NonNull h sticker) {
                TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(currentTextCategoryId));
                if (fragment != null) {
                    fragment.clearSelection();
                }
                view.setEnableAssistantLine(false);
                stickerView.setCanChangeSticker(true);
                stickerView.a(false, false);
                stickerView.setCurrentSticker(null);
            }

            @Override
            public void a(StickerView view, @NonNull h sticker, DeleteIconAction.DeleteCallback onResult, boolean needBackup) {
                if (onResult != null) {
                    onResult.onDelete(true, sticker, needBackup);
                }
            }

            @Override
            public void a(StickerView view, @NonNull h sticker) {
                view.setEnableAssistantLine(false);
            }

            @Override
            public void f(StickerView view, @NonNull h sticker) {
                view.setEnableAssistantLine(true);
            }

            @Override
            public void c(@NonNull h sticker) {

            }

            @Override
            public void d(StickerView view, @NonNull h sticker) {
                view.setEnableAssistantLine(false);
            }

            @Override
            public void e(StickerView view, @NonNull h sticker) {
                view.setEnableAssistantLine(true);
            }

            @Override
            public void b(@NonNull h sticker) {

            }

            @Override
            public void a(@NonNull h sticker) {
                if (sticker instanceof j) {
                    editStickerText((j) sticker);
                }
            }

            @Override
            public void b(StickerView view, h sticker) {

            }
        };
        stickerView = findViewById(R.id.sticker_text);
        stickerView.a(true);
        stickerView.b();
        stickerView.b(false);
        stickerView.setEnableTwoFinger(true);
        stickerView.a(stickerOperationListener);
        stickerView.setMinPadding(DensityUtil.dpToPx(this, 10.0F));
        // Attaches the payment fragment before any purchase can start.
        initPaymentFragment();

        // Built in code rather than found in the layout; loadChallengeTips loads the challenge
        // image into it and toggles its visibility.
        challengeIconView = new ImageView(this);

        challengeTipsView = findViewById(R.id.img_challenge_tips);
    }

    public void editStickerText(final j sticker) {
        StickerTextDialog stickerTextDialog = new StickerTextDialog(this);
        stickerTextDialog.setText(sticker.u());
        stickerTextDialog.setTextStyle(sticker.j().r());
        stickerTextDialog.setSticker(sticker);
        // Each edit marks the sticker as edited by hand, then clears the mark when the new text
        // equals the default text of its StyleTextBean, so returning to the default counts as
        // unedited.
        stickerTextDialog.setOnTextChangedListener((s) -> {
            sticker.a(s);
            sticker.d(true); // 手动编辑过文字
            if (sticker.l() != null && sticker.l() instanceof StyleTextBean) {
                StyleTextBean styleTextBean = (StyleTextBean) sticker.l();
                if (s.equals(styleTextBean.getText())) { // 与默认文字相同
                    sticker.d(false);
                }
            }
            sticker.w();
            stickerView.postInvalidate();
        });
        stickerTextDialog.show();
    }

    protected void initListeners() {
        downloadingUrls = new ArrayList<>();
        lastSaveList = new ArrayList<>();
        tabEntities = new ArrayList<>();
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Holds at most 10 concurrent streams on the music stream; both sounds load here, and
        // playClickSound and playDropSound need this pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        clickDropSoundId = soundPool.load(this, R.raw.click_drop, 1);
        challengeApi = new ChallengeApi(this);
        dressImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
        conserveView.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        hideView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        matterShopView.setOnClickListener(this);
        postView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        timeLimitView.setOnClickListener(this);
        challengeIconView.setOnClickListener(this);
        challengeTipsView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);
        shareZoneView.setOnClickListener(this);
        shareWechatView.setOnClickListener(this);
        sharePyqView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        closeShareView.setOnClickListener(this);
        categoryTabLayout.setOnTabSelectListener(new ItemSelectionListener() {
            @Override
            public void onTabReselect(int position, ItemData item) {
            }

            @Override
            public void onTabSelected(int prePosition, ItemData preItem, int position, ItemData item) {
                // Selecting a tab closes the label, suit and role panels and shows the hidden item
                // panel again before switching fragments.
                playClickSound();
                categoryTabLayout.setCurrentTab(position);
                setTabPanelVisible(false);
                suitToggleView.setSelected(false);
                showSuitPackages(false, recommendTab.isSelected());
                roleRecycler.setVisibility(View.GONE);
                if (tabMenuExpanded) {
                    dressController.show();
                    tabMenuExpanded = false;
                }
                // Outside challenge mode, tapping the current tab stops here; challenge mode
                // continues so showDressFragment refreshes the list with the current label.
                if (currentTabPosition == position) {
                    if (!"actionChallenge".equals(intentFrom)) {
                        return;
                    }
                }
                if (tabEntities != null) { // 所有界面都隐藏
                    for (ItemData tmpItem : tabEntities) {
                        Fragment tmpListFragment = null;
                        if (tmpItem.getType() == 0) {
                            tmpListFragment = getFragmentByTag(dressFragmentTag(tmpItem.getCategoryId()));
                        } else {
                            tmpListFragment = getFragmentByTag(textFragmentTag(tmpItem.getCategoryId()));
                        }
                        if (tmpListFragment != null) {
                            // Hides every dress and text fragment first, so only the selected
                            // category's fragment stays visible.
                            switchFragment(tmpListFragment, 0, 0, false);
                        }
                    }
                }
                currentTabPosition = position;
                // The item's index points into textList for text tabs and into dressUpList for
                // dress tabs.
                if (item.getType() == 1) { // 文字
                    showTextFragment(item.getIndex());
                } else {
                    showDressFragment(item.getIndex());
                }
                currentCategoryId = item.getCategoryId();
            }
        });

        // 请求数据
        intentFrom = getIntent().getStringExtra("intentFrom");
        // Launch source kept separately because intentFrom is reassigned later.
        initialIntentFrom = getIntent().getStringExtra("intentFrom");
        dressDataJson = getIntent().getStringExtra("dressData");
        actionCategory = getIntent().getStringExtra("actionCategory");
        challengeId = getIntent().getStringExtra("challengeId");
        getIntent().getStringExtra("roomSceneId");
        challengeName = getIntent().getStringExtra("challengeName");
        challengeTitle = getIntent().getStringExtra("challengeTitle");
        challengeTipImage = getIntent().getStringExtra("challengeTipImage");
        challengeCategoryId = getIntent().getStringExtra("challengeCategoryId");
        challengePackageId = getIntent().getStringExtra("challengePackageId");
        getIntent().getStringExtra("challengePackageCover");
        challengeSharePropsNum = getIntent().getStringExtra("challengeSharePropsNum");
        getIntent().getStringExtra("challengePackageName");
        getIntent().getStringExtra("challengePackagePrice");
        // Read under the same key spelling that startWithDressData writes.
        isSkuDress = getIntent().getBooleanExtra("acitonSkuDress", false);
        // "clothes" launches draw the passed outfit once the catalogue is ready; room editing sets
        // the same flag below.
        openClothesFlag = "clothes".equals(intentFrom);

        // Challenge mode shows the submit button and challenge title, hides saving and the
        // time-limit icon, and loads tips and chapter labels.
        if ("actionChallenge".equals(intentFrom)) { // 从挑战进入
            postView.setVisibility(View.VISIBLE);
            conserveView.setVisibility(View.INVISIBLE);
            challengeTitleLayout.setVisibility(View.VISIBLE);
            challengeLayout.setVisibility(View.VISIBLE);
            challengeNameView.setText(challengeTitle);
            timeLimitView.setVisibility(View.GONE);
            Drawable challengeTitleDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_bg_fram);
            wholeTextView.setBackgroundDrawable(challengeTitleDrawable);
            wholeTextView.setVisibility(View.VISIBLE);
            loadChallengeTips();
            loadChapterLabels();
        } else if ("roomEditAction".equals(intentFrom)) { // 从创建房间进入
            openClothesFlag = true;
            postView.setVisibility(View.VISIBLE);
            conserveView.setVisibility(View.GONE);
            challengeTitleLayout.setVisibility(View.INVISIBLE);
            challengeLayout.setVisibility(View.INVISIBLE);
        } else { // 从首页
            postView.setVisibility(View.INVISIBLE);
            conserveView.setVisibility(View.VISIBLE);
            challengeTitleLayout.setVisibility(View.INVISIBLE);
            challengeLayout.setVisibility(View.INVISIBLE);
            roleTextView.setVisibility(View.VISIBLE);
            roleRecycler.setVisibility(View.VISIBLE);
            suitToggleView.setVisibility(View.VISIBLE);
            loadRoles();
            loadSuits();
        }

        if (openClothesFlag) {
            loadLastDress();
            // Room data is a ScenePostBean; its items become requested dressups with empty
            // category ids, and its text stickers go to sceneTexts. A parse failure leaves an
            // empty request list.
            if ("roomEditAction".equals(initialIntentFrom)) {
                ScenePostBean postBean = null;
                try {
                    JsonParser gson = new JsonParser();
                    postBean = gson.fromJson(dressDataJson, ScenePostBean.class);
                } catch (Exception ignore) {

                }
                clothesDressups = new ArrayList<>();
                if (postBean != null) {
                    sceneTexts = postBean.getListText();
                    if (postBean.getList() != null && postBean.getList().size() > 0) {
                        for (DressSaveJsonBean saveJsonBean : postBean.getList()) {
                            clothesDressups.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo("", saveJsonBean.getDressupId()));
                        }
                    }
                }
            } else {
                // Other flagged launches pass the outfit as a JSON list of dressup records.
                clothesDressups = new JsonParser().fromJson(dressDataJson, new TypeToken<List<ClothesDressupInfo.ClothesDressupJsonDataInfo>>() {}.getType());
            }
        } else {
            loadLastDress();
        }
        dressImageView.setChoiceListener(new LDImageView.ChoiceListener() {
            @Override
            public void onLayerChanged(DrawableBean bean) {
                // New layers are inserted at the front of the replay list.
                lastSaveList.add(0, new DrawableBean.LastSaveBean(bean.getType(), bean.getLayerIndex(), bean.getCategoryId(), bean.getImg(), bean.getDressupId(), bean.getImageWidth(), bean.getImageHeight(), bean.getRelationDressupList()));
            }

            @Override
            public void onChoicesCleared() {
                // Once the canvas clears its choices, the saved layers are replayed and the
                // progress dialog is closed.
                applyLastSaveList(lastSaveList);
                dismissDialog();
            }

            @Override
            public void onLayerAdded(DrawableBean bean) {
                if (bean == null) {
                    return;
                }
                // Selection is pushed to every existing category fragment; only the one holding
                // this item id is expected to react.
                for (int i = 0; i < dressUpList.size(); i++) {
                    DressCategoryFragment dressListFragment = (DressCategoryFragment) getFragmentByTag(dressFragmentTag(dressUpList.get(i).getCategoryId()));
                    if (dressListFragment != null) {
                        dressListFragment.selectDressup(bean.getDressupId());
                    }
                }
            }

            @Override
            public void onLayerRemoved(DrawableBean bean) {
                if (bean == null) {
                    return;
                }
                for (int i = 0; i < dressUpList.size(); i++) {
                    DressCategoryFragment dressListFragment = (DressCategoryFragment) getFragmentByTag(dressFragmentTag(dressUpList.get(i).getCategoryId()));
                    if (dressListFragment != null) {
                        dressListFragment.deselectDressup(bean.getDressupId());
                    }
                }
            }
        });

        FragmentManager fm = this.getSupportFragmentManager();
        shareFragment = (SharePhotoFragment) fm.findFragmentByTag(SharePhotoFragment.class.getName());
        if (shareFragment != null) { // no exchange animation
            // A share fragment restored by the framework is hidden without animation;
            // switchFragment with false hides, as in the tab handler.
            switchFragment(shareFragment, 0, 0, false);
        }
    }

    private void applyLastSaveList(List<DrawableBean.LastSaveBean> savedBeans) {
        // With nothing to replay, the canvas is still shown and the loading layer removed, so an
        // empty outfit does not leave the spinner up.
        if (savedBeans == null || savedBeans.size() == 0) {
            dressImageView.setVisibility(View.VISIBLE);
            hideLoading();
            return;
        }
        List<DrawableBean.LastSaveBean> relationDrawables = new ArrayList<>(); // 记录各图层的附属图层
        for (int index = 0; index < savedBeans.size(); ++index) {
            dressImageView.setVisibility(View.VISIBLE);
            final DrawableBean.LastSaveBean drawableBean = savedBeans.get(index);
            // Items of the background category, whose id loadNormalDress stores in the
            // "categoryBgId" switch, become the bgView background instead of a canvas layer.
            if (FeatureSwitch.getString(this, "categoryBgId").equals(drawableBean.getCategoryId())) {
                ImageLoader.with(JxlyApplication.instance)
                        .load(drawableBean.getImg()).asBitmap().into(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int originWidth = drawableBean.getImageWidth();
                        int screenWidth = getScreenWidth();
                        // Scales by screen width over the item's design width. On a 1080 px screen
                        // with imageWidth 540 the scale is 2.0, so a 540 x 960 bitmap becomes 1080
                        // x 1920 and is then tiled to the screen size.
                        float scale = (float) screenWidth / originWidth;
                        int newWidth = (int) (resource.getWidth() * scale);
                        int newHeight = (int) (resource.getHeight() * scale);
                        Bitmap b = BitmapUtils.tileBitmap(MainActivity.this.getScreenWidth(), MainActivity.this.getScreenHeight(), BitmapUtils.scaleToFit(resource, newWidth, newHeight));
                        BitmapDrawable mBgDrawable = new BitmapDrawable(b);
                        customBackground = mBgDrawable;
                        lastBgSaveBean = new DressSaveJsonBean(drawableBean.getDressupId(), drawableBean.getCategoryId());
                        bgView.setBackgroundDrawable(mBgDrawable);
                    }
                });
            } else {
                // Relation items are collected and replayed in one extra call below. They are
                // built with null relation lists, so the recursion goes at most one level deep.
                if (drawableBean.getRelationDressupList() != null && drawableBean.getRelationDressupList().size() > 0) {
                    for (DressUpInfo.DataBean.DressupListBean.RelationDressupList relationEntity : drawableBean.getRelationDressupList()) {
                        DrawableBean.LastSaveBean saveBean = new DrawableBean.LastSaveBean(relationEntity.getType(), relationEntity.getLayerIndex(), relationEntity.getCategoryId(), relationEntity.getImage(), relationEntity.getDressupId(), relationEntity.getImageWidth(), relationEntity.getImageHeight(), null);
                        relationDrawables.add(saveBean);
                    }
                }
                final String type = drawableBean.getType();
                final String layerIndex = drawableBean.getLayerIndex();
                final String categoryId = drawableBean.getCategoryId();
                ImageLoader.with(JxlyApplication.instance)
                        .load(drawableBean.getImg()).asBitmap().into(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Each layer is drawn asynchronously once its bitmap loads, so the order
                        // in which layers arrive can differ from the list order.
                        dressImageView.setDrawableBean(new DrawableBean(type, layerIndex, new BitmapDrawable(resource), categoryId, drawableBean.getImg(), drawableBean.getDressupId(), drawableBean.getImageWidth(), drawableBean.getImageHeight(), drawableBean.getRelationDressupList()));
                    }
                });
            }
        }
        // 各图层的附属图层也加回去
        if (relationDrawables.size() > 0) {
            applyLastSaveList(relationDrawables);
        }
        // Runs after the loads are requested, not after they finish; a relation pass runs these
        // two calls twice.
        hideLoading();
        scrollToCategory(currentCategoryId);
    }

    private DressController dressController;

    private void initDressController() {
        // 170 dp is passed as the controller's size setting alongside the views it slides.
        dressController = new DressController(dressImageView, stickerView, DensityUtil.dpToPx(this, 170.0F), hideView, categoryTabFrame, dressListLayout, deleteView, matterShopView, challengeTipsView);
        dressController.setOnToggleListener(new DressController.OnToggleListener() {
            @Override
            public void onHideAnimation(boolean isRun) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerView.getLayoutParams();
                // When the hide animation is no longer running, the sticker layer stretches to the
                // bottom of the parent, taking the space of the collapsed panel.
                if (!isRun) {
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                }
                stickerView.setLayoutParams(layoutParams);
            }

            @Override
            public void onShowAnimation(boolean isRun) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerView.getLayoutParams();
                // While showing runs, the hide button shows its selected state; when done, the
                // sticker layer's bottom is anchored to the category tab frame again.
                if (isRun) {
                    hideView.setSelected(true);
                } else {
                    layoutParams.bottomToBottom = R.id.rfl_dress_list_category;
                    hideView.setSelected(false);
                }
                stickerView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Builds selectedDressups from the requested outfit and a cached base list, then makes sure
     * each item found in the catalogue is downloaded and drawn. If the base list is empty, it
     * fetches the defaults and is called again.
     */
    private void applyDressUp() {
        List<NormalDressBean> list;
        if(isSkuDress){
            list = DressCache.readNormalDressList();
        }else {
            list = DressCache.readFixedDressList();
        }
        selectedDressups.clear();
        // Without a requested outfit or a catalogue, the normal default list is used on its own,
        // replacing the list chosen above.
        if (clothesDressups == null || dressUpList == null) {
            list = DressCache.readNormalDressList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ClothesDressupInfo.ClothesDressupJsonDataInfo clothesDressupJsonDataInfo = new ClothesDressupInfo.ClothesDressupJsonDataInfo(list.get(i).getCategoryId(), list.get(i).getDressupId());
                    clothesDressupJsonDataInfo.setLayerIndex(list.get(i).getLayerIndex());
                    selectedDressups.add(clothesDressupJsonDataInfo);
                }
                // Only defaults whose id exists in some catalogue category are downloaded and
                // drawn; i stays the position in selectedDressups.
                for (int i = 0; (dressUpList != null && i < selectedDressups.size()); i++) { // i 服饰
                    for (int j = 0; (j < dressUpList.size()); j++) { // j 服饰分类
                        for (int k = 0; (k < dressUpList.get(j).getDressupList().size()); k++) {
                            if (selectedDressups.get(i).getDressupId().equals(dressUpList.get(j).getDressupList().get(k).getDressupId())) {
                                ensureDressImage(i, dressUpList.get(j).getCategoryId(), dressUpList.get(j).getDressupList().get(k));
                            }
                        }
                    }
                }
            } else {
                loadNormalDress(false);
            }
        } else {
            if (list != null && list.size() > 0) {
                // Requested items are kept only when found in the catalogue, taking the
                // catalogue's layer index; an item listed in two categories is added twice.
                for (int i = 0; (i < clothesDressups.size()); i++) {
                    for (int j = 0; (j < dressUpList.size()); j++) {
                        for (int k = 0; (k < dressUpList.get(j).getDressupList().size()); k++) {
                            if (clothesDressups.get(i).getDressupId().equals(dressUpList.get(j).getDressupList().get(k).getDressupId())) {
                                ClothesDressupInfo.ClothesDressupJsonDataInfo clothesDressupJsonDataInfo = clothesDressups.get(i);
                                clothesDressupJsonDataInfo.setLayerIndex(dressUpList.get(j).getDressupList().get(k).getLayerIndex());
                                selectedDressups.add(clothesDressups.get(i));
                            }
                        }
                    }
                }
                // Base items then fill only the layers the request left empty.
                selectedDressups = mergeDressList(list);
                for (int i = 0; (i < selectedDressups.size()); i++) { // i 服饰
                    for (int j = 0; (j < dressUpList.size()); j++) { // j 服饰分类
                        for (int k = 0; (k < dressUpList.get(j).getDressupList().size()); k++) {
                            if (selectedDressups.get(i).getDressupId().equals(dressUpList.get(j).getDressupList().get(k).getDressupId())) {
                                ensureDressImage(i, dressUpList.get(j).getCategoryId(), dressUpList.get(j).getDressupList().get(k));
                            }
                        }
                    }
                }
            } else {
                // Empty base list: the config is fetched and loadNormalDress(false) repeats this
                // method when both lists come back non-empty.
                loadNormalDress(false);
            }
        }
    }

    /**
     * Adds each base item whose layer index is not yet taken, changing selectedDressups in place
     * and returning that same list. With requested layers "3" and "5" and base layers "1" and "3",
     * only the base item for layer "1" is added.
     */
    private List<ClothesDressupInfo.ClothesDressupJsonDataInfo> mergeDressList(List<NormalDressBean> list){
        for (int i = 0; (i < list.size()); i++) {
            boolean in = false;
            for (int k = 0; k < selectedDressups.size(); k++) { // 该图层是否已有服饰
                if (list.get(i).getLayerIndex().equals(selectedDressups.get(k).getLayerIndex())) {
                    in = true;
                }
            }
            if (!in) {
                ClothesDressupInfo.ClothesDressupJsonDataInfo clothesDressupJsonDataInfo = new ClothesDressupInfo.ClothesDressupJsonDataInfo(list.get(i).getCategoryId(), list.get(i).getDressupId());
                clothesDressupJsonDataInfo.setLayerIndex(list.get(i).getLayerIndex());
                selectedDressups.add(clothesDressupJsonDataInfo);
            }
        }
        return selectedDressups;
    }

    /**
     * Draws a catalogue item from the on-disk cache, or downloads it first to a temp file that is
     * renamed into place, so a half-written file is never taken as a cached image.
     */
    private void ensureDressImage(final int position, final String categoryId, final DressUpInfo.DataBean.DressupListBean data) {
        final String dressFolder = DressCache.getDressDir();
        final String dressImageName = DressCache.getImageFileName(data.getImage());
        final String dressTempName = DressCache.getTempFileName(data.getImage());
        final File dressImageFile = new File(dressFolder, dressImageName);
        final File dressTempFile = new File(dressFolder, dressTempName);
        final String imagePath = dressFolder + "/" + dressImageName;

        // A cached file is drawn at once without any network check.
        if (dressImageFile.exists()) {
            selectedDressups.get(position).setDownloaded(true);
            addDressLayer(position, categoryId, imagePath, data);
        } else {
            // Offline with no cached file, the item is skipped with a toast and is not marked
            // downloaded.
            if (!JxlyApplication.instance.isNetworkAvailable()) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            // A URL already downloading is not requested again; this position then waits on
            // nothing and stays unmarked.
            if (!downloadingUrls.contains(data.getImage())) {
                downloadingUrls.add(data.getImage());
                DownloadRequest downloadCall = HttpClientManager.newGetBuilder();
                downloadCall.url(data.getImage());
                downloadCall.build().execute(new FileCallback(dressFolder, dressTempName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Callbacks after the screen is destroyed do nothing, so no views or lists
                        // are touched afterwards.
                        if (isDestroyed) return;
                        downloadingUrls.remove(data.getImage());
                        markDownloadedAndRefresh(position);
                        dressTempFile.delete();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        if (isDestroyed) return;
                        // A null file is treated as too little storage: the temp file is removed
                        // and the other layers are replayed.
                        if (file == null) {
                            downloadingUrls.remove(data.getImage());
                            dressTempFile.delete();
                            markDownloadedAndRefresh(position);
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.sd_card_size), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        downloadingUrls.remove(data.getImage());
                        // Only a successful rename turns the temp file into the cached image; a
                        // failed rename deletes it and skips this item.
                        if (dressTempFile.renameTo(dressImageFile)) {
                            addDressLayer(position, categoryId, imagePath, data);
                        } else {
                            dressTempFile.delete();
                            markDownloadedAndRefresh(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks a failed item as finished and replays the layers that did load.
     */
    private void markDownloadedAndRefresh(int position) {
        selectedDressups.get(position).setDownloaded(true);
        applyLastSaveList(lastSaveList);
    }

    /**
     * Appends the item and replays the whole list, so with three cached items the replay runs
     * three times, with one, two and three entries.
     */
    private void addDressLayer(final int position, final String categoryId, final String imagePath, final DressUpInfo.DataBean.DressupListBean data) {
        selectedDressups.get(position).setDownloaded(true);
        DrawableBean.LastSaveBean dataBean = new DrawableBean.LastSaveBean(
                data.getType(), data.getLayerIndex(), categoryId, imagePath,
                data.getDressupId(), data.getImageWidth(), data.getImageHeight(), data.getRelationDressupList());
        lastSaveList.add(dataBean);
        applyLastSaveList(lastSaveList);
    }

    @Override
    public void onClick(View v) {
        // Dispatches all clicks registered with this activity by view id.
        switch (v.getId()) {
            case R.id.btn_net_request:
                // Retry only hides the error layout and reloads once the network is back;
                // otherwise it shows a toast and the layout stays.
                if (!JxlyApplication.instance.isNetworkAvailable()) {
                    Toast.makeText(this, getResources().getString(R.string.net_check_error), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    netErrorLayout.setVisibility(View.GONE);
                    loadDressUp();
                }
                break;
            case R.id.close_cl_share:
                shareLayout.startAnimation(slideOutAnim);
                shareLayout.setVisibility(View.GONE);
                break;
            case R.id.img_challenge:
                Analytics.trackEvent(this,"store_from","从挑战编辑-关联入口");
                StoreActivity.launchWithCategory(this, "main", challengeCategoryId, challengePackageId);
                break;
            case R.id.img_challenge_tips:
                Analytics.trackEvent(this, "challenge_tips_click", challengeName);
                showChallengeTips();
                break;
            case R.id.img_time_limit:
                // Opens the time-limit sale dialog; its listener handles the purchase and the
                // later redraw.
                TimeLimitDialog.show(getSupportFragmentManager(), 2, new DressTimeLimitDialog.SaleDressOrderListener() {
                    // A bought sale outfit replaces the current one. The canvas is cleared, the
                    // first sale entry's items (marked unlocked on purchase) are requested, and
                    // initDressTabs draws them through openClothesFlag. Expects at least one
                    // cached sale entry.
                    @Override
                    public void onDressOrder(String name, String productId, String price, boolean isUnlock, int type) {
                        if (!isUnlock) return;
                        List<SaleDressInfo.DressUpBean> dressUpBeans = DressCache.readSaleDressEditList().get(0).getDressupJson();
                        dressImageView.loadDefaultDress();
                        lastSaveList.clear();
                        customBackground = null;
                        bgView.setBackgroundDrawable(defaultBackground);
                        if (clothesDressups != null) {
                            clothesDressups.clear();
                        } else {
                            clothesDressups = new ArrayList<>();
                        }
                        openClothesFlag = true;
                        for(int i=0;i< dressUpBeans.size();i++) {
                            clothesDressups.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(dressUpBeans.get(i).getCategoryId(), dressUpBeans.get(i).getDressupId()));
                        }
                        if (selectedDressups != null) {
                            selectedDressups.clear();
                        } else {
                            selectedDressups = new ArrayList<>();
                        }
                        initDressTabs();
                    }

                    @Override
                    public void onPaymentFinish() {
                        // After a payment finishes, the time-limit icon visibility is re-read once
                        // the dispatcher reports it is done.
                        ActivityResultDispatcher.dispatch(MainActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                            @Override
                            public void onFinished() {
                                timeLimitView.setVisibility(AppConfig.showTimeLimit ? View.VISIBLE : View.GONE);
                                List<SaleDressInfo.DressEditInfo> listEdit = DressCache.readSaleDressEditList();
                                if (listEdit.size() != 0) {
                                    listEdit.get(0);
                                }
                            }
                        });
                    }

                    @Override
                    public void onEditDressPurchased(String str_1) {
                        SaleDressInfo.DressEditInfo editSingle = DressCache.readSaleDressEditList().get(0);
                        List<SaleDressInfo.DressEditInfo> list_edit_unlock = DressCache.readSaleDressUnlockEditList();
                        if (editSingle != null) { // 购买成功，标记为已解锁
                            SaleDressInfo.DressEditInfo toUnlockEdit = new SaleDressInfo.DressEditInfo(editSingle.getPackageId(), editSingle.getIcon(), editSingle.getPreview(), editSingle.getName(), editSingle.getUnlockType(), editSingle.getPrice(), editSingle.getOriginPrice(), "1", editSingle.getProductId(), editSingle.getDressupJson());
                            list_edit_unlock.clear();
                            list_edit_unlock.add(toUnlockEdit);
                            DressCache.writeSaleDressEditList(list_edit_unlock);
                        }
                        ActivityResultDispatcher.dispatch(MainActivity.this, new ActivityResultDispatcher.ActivityResultCallback() {
                            @Override
                            public void onFinished() {
                                timeLimitView.setVisibility(AppConfig.showTimeLimit ? View.VISIBLE : View.GONE);
                                List<SaleDressInfo.DressEditInfo> listEdit = DressCache.readSaleDressEditList();
                                if (listEdit.size() != 0) {
                                    listEdit.get(0);
                                }
                            }
                        });
                        // With intentFrom "sale_dialog", the next initDressTabs clears and
                        // rebuilds the tabs and scrolls to the first sale item.
                        intentFrom = "sale_dialog";
                        BindingPrefs.showBindingPrompt(MainActivity.this);
                    }

                    @Override
                    public void onPaymentStart() {

                    }

                    @Override
                    public void onHomeDressPurchased(String str_1) {

                    }
                });
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_conserve:
                // Opens the save menu overlay; tapping the overlay itself closes it through
                // rl_frame.
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_delete:
                // The confirm dialog is built once; confirming clears text stickers and text
                // selections, resets the canvas to the default dress and drops the custom
                // background.
                if (deleteDialog == null) {
                    deleteDialog = new DeleteConfirmDialog(this);// 清空所有装扮的确认弹窗
                    deleteDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dressUpList != null) {
                                if (stickerView != null) {
                                    stickerView.f();
                                }
                                if (textList != null) {
                                    for (TextListBean bean : textList) {
                                        TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(bean.getCategoryId()));
                                        if (fragment != null) {
                                            fragment.clearSelection();
                                        }
                                    }
                                }
                            }
                            dressImageView.loadDefaultDress();
                            lastSaveList.clear();
                            customBackground = null;
                            lastBgSaveBean = null;
                            bgView.setBackgroundDrawable(defaultBackground);
                        }
                    });
                }
                deleteDialog.show();
                break;
            case R.id.iv_hide:
                setTabPanelVisible(false);
                suitToggleView.setSelected(false);
                showSuitPackages(false, recommendTab.isSelected());
                roleRecycler.setVisibility(View.GONE);
                playClickSound();
                // Toggles the item panel; tabMenuExpanded records that it is collapsed so a tab
                // selection can show it again.
                if (!tabMenuExpanded) { // hide
                    dressController.hide();
                    tabMenuExpanded = true;
                } else { // show
                    dressController.show();
                    tabMenuExpanded = false;
                }
                break;
            case R.id.iv_ld:
                setTabPanelVisible(false);
                break;
            case R.id.iv_matter_shop:
                // Opening the store clears the navigation source and category, so returning does
                // not scroll by the old values.
                intentFrom = "";
                actionCategory = "";
                msgTipView.setVisibility(View.GONE);
                FeatureSwitch.putBoolean(this, "packageNewSwitch", false);
                Analytics.trackEvent(this, "edit_store");
                if ("actionChallenge".equals(initialIntentFrom)) {
                    Analytics.trackEvent(this,"store_from","从挑战编辑-商店入口");
                } else {
                    Analytics.trackEvent(this,"store_from","从编辑页");
                }
                // With no challenge category or package the general store opens; otherwise it
                // opens on the challenge's category and package.
                if (TextUtils.isEmpty(challengeCategoryId) && TextUtils.isEmpty(challengePackageId)) {
                    StoreActivity.launch(this, "main");
                } else {
                    StoreActivity.launchWithCategory(this, "main", challengeCategoryId, challengePackageId);
                }
                break;
            case R.id.iv_post:
                // 提交挑战
                postView.setEnabled(false);
                // The submit button stays disabled until ChallengeSubmitCallback re-enables it, so
                // a second tap cannot send a duplicate submission.
                showDialog(false);
                challengeApi.submitChallenge(new ChallengeSubmitCallback(), challengeId, new JsonParser().toJson(buildSavePostData()));
                break;
            case R.id.iv_suit: // 套装按钮
                // Flips the suit panel and keeps whichever suit tab was already chosen.
                suitToggleView.setSelected(!suitToggleView.isSelected());
                showSuitPackages(suitToggleView.isSelected(), recommendTab.isSelected());
                break;
            case R.id.ll_already: // 已解锁
                showSuitPackages(true, false);
                break;
            case R.id.ll_conserve_role:
            // Both saving options close the overlay and go through the permission check, which
            // stores the id for saveAndShare.
            case R.id.ll_local:
                frameLayout.setVisibility(View.GONE);
                checkStoragePermission(v.getId());
                break;
            case R.id.ll_recommend: // 推荐
                showSuitPackages(true, true);
                break;
            case R.id.ll_share_trends:
                checkStoragePermission(v.getId());
                frameLayout.setVisibility(View.GONE);
                break;
            // All five share buttons share the same app web page, with per-platform title and
            // description, and report to unlockShareListener, which unlocks unlockPackageId on
            // success.
            case R.id.matter_share_pyq: // 解锁-分享 朋友圈
                Analytics.trackEvent(this, "edit_unlock_share_select", "朋友圈");
                String tit_pyq = getResources().getString(R.string.setting_share_tit_pyq);
                String content_pyq = getResources().getString(R.string.setting_share_content_pyq);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(buildMediaWeb(tit_pyq, content_pyq)).setCallback(unlockShareListener).share();
                break;
            case R.id.matter_share_qq:
                Analytics.trackEvent(this, "edit_unlock_share_select", "QQ");
                String tit_qq = getResources().getString(R.string.setting_share_tit_qq);
                String content_qq = getResources().getString(R.string.setting_share_content_qq);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(buildMediaWeb(tit_qq, content_qq)).setCallback(unlockShareListener).share();
                break;
            case R.id.matter_share_wechat:
                Analytics.trackEvent(this, "edit_unlock_share_select", "微信");
                String tit_wechat = getResources().getString(R.string.setting_share_tit_weixin);
                String content_wechat = getResources().getString(R.string.setting_share_content_weixin);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildMediaWeb(tit_wechat, content_wechat)).setCallback(unlockShareListener).share();
                break;
            case R.id.matter_share_weibo:
                Analytics.trackEvent(this, "edit_unlock_share_select", "微博");
                String tit_weibo = getResources().getString(R.string.setting_share_tit_sina);
                String content_weibo = getResources().getString(R.string.setting_share_content_sina);
                String des_weibo = getResources().getString(R.string.setting_share_des_sina);
                // The microblog share also attaches a separate text line.
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(buildMediaWeb(tit_weibo, content_weibo)).withText(des_weibo).setCallback(unlockShareListener).share();
                break;
            case R.id.matter_share_zone:
                Analytics.trackEvent(this, "edit_unlock_share_select", "QQ空间");
                String tit_zone = getResources().getString(R.string.setting_share_tit_qzone);
                String content_zone = getResources().getString(R.string.setting_share_content_qzone);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(buildMediaWeb(tit_zone, content_zone)).setCallback(unlockShareListener).share();
                break;
            case R.id.rl_frame:
                frameLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_role:
                suitToggleView.setSelected(false);
                showSuitPackages(false, recommendTab.isSelected());
                roleRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_whole:
                setTabPanelVisible(true);
                break;
            default:
                break;
        }
    }
    /**
     * Web share card for the unlock panel: app share URL, title, description and the share icon as
     * thumbnail.
     */
    private UMWeb buildMediaWeb(String tit, String content){
        UMWeb web = new UMWeb(CommConfig.APP_SHARE_URL);
        web.setTitle(tit);//标题
        web.setDescription(content);//描述
        UMImage thumb = new UMImage(this, R.mipmap.share_icon);
        web.setThumb(thumb);
        return web;
    }
    /**
     * Tells the server a package was unlocked; on success intentFrom becomes "intent_back" and the
     * catalogue reloads, so the screen returns to the category on view.
     */
    public void reportUnlock(String packageId) {
        showLoading();
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        params.put("packageId", packageId);
        // Unlike the other direct requests here, this one also calls addSignature with the same
        // timestamp.
        ApiClient.addSignature(params, ts);
        ApiClient.addCommonParams(params);
        ApiClient.request(ApiClient.baseUrl + "dressupgirl/mp/reportUnlock.php", headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                SimpleResult result = new JsonParser().fromJson(response, SimpleResult.class);
                hideLoading();
                // An unparseable response only removes the loading layer, with no message.
                if (result == null) return;
                if (result.getCode() == 0) {
                    intentFrom = "intent_back";
                    loadDressUp();
                } else {
                    Toast.makeText(MainActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 提交挑战结果 **/
    private class ChallengeSubmitCallback extends StringCallback {
        @Override
        public void onBefore(HttpRequest request, int id) {
        }

        @Override
        public void onAfter(int id) {
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Both outcomes re-enable the submit button and close the dialog before anything else.
            postView.setEnabled(true);
            dismissDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            postView.setEnabled(true);
            dismissDialog();
            if (response == null) {
                return;
            }

            ChallengePostData t = null;
            try {
                JsonParser gson = new JsonParser();
                t = gson.fromJson(response, ChallengePostData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // A missing result, a non-"0" code or missing data shows the server message, or a
            // fixed apology when there is none.
            if (t == null || !"0".equals(t.getCode()) || t.getData() == null) {
                if (t != null && !BaseActivity.isNullOrEmpty(t.getMsg())) {
                    showToast(t.getMsg());
                } else {
                    showToast("哎呀，抱歉，提交挑战失败了...");
                }
                return;
            }
            if ("1".equals(t.getData().getIsSuccess())) { // 挑战成功
                // Props spent on tips are reported only when the challenge is passed and at least
                // one was used.
                if (usedFishCount != 0) {
                    Analytics.trackEvent(MainActivity.this, "challenge_pass_fish_used", "" + usedFishCount);
                }
                challengeApi.getUserNewTip(null);
                // Flags the catalogue for refresh because prizes may unlock items, then shows the
                // prize thumbnails.
                AccountManager.getInstance(MainActivity.this).setNeedRefreshDress(true);
                List<ChallengePostData.ChallengePostListBean> list = t.getData().getPrizeList();
                showAwardDialog(list);
            } else {
                try {
                    showChallengeFailDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Connects category fragments to the canvas: clearing, long-press removal, lock checks and
     * selection, with the background category handled through bgView.
     */
    public class DressItemCallback implements DressCategoryFragment.DressUpListener {

        @Override
        public void onCategoryClicked(String categoryId) {
            // Removes the layers of currentCategoryId, the tab on screen; the categoryId argument
            // only decides whether the background is reset too.
            dressImageView.removeCategory(currentCategoryId);
            if (FeatureSwitch.getString(MainActivity.this, "categoryBgId").equals(categoryId)) {
                customBackground = null;
                lastBgSaveBean = null;
                bgView.setBackgroundDrawable(defaultBackground);
            }
        }

        @Override
        public void onDressupLongClick(String categoryId, String dressupId) {
            // A long press removes one item; for the background category the default background
            // returns and the item is deselected in its fragment.
            dressImageView.removeDressup(categoryId, dressupId);
            // 背景
            if (FeatureSwitch.getString(MainActivity.this, "categoryBgId").equals(categoryId)) {
                customBackground = null;
                bgView.setBackgroundDrawable(defaultBackground);
                DressCategoryFragment dressListFragment = (DressCategoryFragment) getFragmentByTag(dressFragmentTag(categoryId));
                if (dressListFragment != null) {
                    dressListFragment.deselectDressup(dressupId);
                }
            }
        }

        @Override
        public boolean interceptDressupClick(DressUpInfo.DataBean.DressupListBean data, String categoryId) {
            // Returns true to stop the fragment from selecting a locked item (isUnlock "0").
            // Unlock type "1" reports a free unlock, "2" opens the share panel and "3" offers a
            // coin purchase.
            if (data == null || !"0".equals(data.getIsUnlock())) {
                return false;
            }
            switch (data.getUnlockType()) {
                case "1":

                    reportUnlock(data.getPackageId());
                    break;
                case "2":

                    unlockPackageId = data.getPackageId();
                    Analytics.trackEvent(MainActivity.this, "edit_unlock_share_click", unlockPackageId);
                    shareLayout.clearAnimation();
                    shareLayout.setVisibility(View.VISIBLE);
                    shareLayout.startAnimation(slideInAnim);
                    break;
                case "3":
                    if (coinDialog == null) {
                        coinDialog = new CoinBuyDialog(MainActivity.this);
                    }
                    coinDialog.setCoin(data.getProductCoin());
                    coinDialog.setTitle("解锁单品");
                    coinDialog.setOnBuyClickListener(v -> {
                        coinDialog.dismiss();
                        // pendingPayType "2" sends a successful purchase to onPurchaseSuccess,
                        // which reloads the catalogue.
                        pendingPayType = "2";
                        purchaseProduct(data.getProductId(), "购买单品解锁");
                    });
                    coinDialog.show();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDressupSelected(final DressUpInfo.DataBean.DressupListBean data, final String categoryId) {
            // Categories "5", "6" and "9" exclude each other on the canvas: choosing "5" removes
            // "6" and "9", and choosing "6" or "9" removes "5".
            if ("5".equalsIgnoreCase(categoryId)) {
                dressImageView.removeCategory("6");
                dressImageView.removeCategory("9");
            } else if ("6".equalsIgnoreCase(categoryId)) {
                dressImageView.removeCategory("5");
            } else if ("9".equalsIgnoreCase(categoryId)) {
                dressImageView.removeCategory("5");
            }
            if (FeatureSwitch.getString(MainActivity.this, "categoryBgId").equals(categoryId)) {
                // A background item whose type is not "2" replaces the bgView background, scaled
                // to screen width and tiled, and returns without adding a layer; type "2" items go
                // on as canvas layers.
                if (!"2".equalsIgnoreCase(data.getType())) {
                    dressImageView.removeCategory(categoryId);
                    ImageLoader.with(JxlyApplication.instance).load(data.getImage()).asBitmap().into(new ResourceTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int originWidth = data.getImageWidth();
                            int screenWidth = getScreenWidth();
                            float scale = (float) screenWidth / originWidth;
                            int newWidth = (int) (resource.getWidth() * scale);
                            int newHeight = (int) (resource.getHeight() * scale);
                            Bitmap b = BitmapUtils.tileBitmap(MainActivity.this.getScreenWidth(), MainActivity.this.getScreenHeight(), BitmapUtils.scaleToFit(resource, newWidth, newHeight));
                            BitmapDrawable mBgDrawable = new BitmapDrawable(b);
                            customBackground = mBgDrawable;
                            bgView.setBackgroundDrawable(mBgDrawable);
                            lastBgSaveBean = new DressSaveJsonBean(data.getDressupId());
                            DressCategoryFragment dressListFragment = (DressCategoryFragment) getFragmentByTag(dressFragmentTag(categoryId));
                            if (dressListFragment != null) {
                                dressListFragment.selectDressup(data.getDressupId());
                            }
                        }
                    });
                    return;
                } else {
                    DressCategoryFragment dressListFragment = (DressCategoryFragment) getFragmentByTag(dressFragmentTag(categoryId));
                    if (dressListFragment != null) {
                        dressListFragment.selectDressup(data.getDressupId());
                    }
                }
            }
            // Relation items are loaded as separate layers next to the main one; their own
            // relation lists are not followed.
            List<DrawableBean.LastSaveBean> relationDrawables = new ArrayList<>(); // 记录附属图层
            if (data.getRelationDressupList() != null && data.getRelationDressupList().size() > 0) {
                for (DressUpInfo.DataBean.DressupListBean.RelationDressupList relationEntity : data.getRelationDressupList()) {
                    DrawableBean.LastSaveBean saveBean = new DrawableBean.LastSaveBean(relationEntity.getType(), relationEntity.getLayerIndex(), relationEntity.getCategoryId(), relationEntity.getImage(), relationEntity.getDressupId(), relationEntity.getImageWidth(), relationEntity.getImageHeight(), null);
                    relationDrawables.add(saveBean);
                }
            }
            ImageLoader.with(JxlyApplication.instance).load(data.getImage()).asBitmap().into(new ResourceTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    dressImageView.setDrawableBean(new DrawableBean(data.getType(), data.getLayerIndex(), new BitmapDrawable(resource), categoryId, data.getImage(), data.getDressupId(), data.getImageWidth(), data.getImageHeight(), data.getRelationDressupList()));
                }
            });
            // 附属图层也加上
            if (relationDrawables.size() > 0) {
                for (int index = 0; index < relationDrawables.size(); ++index) {
                    DrawableBean.LastSaveBean lastSaveBean = relationDrawables.get(index);
                    ImageLoader.with(JxlyApplication.instance)
                            .load(lastSaveBean.getImg()).asBitmap().into(new ResourceTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            dressImageView.setDrawableBean(new DrawableBean(lastSaveBean.getType(), lastSaveBean.getLayerIndex(), new BitmapDrawable(resource), lastSaveBean.getCategoryId(), lastSaveBean.getImg(), lastSaveBean.getDressupId(), lastSaveBean.getImageWidth(), lastSaveBean.getImageHeight(), lastSaveBean.getRelationDressupList()));
                        }
                    });
                }
            }
        }
    }

    private void showChallengeTips() {
        // Once any tip is unlocked it is shown directly; otherwise the buy dialog is offered
        // first.
        if (hasUnlockedTip(challengeTips)) {
            showTipsHint(challengeTips);
        } else {
            showChallengeTipDialog(challengeTips);
        }
    }

    /**
     * Updates the balance on whichever of the three tip dialogs have been created.
     */
    private void updateFishCount(int num) {
        if (challengeTipDialog != null) {
            challengeTipDialog.setNum("" + num);
        }
        if (tipHintDialog != null) {
            tipHintDialog.setNum("" + num);
        }
        if (bambooDialog != null) {
            bambooDialog.setNum("" + num);
        }
    }

    private void showChallengeTipDialog(final List<ChallengeTipsResult.ChallengeTipsBean> list) {
        if (challengeTipDialog == null) {
            // Built once and reused; only the price and balance are refreshed on later calls.
            challengeTipDialog = new ChallengeGuideDialog(this);
            challengeTipDialog.setDescVisible(true);
            challengeTipDialog.setButtonIconVisible(true);
            challengeTipDialog.setFishCountVisible(true);
            challengeTipDialog.setTipRightVisible(false);
            challengeTipDialog.setTitle("通关指引");
            challengeTipDialog.setImage(R.mipmap.challenge_guide_dialog_img_panda);
        }
        int fishPropsNum = 0;
        if (list != null && list.size() > 0) {
            try {
                // The cost comes from the first tip; a missing or non-numeric value shows as 0.
                fishPropsNum = Integer.parseInt(list.get(0).getFishPropsNum());
            } catch (Exception ignore) {
            }
        }
        challengeTipDialog.setDesc("想知道怎么通过此关吗？给我" + fishPropsNum + "个嫩竹笋吧~");
        Analytics.trackEvent(this, "challenge_tips_show", "" + fishPropsNum);
        challengeTipDialog.setConfirmText("竹笋x" + fishPropsNum);
        // AppPrefs.intSlotI is the prop balance these dialogs display and that tip purchases
        // reduce.
        challengeTipDialog.setNum("" + AppPrefs.intSlotI);
        challengeTipDialog.setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFishPayDialog();
            }
        });
        challengeTipDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = 0;
                // Only the first tip is bought. The check uses propsNumText while the deduction
                // changes AppPrefs.intSlotI: with a balance of 5 and a cost of 3 the display drops
                // to 2 before the server answers.
                if (canAffordTip(list, position)) {
                    ChallengeTipsResult.ChallengeTipsBean item = list.get(position);
                    int fishPropsNum = 0;
                    try {
                        fishPropsNum = Integer.parseInt(item.getFishPropsNum());
                    } catch (Exception ignore) {
                    }
                    AppPrefs.intSlotI -= fishPropsNum;
                    challengeTipDialog.dismiss();
                    showTipsHint(list);
                    updateFishCount(AppPrefs.intSlotI);
                    Analytics.trackEvent(getContext(), "challenge_tips_get", "" + fishPropsNum);
                    // The server is told after the local deduction; redeemChallengeTip then
                    // resyncs propsNumText and records the spent amount.
                    redeemChallengeTip(item.getTipId(), fishPropsNum);
                } else if (fishProduct != null) {
                    showFishProDialog(fishProduct);
                }
            }
        });
        challengeTipDialog.show();
    }

    private void showFishProDialog(FishProResult.FishProBean bean) {
        if (bambooDialog == null) {
            bambooDialog = new ChallengeGuideDialog(this);
            bambooDialog.setTipRightVisible(true);
            bambooDialog.setButtonIconVisible(false);
            bambooDialog.setFishCountVisible(true);
            bambooDialog.setDescVisible(false);
            bambooDialog.setTitle("获取竹笋");
            bambooDialog.setPriceStyle(true);
            bambooDialog.setImage(R.mipmap.challenge_guide_dialog_img_bamboo);
        }
        // Both the add button and the confirm button open the payment dialog for the product.
        final View.OnClickListener fishProductListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFishPayDialog();
            }
        };
        bambooDialog.setTipRight("x" + bean.getPropsNum());
        bambooDialog.setAddListener(fishProductListener);
        bambooDialog.setConfirmListener(fishProductListener);
        bambooDialog.setConfirmText("￥" + bean.getPrice());
        bambooDialog.setNum("" + AppPrefs.intSlotI);
        bambooDialog.show();
    }

    private void showTipsHint(List<ChallengeTipsResult.ChallengeTipsBean> list) {
        if (tipHintDialog == null) {
            tipHintDialog = new ChallengeGuideDialog(this);
            tipHintDialog.setTipRightVisible(false);
            tipHintDialog.setButtonIconVisible(false);
            tipHintDialog.setFishCountVisible(false);
            tipHintDialog.setDescVisible(true);
            tipHintDialog.setTitle("通关提示");
            tipHintDialog.setConfirmText("确定");
            tipHintDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipHintDialog.dismiss();
                }
            });
            tipHintDialog.setAddListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFishPayDialog();
                }
            });
        }
        // Shows the first tip's text, or a placeholder when there are no tips.
        String content = "暂无提示哦~";
        if (list != null && list.size() > 0) {
            content = list.get(0).getTip();
        }
        tipHintDialog.setNum("" + AppPrefs.intSlotI);
        tipHintDialog.setDesc(content);
        tipHintDialog.show();
    }

    private void showFishPayDialog() {
        // Does nothing until loadFishPro has loaded a product.
        if (fishProduct == null) return;
        if (payDialog == null) {
            payDialog = new PayDialog(this);
        }
        payDialog.setCallback(fishPayCallback);
        Analytics.trackEvent(getContext(), "pro_info_show", "从挑战编辑熊猫提示");
        EventStatHelper.report(getContext(), "pro_info_show", "从挑战编辑熊猫提示");
        FishProResult.FishProBean productInfo = fishProduct;
        String name = productInfo.getName();
        String productId = productInfo.getProductId();
        String price = productInfo.getPrice();
        String source = "从挑战编辑熊猫提示";
        payDialog.setPayInfo(name, productId, price, source);
        payDialog.show();
    }

    private void showAwardDialog(final List<ChallengePostData.ChallengePostListBean> list) {
        List<AwardDialog.AwardDialogItem> showList = new ArrayList<>();
        if (list != null) {
            for (ChallengePostData.ChallengePostListBean listBean : list) {
                showList.add(new AwardDialogBuilder.AwardItem(listBean.getThumb()));
            }
        }
        final AwardDialogBuilder dialog = new AwardDialogBuilder(getContext());
        dialog.setShareEnabled(true);
        // The props label appears only when the challenge grants props, meaning a non-empty value
        // other than "0".
        if (!BaseActivity.isNullOrEmpty(challengeSharePropsNum) && !"0".equalsIgnoreCase(challengeSharePropsNum)) {
            dialog.setPropsVisible(true);
            dialog.setPropsText("x" + (BaseActivity.isNullOrEmpty(challengeSharePropsNum) ? "1" : challengeSharePropsNum));
        }
        dialog.setItems(showList);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("challengeRefresh", true);
                // Result code 9507 with challengeRefresh tells the launcher of startChallenge to
                // reload its challenges.
                setResult(9507, intent);
                onBackPressed();
            }
        });
        dialog.setOnShareItemListener(new ShareDialog.OnShareItemListener() {
            @Override
            public void onShareType(int type) {
                awardShareTypeCallback.onShareType(type);
            }
        });
        dialog.show();
    }

    /**
     * Reports a challenge share; the reply is ignored.
     */
    private void reportChallengeShare(String id) {
        if (challengeApi == null) {
            challengeApi = new ChallengeApi(getContext());
        }
        challengeApi.reportChallengeShare(id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    /**
     * After a successful challenge share, records today's share, shows a toast and reports it;
     * errors and cancels only show a toast and log the event.
     */
    private UMShareListener challengeShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            try {
                Analytics.trackEvent(MainActivity.this, "edit_challenge_share_result", "成功");
                AppPrefs.markShareAppToday(getContext());
                showToast("分享成功");
                reportChallengeShare(challengeId);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                Toast.makeText(MainActivity.this, platform + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(MainActivity.this, platform + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "取消");
        }
    };

    private void showChallengeFailDialog() {
        final ChallengeFailDialog dialog = new ChallengeFailDialog(getContext());
        dialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Close only dismisses, so the player can keep editing; back returns the refresh result
        // and leaves.
        dialog.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("challengeRefresh", true);
                setResult(9507, intent);
                onBackPressed();
            }
        });
        dialog.show();
    }

    private boolean canAffordTip(List<ChallengeTipsResult.ChallengeTipsBean> list, int index) {
        // Returns false when the index is past the end of the list.
        if (list == null || (list.size() - 1) < index) {
            return false;
        }
        ChallengeTipsResult.ChallengeTipsBean bean = list.get(index);
        int fishPropsNum = 0;
        try {
            fishPropsNum = Integer.parseInt(bean.getFishPropsNum());
        } catch (Exception ignore) {
        }
        int propsNum = 0;
        try {
            // A null or non-numeric balance fails to parse and counts as 0; a cost of "3" against
            // a balance of "2" returns false.
            propsNum= Integer.valueOf(propsNumText);
        } catch (NumberFormatException e) {
        }
        return propsNum >= fishPropsNum;
    }

    /**
     * True when any tip in the list has isUnlock "1"; false for null or an empty list.
     */
    private boolean hasUnlockedTip(List<ChallengeTipsResult.ChallengeTipsBean> list) {
        if (list == null) {
            return false;
        }
        for (ChallengeTipsResult.ChallengeTipsBean bean : list) {
            if ("1".equals(bean.getIsUnlock())) {
                return true;
            }
        }
        return false;
    }

    private void redeemChallengeTip(String tipsId, final int needPropsNum) {
        if (challengeApi == null) {
            challengeApi = new ChallengeApi(getContext());
        }
        challengeApi.submitChallengeTip(challengeId, tipsId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Any response counts as success: the first tip becomes unlocked, propsNumText
                // takes the local balance and the spent amount is added.
                if (challengeTips != null && (challengeTips.size() - 1) >= 0) {
                    challengeTips.get(0).setIsUnlock("1");
                }
                propsNumText = String.valueOf(AppPrefs.intSlotI);
                usedFishCount += needPropsNum;
            }
        });
    }

    /**
     * Builds a web card with the given title, text and URL and shares it to one platform through
     * challengeShareListener.
     */
    private void shareChallengeWeb(final SHARE_MEDIA platform, String title, String content, String url) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(content);//描述
        UMImage thumb = new UMImage(this, R.mipmap.share_icon);
        web.setThumb(thumb);
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(web)
                .withText(content)
                .setCallback(challengeShareListener)
                .share();
        Analytics.trackEvent(this, "challenge_succ_share_click", platform.toString());
    }

    private PayDialog.PayCallback fishPayCallback = new PayDialog.PayCallback() {
        @Override
        public void onAwardGranted() {

        }
        @Override
        public void onPayFailed() {

        }
        @Override
        public void onPayResult(int platform, int resultCode, String resultMsg, String productId) {
            // A successful purchase adds the product's props locally, then reloads the server
            // balance and updates the open dialogs.
            if (resultCode == 0) {
                payDialog.dismiss();

                AppPrefs.intSlotI += fishProPropsNum;
                loadFishPro(true);
                updateFishCount(AppPrefs.intSlotI);
                if (bambooDialog != null && bambooDialog.isShowing()) {
                    bambooDialog.dismiss();
                }
            }
        }

        @Override
        public void onPayFinished(boolean isPaySuccess) {

        }
    };

    private void initPaymentFragment() {
        // 避免重复创建Fragment
        FragmentManager fm = this.getSupportFragmentManager();
        String tag = PaymentDialog.class.getName();
        // Reuses a payment fragment the framework restored under the same tag, so recreation does
        // not add a second one.
        paymentFragment = (PaymentDialog) fm.findFragmentByTag(tag);
        if (paymentFragment == null) {
            paymentFragment = new PaymentDialog();
            addFragment(paymentFragment, R.id.layout_payment, 0, 0, tag, true);
        }

        paymentFragment.setPaymentCallback(new PaymentDialog.PaymentCallback() {
            @Override
            public void onPaymentResult(int paymentType, int response, String action, String productId) {
                // 只处理购买成功的情况
                if (response == 0 && AppPrefs.intSlotJ == 7) {
                    AppPrefs.intSlotJ = 999;
                    onPurchaseSuccess(productId);
                }
            }

            @Override
            public void onPaymentFailed() {
            }

            @Override
            public void onPaymentClosed(boolean isPaySuccess) {
            }

            @Override
            public void onAwardClaimed() {
            }
        });
    }

    /**
     * 支付成功后处理
     */
    private void onPurchaseSuccess(String productId) {
        // A success notice closes itself after 2 seconds, then the catalogue reloads with
        // "intent_back" so the screen stays on the current category.
        PaySuccessDialog toastDialog = new PaySuccessDialog(this, 1, getResources().getString(R.string.toast_pay_success));
        toastDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastDialog.dismiss();
            }
        }, 2000);
        intentFrom = "intent_back";
        loadDressUp();
        BindingPrefs.showBindingPrompt(this);
    }

    private void loadLastDress() {
        // Uses the cached default outfit when present, otherwise fetches it and draws it on
        // arrival.
        List<NormalDressBean> list = DressCache.readNormalDressList();
        if (list != null && list.size() > 0) {
            applyNormalDress(list);
        } else {
            loadNormalDress(true);
        }
    }

    private void applyNormalDress(List<NormalDressBean> dataList) {
        if (dataList != null) {
            // 应用默认衣服
            showLoading();
            dressImageView.loadNormalDresses(dataList);
        }
    }

    /**
     * flag true also draws the default set once it is stored; false refreshes the cache and then
     * runs applyDressUp again when both base lists arrived non-empty.
     */
    private void loadNormalDress(final boolean flag) {
        showDialog(false);
        ChallengeApi awardHelper = new ChallengeApi(this);
        awardHelper.getDressupConf(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                JsonParser gson = new JsonParser();
                NormalDressResult t = gson.fromJson(response, NormalDressResult.class);
                // Stores both base lists and the background category id; the bgDetail object must
                // be present whenever data is.
                if (t != null && t.getData() != null) {
                    DressCache.writeNormalDressList(t.getData().getDefaultDressupList());
                    DressCache.writeFixedDressList(t.getData().getFixedDressupList());
                    FeatureSwitch.putString(MainActivity.this, "categoryBgId", t.getData().getBgDetail().getCategoryId());
                    if (flag) {
                        applyNormalDress(t.getData().getDefaultDressupList());
                    } else if (t.getData().getDefaultDressupList() != null && t.getData().getDefaultDressupList().size() > 0
                            && t.getData().getFixedDressupList() != null && t.getData().getFixedDressupList().size() > 0) {
                        applyDressUp();
                    }
                }
            }
        });
    }

    private void checkStoragePermission(int clickId) {
        // Remembers the button before any permission prompt, since the grant arrives later in
        // onRequestPermissionsResult.
        pendingClickId = clickId;
        // Before API 23 storage permission is granted at install, so saving proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有存储权限
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) { //有权限
                saveAndShare();
            } else { //没有权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22648);
            }
        } else {
            saveAndShare();
        }
    }

    /**
     * Asks for storage at startup under its own request code, so a denial only shows a warning and
     * starts no save.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有存储权限
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) { //没有权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22647);
            }
        }
    }
    /**
     * Handles recharge payments opened from the insufficient-balance dialog; a success repeats the
     * remembered coin purchase 500 ms later.
     */
    private PayDialog.PayCallback payCallback = new PayDialog.PayCallback() {
        @Override
        public void onAwardGranted() {

        }
        @Override
        public void onPayFailed() {
            ToastUtil.showToast(MainActivity.this, "订单创建失败！");
        }
        @Override
        public void onPayResult(int platform, int resultCode, String resultMsg, String productId) {
            payDialog.dismiss();
            if (coinNotEnoughDialog != null && coinNotEnoughDialog.isShowing()) {
                coinNotEnoughDialog.dismiss();
            }
            if (resultCode == 0) {
                // 充值成功后继续之前的购买
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // The retry needs both a product id and a name; empty values mean no
                        // purchase is pending.
                        if (!pendingProductId.equals("") && !pendingProductName.equals("")) {
                            purchaseProduct(pendingProductId, pendingProductName);
                        }
                        return false;
                    }
                }).sendMessageDelayed(new Message(), 500);
            }
        }

        @Override
        public void onPayFinished(boolean isPaySuccess) {

        }
    };

    /**
     * Shares the saved image file at lastSharePath with quality-based compression and the given
     * text; the title and url parameters are not used for the image.
     */
    private void shareSavedImage(SHARE_MEDIA platform, String title, String content, String url) {
        UMImage imagelocal = new UMImage(this, new File(lastSharePath));

        imagelocal.compressStyle = UMImage.CompressStyle.QUALITY;
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(imagelocal)
                .withText(content)
                .setCallback(saveShareListener)
                .share();
        Analytics.trackEvent(this, "save_shot_share_click", platform.toString());
    }


    /**
     * Reports the outcome of sharing a saved image; only success and cancel show a toast.
     */
    private UMShareListener saveShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            try {
                Analytics.trackEvent(MainActivity.this, "save_shot_share_result", "成功");
                showToast("分享成功");
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Analytics.trackEvent(MainActivity.this, "save_shot_share_result", "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(MainActivity.this, platform + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "取消");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 22648 comes from a save button and continues the save once granted; 22647 comes from
        // startup and only warns on denial.
        if (requestCode == 22648) {
            if(grantResults.length < 1) return;
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAndShare();
            } else {
                showToast("抱歉，您拒绝了存储权限，无法保存图片到本地...请允许存储权限哦~~");
            }
        } else if (requestCode == 22647) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("抱歉，您拒绝了存储权限，部分功能将不能正常使用哦...请允许存储权限哦~~");
            }
        }
    }

    /**
     * Loads tips and the prop product for the challenge. With no tips, a failed request or an
     * unreadable response, the tip button hides and the challenge image is shown when a category
     * or package is linked.
     */
    public void loadChallengeTips() {
        challengeApi.getChallengeTips(challengeId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                challengeTipsView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(challengeTipImage)) {
                    ImageLoader.with(JxlyApplication.instance).load(challengeTipImage).asBitmap().into(challengeIconView);
                }
                if (TextUtils.isEmpty(challengeCategoryId) && TextUtils.isEmpty(challengePackageId)) {
                    challengeIconView.setVisibility(View.GONE);
                } else {
                    challengeIconView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                ChallengeTipsResult tipsResult = gson.fromJson(response, ChallengeTipsResult.class);
                if (tipsResult == null) {
                    challengeTipsView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(challengeTipImage)) {
                        ImageLoader.with(JxlyApplication.instance).load(challengeTipImage).asBitmap().into(challengeIconView);
                    }
                    if (TextUtils.isEmpty(challengeCategoryId) && TextUtils.isEmpty(challengePackageId)) {
                        challengeIconView.setVisibility(View.GONE);
                    } else {
                        challengeIconView.setVisibility(View.VISIBLE);
                    }
                } else {
                    challengeTips = tipsResult.getData();
                    if (challengeTips == null || challengeTips.size() == 0) {
                        challengeTipsView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(challengeTipImage)) {
                            ImageLoader.with(JxlyApplication.instance).load(challengeTipImage).asBitmap().into(challengeIconView);
                        }
                        if (TextUtils.isEmpty(challengeCategoryId) && TextUtils.isEmpty(challengePackageId)) {
                            challengeIconView.setVisibility(View.GONE);
                        } else {
                            challengeIconView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Tips exist, so the tip button replaces the challenge image and plays the
                        // panda animation.
                        challengeIconView.setVisibility(View.GONE);
                        challengeTipsView.setVisibility(View.VISIBLE);
                        playPandaAnim(challengeTipsView);
                    }
                }
            }
        });
        loadFishPro(false);
    }

    // 更新竹笋
    private void loadFishPro(boolean flag) {
        challengeApi.getBambooInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                JsonParser gson = new JsonParser();
                FishProResult fishProResult = gson.fromJson(response, FishProResult.class);
                // Keeps the first product and its prop count, then copies the server balance into
                // both AppPrefs.intSlotI and propsNumText; flag also pushes the balance into the
                // dialogs.
                if (fishProResult != null && fishProResult.getData() != null) {
                    List<FishProResult.FishProBean> fishProList = fishProResult.getData().getProductList();
                    if (fishProList != null && fishProList.size() > 0) {
                        fishProduct = fishProList.get(0);
                        try {
                            fishProPropsNum = Integer.parseInt(fishProduct.getPropsNum());
                        } catch (Exception ignore) {
                        }
                    }
                    AppPrefs.intSlotI = Integer.parseInt(fishProResult.getData().getPropsDetail().getPropsNum());
                    propsNumText = fishProResult.getData().getPropsDetail().getPropsNum();
                    if (flag) {
                        updateFishCount(AppPrefs.intSlotI);
                    }
                }
            }
        });
    }

    private void saveAndShare() {
        showDialog(false); // loading
        Analytics.trackEvent(this, "edit_save");
        playClickSound();
        // Clears the sticker operator state before capture, so borders and controls are not in the
        // saved image.
        stickerView.a(false, false); // reset operator
        List<Sticker> stickers = (List<Sticker>) (List) stickerView.getStickers();
        List<PostTextBean> postTextBeans = new ArrayList<>();
        // Reports one save record per sticker on the canvas, each with its style's dressup id.
        for (h sticker : (List<h>) (List) stickers) {
            postTextBeans.add(new PostTextBean("save", "onlinestyletext", ((StyleTextBean) sticker.l()).getDressupId()));
        }
        StatReporter.reportTexts(this, postTextBeans);
        // Every option composes a full-screen watermarked image first; the branches then decide
        // what to do with it.
        saveScreenshot(true);
        if (pendingClickId == R.id.ll_local) { // 保存
            dismissDialog();
            showSavedPhotoDialog();
        } else if (pendingClickId == R.id.ll_conserve_role) { // 保存到角色
            // A free-dress save first asks for a role: picking one by product id sets
            // selectedRoleIndex and uploads, and the confirm button buys the first locked role.
            if (selectedRoleIndex==0) { // 自由装扮，需要先选择角色
                dismissDialog();
                if (roleDialog == null) {
                    roleDialog = new MakeUpDialog(this);
                }
                MakeUpDialog dialog = roleDialog;
                dialog.setRoles(roles);
                dialog.show();
                roleDialog.setOnItemClickListener(new MakeUpDialog.OnItemClickListener() {
                    @Override
                    public void onItemSelected(String productId) {
                        for (int i=0;i<roles.size();i++){
                            if(roles.get(i).getProductId().equals(productId)){
                                selectedRoleIndex = i;
                                roleDialog.dismiss();
                                uploadPictures();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onConfirmClick() { // 去解锁
                        for (int i=0;i<roles.size();i++){
                            if(roles.get(i).getIsUnlock().equals("0")){
                                pendingPayType = "0";
                                purchaseProduct(roles.get(i).getProductId(), "解锁角色");
                                break;
                            }
                        }
                    }
                });
                return;
            }
            uploadPictures();
        } else if (pendingClickId == R.id.ll_share_trends) { // 分享
            if (savedPhotoPath == null) {
                dismissDialog();
                return;
            }
            // For the community post, a cropped preview goes to ReleaseActivity, and the full
            // image is deleted and the media scanner told about the path.
            if (new File(savedPhotoPath).exists()) {
                dismissDialog();
                startActivity(new Intent(this, ReleaseActivity.class).putExtra("filePath", ImageCropper.getInstance().cropPreviewImage(this, savedPhotoPath)));
                new File(savedPhotoPath).delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + new File(savedPhotoPath))));
            } else {
                dismissDialog();
            }
        }
    }

    private void purchaseProduct(String productId, String payChinese) {
        // Remembered before the network check so a recharge can repeat this purchase.
        pendingProductId = productId;
        pendingProductName = payChinese;
        if (!JxlyApplication.instance.isNetworkAvailable()) {
            Toast.makeText(this,getResources().getString(R.string.net_check),Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(false);
        challengeApi.payWithCoin(productId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(MainActivity.this,"出错了，请联系客服！");
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject receive = new JSONObject(response);
                    dismissDialog();
                    // Code "0" is a completed coin purchase, handled by pendingPayType; code "1"
                    // means the balance is too low and opens the recharge dialog.
                    if (receive.optString("code").equals("0")) { // 解锁成功
                        if (roleDialog != null && roleDialog.isShowing()) {
                            roleDialog.closeNow();
                        }
                        if (pendingPayType.equals("0")) { // 解锁角色
                            // Unlocks and selects the first locked role, clearing the selection
                            // only up to that role. With free (selected), A unlocked, B locked and
                            // C locked: free and A are deselected, B becomes unlocked and
                            // selected, and C is untouched.
                            for (int i = 0; i < roles.size(); i++) {
                                roles.get(i).setSelect(false);
                                if (roles.get(i).getIsUnlock().equals("0")) {
                                    roles.get(i).setIsUnlock("1");
                                    roles.get(i).setSelect(true);
                                    break;
                                }
                            }
                            roleAdapter.setRoles(roles);
                            roleAdapter.notifyDataSetChanged();
                            return;
                        }
                        if (pendingPayType.equals("1")){
                            // 刷新套装按钮状态
                            if (suitAdapter != null && pendingShareAwardPos != -1) {
                                suitAdapter.markUnlocked(pendingShareAwardPos);
                            }
                            BindingPrefs.showBindingPrompt(MainActivity.this); // 提示去绑定账号
                            challengeApi.getUserNewTip(new ChallengeApi.NewTipCallback() {
                                @Override
                                public void onSuccess() { }
                            });

                            AccountManager.getInstance(MainActivity.this).setNeedRefreshDress(true);
                            AccountManager.getInstance(MainActivity.this).setNeedRefreshHome(true);
                            ToastUtil.showToast(MainActivity.this,"套装解锁成功，需返回上一个界面进来刷新数据！");
                        }else if (pendingPayType.equals("2")){
                            onPurchaseSuccess(productId);
                        }
                    } else if (receive.optString("code").equals("1")) { // 余额不足
                        if (coinNotEnoughDialog == null) {
                            coinNotEnoughDialog = new InsufficientDialog(getContext());
                        }
                        // The response's data gives the remaining and required coins plus the
                        // recharge product's name, id and price.
                        JSONObject data = receive.optJSONObject("data");
                        coinNotEnoughDialog.setContent(payChinese,data.optString("leftCoinNum"),data.optString("coinNum"));
                        coinNotEnoughDialog.setRechargeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (payDialog == null) {
                                    payDialog = new PayDialog(MainActivity.this);
                                }
                                payDialog.setCallback(payCallback);
                                payDialog.setPayInfo(data.optString("name"), data.optString("coinProductId"), "¥"+data.optString("price"), "购买墨玉");
                                payDialog.show();
                            }
                        });
                        coinNotEnoughDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void selectRole(int position) {
        // Choosing the role that is already selected does nothing.
        if (selectedRoleIndex == position) return;
        roles.get(selectedRoleIndex).setSelect(false);
        roles.get(position).setSelect(true);
        selectedRoleIndex = position;
        roleAdapter.setRoles(roles);
        roleAdapter.notifyDataSetChanged();
        // Real roles carry their outfit as JSON; free dress sets clothesDressups to null, so
        // applyDressUp falls back to the default list.
        if (position!=0){
            clothesDressups = new ArrayList<>();
            clothesDressups = new JsonParser().fromJson(roles.get(position).getDressupJson(), new TypeToken<List<ClothesDressupInfo.ClothesDressupJsonDataInfo>>() {}.getType());
        }else { // 自由装扮
            clothesDressups = null;
        }
        // Clears text stickers and selections only once the catalogue has loaded, then resets the
        // canvas and redraws after 50 ms.
        if (dressUpList != null) {
            if (stickerView != null) {
                stickerView.f();
            }
            if (textList != null) {
                for (TextListBean bean : textList) {
                    TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(bean.getCategoryId()));
                    if (fragment != null) {
                        fragment.clearSelection();
                    }
                }
            }
        }
        dressImageView.loadDefaultDress();
        lastSaveList.clear();
        customBackground = null;
        lastBgSaveBean = null;
        bgView.setBackgroundDrawable(defaultBackground);
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                applyDressUp();
                return false;
            }
        }).sendMessageDelayed(new Message(), 50);
    }

    /** 上传原图、预览图和缩略图，全部成功后保存角色装扮 */
    private void uploadPictures() {
        // Closes the progress dialog and stops when no screenshot exists.
        if (savedPhotoPath == null) {
            dismissDialog();
            return;
        }
        if (new File(savedPhotoPath).exists()) {
            List<String> pictureNames = new ArrayList<>();
            // Three object keys in the order original, preview, head, matching picturePaths index
            // by index and the order uploadHandler expects.
            pictureNames.add(OssUploadManager.getInstance().buildObjectKey());
            pictureNames.add(OssUploadManager.getInstance().buildObjectKey());
            pictureNames.add(OssUploadManager.getInstance().buildObjectKey());
            List<String> picturePaths = new ArrayList<>();
            picturePaths.add(savedPhotoPath);
            picturePaths.add(ImageCropper.getInstance().cropPreviewImage(this, savedPhotoPath));
            picturePaths.add(ImageCropper.getInstance().cropHeadImage(this, savedPhotoPath));
            // A one-element array lets the callbacks count successes. With three uploads, only the
            // third success deletes the local files and sends what 0 with the names.
            int[] successCount = {0};
            for (int i = 0; i < pictureNames.size(); i++) {
                OssUploadManager.getInstance().uploadFile(this, pictureNames.get(i), picturePaths.get(i), new RequestCallback() {
                    @Override
                    public void onSuccess(UploadRequest request, UploadResult result) {
                        successCount[0]++;
                        if (successCount[0] == pictureNames.size()) {
                            deleteFiles(picturePaths);
                            Message msg = uploadHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = pictureNames.toString();
                            uploadHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(UploadRequest request, ClientError clientException, ServiceException serviceException) {
                        deleteFiles(picturePaths);
                        Message msg = uploadHandler.obtainMessage();
                        msg.what = 1;
                        uploadHandler.sendMessage(msg);
                    }
                });
            }
        } else {
            dismissDialog();
        }
    }

    /**
     * Deletes each file that exists and broadcasts a media scan for every path, so the gallery
     * drops any entry for it.
     */
    private void deleteFiles(List<String> filePath) {
        for (String path : filePath) {
            if (new File(path).exists()) {
                new File(path).delete();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + new File(path))));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SDK results are forwarded first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    final String dataName = data.getStringExtra("dataName");
                    // Sends the name returned by UpdateRoleNameActivity; on code "0" the role is
                    // renamed and a success icon shows for 1.5 seconds.
                    challengeApi.updateRoleName(dataName,roles.get(editingRoleIndex).getRoleId(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject receive = new JSONObject(response);
                                if (receive.optString("code").equals("0")) { // 修改成功
                                    roles.get(editingRoleIndex).setName(dataName);
                                    roleAdapter.setRoles(roles);
                                    roleAdapter.notifyItemChanged(editingRoleIndex);
                                    successIconView.setVisibility(View.VISIBLE);
                                    new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message message) {
                                            successIconView.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).sendMessageDelayed(new Message(), 1500);
                                } else {
                                    ToastUtil.showToast(MainActivity.this,"更新失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case 1001:
                    // Returning from the store keeps the returned category. The catalogue reloads
                    // only when online and a refresh is flagged; otherwise the screen scrolls to
                    // that category.
                    intentFrom = "intent_back";
                    String categoryId = "";
                    if (data != null) {
                        categoryId = data.getStringExtra("categoryId");
                    }
                    currentCategoryId = categoryId;
                    if (JxlyApplication.instance.isNetworkAvailable() && AccountManager.getInstance(this).needRefreshDress()) {
                        AccountManager.getInstance(this).setNeedRefreshDress(false);
                        loadDressUp();
                    } else {
                        scrollToCategory(currentCategoryId);
                    }
                    break;
                case 40863://change dress
                    if (data != null) {
                        // The returned "ids" extra is an outfit JSON list; more than one item
                        // resets the canvas before applyDressUp runs 50 ms later.
                        clothesDressups = new JsonParser().fromJson(data.getStringExtra("ids"), new TypeToken<List<ClothesDressupInfo.ClothesDressupJsonDataInfo>>() {}.getType());
                        if (clothesDressups.size() > 1) { // 合并时，要把当前的全部去除
                            if (dressUpList != null) {
                                if (stickerView != null) {
                                    stickerView.f();
                                }
                                if (textList != null) {
                                    for (TextListBean bean : textList) {
                                        TextStyleFragment fragment = (TextStyleFragment) getFragmentByTag(textFragmentTag(bean.getCategoryId()));
                                        if (fragment != null) {
                                            fragment.clearSelection();
                                        }
                                    }
                                }
                            }
                            dressImageView.loadDefaultDress();
                            lastSaveList.clear();
                            customBackground = null;
                            lastBgSaveBean = null;
                            bgView.setBackgroundDrawable(defaultBackground);
                        }
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                applyDressUp();
                                return false;
                            }
                        }).sendMessageDelayed(new Message(), 50);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Current source, which may differ from the launch value after purchases or a trip to the
     * store.
     */
    public String getIntentFrom() {
        return intentFrom;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while the payment fragment is paying; every other key returns
            // false without handling.
            if (paymentFragment != null && paymentFragment.isPaying()) {
                return false;
            }
            onBackPressed();
        }
        return false;
    }
    /**
     * A successful unlock share shows a notice for 2 seconds, closes the share panel and reports
     * the unlock for unlockPackageId.
     */
    private UMShareListener unlockShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            try {
                Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "成功");
                PaySuccessDialog toastDialog = new PaySuccessDialog(MainActivity.this, 2, getResources().getString(R.string.toast_unlock_success));
                toastDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toastDialog.dismiss();
                    }
                }, 2000);
                if (shareLayout != null && slideOutAnim != null) {
                    shareLayout.startAnimation(slideOutAnim);
                    shareLayout.setVisibility(View.GONE);
                }
                reportUnlock(unlockPackageId);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                Toast.makeText(MainActivity.this, platform + getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(MainActivity.this, platform + getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            Analytics.trackEvent(MainActivity.this, "edit_unlock_share_result", "取消");
        }
    };

    private void showSavedPhotoDialog() {
        // Adds the saved image to the album, then opens the save dialog with share, wallpaper and
        // avatar actions for that file.
        AlbumUtil.saveToAlbum(this, savedPhotoPath);
        String path = savedPhotoPath;
        if(path == null) return;
        if(new File(path).exists()) {
            showToast("已保存到相册 "+ savedPhotoPath);
        }
        if(saveDialog == null) {
            saveDialog = new SaveDialog(this);
        }
        lastSharePath = savedPhotoPath;
        saveDialog.setImagePath(lastSharePath);
        saveDialog.setOnShareItemListener(savedShareTypeCallback);
        saveDialog.setWallpaperClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(savedPhotoPath);
            }
        });
        saveDialog.setAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHeadPortrait(savedPhotoPath);
            }
        });
        saveDialog.show();
    }

    /**
     * Streams the image file into WallpaperManager and closes the stream whether setting the
     * wallpaper succeeds or fails.
     */
    private void setWallpaper(String path) {
        WallpaperManager winManager = WallpaperManager.getInstance(getContext());
        FileInputStream is = null;
        try {
            // 把图片读入输入流
            is = new FileInputStream(path);
            winManager.setStream(is);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_success), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.photo_set_wall_error), Toast.LENGTH_SHORT).show();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Composes background, canvas, sticker layer and default background into a JPEG at quality 100
     * in the cache directory. Full screen adds a watermark; otherwise the image is cropped. On
     * error the partial file is removed.
     */
    private void saveScreenshot(boolean isFullScreen) {
        this.savedPhotoPath = null;
        FileOutputStream fos = null;
        try {
            this.savedPhotoPath = CacheDirUtils.getCacheDirPath(this) + "/" +System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(this.savedPhotoPath);
            Bitmap currentBitmap = dressImageView.getBgBitmap();
            // Without a custom background, composeWallpaper receives null for it and works from
            // the default background bitmap.
            if(customBackground == null) {
                if(isFullScreen) {
                    Bitmap bmpTmp = ((BitmapDrawable)defaultBackground).getBitmap();
                    Bitmap bg0 = captureView(dressImageView);
                    Bitmap bmp_tmp = BitmapUtils.composeWallpaper(this, null, bg0, captureView(stickerView), bmpTmp, currentBitmap);
                    WatermarkHelper.applyWatermark(bmp_tmp, BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_jxly), 1, AccountManager.getInstance(this).isWatermarkEnabled()).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } else {
                    Bitmap bmp_tmp = BitmapUtils.composeWallpaper(this, null, captureView(dressImageView), captureView(stickerView), ((BitmapDrawable)defaultBackground).getBitmap(), currentBitmap);
                    BitmapUtils.cropToScreen(this, bmp_tmp, 125, 30, 110, 110).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } else {
                if(isFullScreen) {
                    Bitmap bmp_tmp = BitmapUtils.composeWallpaper(this, customBackground.getBitmap(), captureView(dressImageView), captureView(stickerView), ((BitmapDrawable)defaultBackground).getBitmap(), currentBitmap);
                    WatermarkHelper.applyWatermark(bmp_tmp, BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_jxly), 1, AccountManager.getInstance(this).isWatermarkEnabled()).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } else {
                    Bitmap bmp_tmp = BitmapUtils.composeWallpaper(this, customBackground.getBitmap(), captureView(dressImageView), captureView(stickerView), ((BitmapDrawable)defaultBackground).getBitmap(), currentBitmap);
                    BitmapUtils.cropToScreen(this, bmp_tmp, 125, 30, 110, 110).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
            fos.close();
        } catch (Exception e) {
            if (this.savedPhotoPath != null) {
                new File(this.savedPhotoPath).delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Success is judged by whether the file exists, and only then is it handed to the media
        // scanner.
        if(!new File(this.savedPhotoPath).exists()) {
            showToast("哎呀，保存为图片失败了...");
        } else {
            scanMediaFile(this.savedPhotoPath);
        }
    }

    /**
     * Scales the saved image to the screen and cuts a 128 dp square, centred horizontally and
     * placed a little above the vertical centre, as the avatar.
     */
    private void saveHeadPortrait(String path) {
        Bitmap srcBitmap = BitmapUtils.scaleToFit(BitmapFactory.decodeFile(path), getScreenWidth(), getScreenHeight());
        int size = DensityUtil.dpToPx(this.getContext(), 128.0F);
        int deltaY = -(int) (getScreenWidth() * 0.03462157809983897);
        // For a 1080 x 1920 screen at 3x density: size is 384, deltaY is -(int)(1080 x 0.0346) =
        // -37, top is (1920 - 1080) / 2 + 37 = 457 and left is (1080 - 384) / 2 = 348.
        int top = (getScreenHeight() - getScreenWidth()) / 2 - deltaY;
        int left = (getScreenWidth() - size) / 2;
        Bitmap saveBitmap = Bitmap.createBitmap(srcBitmap, left, top, size, size, null, false);
        FileOutputStream fos;
        try {
            this.savedPhotoPath = CacheDirUtils.getCacheDirPath(this.getContext())+ "/" +System.currentTimeMillis() + ".jpg";
            // The avatar becomes the image that later share actions send, and it replaces
            // savedPhotoPath.
            lastSharePath = this.savedPhotoPath;
            fos = new FileOutputStream(this.savedPhotoPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            new File(this.savedPhotoPath).delete();
        } finally {
            try {
                fos.close();
            } catch (IOException ignore) {
            }
        }
        if(saveDialog != null) {
            saveDialog.setAvatarPath(this.savedPhotoPath);
        }
        if(!new File(this.savedPhotoPath).exists()) {
            showToast("哎呀，保存为头像失败了...");
        } else {
            scanMediaFile(this.savedPhotoPath);
        }
    }

    private Bitmap captureView(View view) {
        // Captures a view's current drawing as a bitmap for saveScreenshot.
        return ViewCapture.captureView(view, true);
    }

    private void scanMediaFile(String path) {
        // Registers the file with the media scanner; the completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{ path }, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Adds the share fragment under its class-name tag only when none exists, with slide-in and
     * slide-out animations.
     */
    private void showShareFragment() {
        String tag = SharePhotoFragment.class.getName();
        shareFragment = (SharePhotoFragment) getFragmentByTag(tag);
        if (shareFragment == null) {
            shareFragment = SharePhotoFragment.newInstance("");
            addFragment(shareFragment, R.id.fragment_share, R.anim.push_bottom_in, R.anim.push_bottom_out, tag, true);
            onShareVisibilityChanged(true);
        }
    }

    private void toggleShareDialog(boolean isShow) {
        // Shows the fragment in both cases; isShow is only passed on to onShareVisibilityChanged.
        if (shareFragment == null) {
            showShareFragment();
        } else {
            showFragment(shareFragment);
        }
        onShareVisibilityChanged(isShow);
    }

    private void showDressFragment(int position) {
        DressUpInfo.DataBean dataBean = dressUpList.get(position);
        String tag = dressFragmentTag(dataBean.getCategoryId());
        DressCategoryFragment dressFragment = (DressCategoryFragment) getFragmentByTag(tag);
        String defaultLabelId = "-1";
        // A new fragment is created with the ids of saved layers in its category preselected,
        // shares the view pool and lists items filtered by the current label.
        if (dressFragment == null) {
            ArrayList<String> selectIds = new ArrayList<>();
            if (lastSaveList != null) {
                for (DrawableBean.LastSaveBean lastSaveBean : lastSaveList) {
                    if (dataBean.getCategoryId().equals(lastSaveBean.getCategoryId())) {
                        selectIds.add(lastSaveBean.getDressupId());
                    }
                }
            }
            DressCategoryFragment newFragment = DressCategoryFragment.newInstance(dataBean.getCategoryId(), selectIds, dataBean.getIsClear());
            addFragment(newFragment, R.id.layout_dress_list, 0, 0, tag, true);
            newFragment.setRecycledViewPool(recycledViewPool);
            newFragment.setListener(new DressItemCallback());
            newFragment.updateDressList(dataBean.getDressupList(), selectedLabelIndex != -1 ? chapterLabels.get(selectedLabelIndex).getLabelId() : defaultLabelId);
        } else if ("actionChallenge".equals(intentFrom)) {
            FragmentManager fm = getSupportFragmentManager();
            if (dressFragment.isAdded()) {
                dressFragment.updateDressList(dressUpList.get(position).getDressupList(), selectedLabelIndex != -1 ? chapterLabels.get(selectedLabelIndex).getLabelId() : defaultLabelId);
                if (dressFragment.isHidden()) {
                    fm.beginTransaction().setCustomAnimations(0, 0).show(dressFragment).commitAllowingStateLoss();
                }
                try {
                    fm.executePendingTransactions();
                } catch (IllegalStateException ignore) {
                }
            }
        } else {
            // Outside challenge mode an existing fragment is only shown; its items are not
            // reloaded.
            switchFragment(dressFragment, 0, 0, true);
        }
    }

    private void showTextFragment(int position) {
        List<StyleTextBean> list = textList.get(position).getDressupList();
        // The sticker listener finds the active text fragment through this category id.
        currentTextCategoryId = textList.get(position).getCategoryId();
        String tag = textFragmentTag(textList.get(position).getCategoryId());
        TextStyleFragment textStyleFragment = (TextStyleFragment) getFragmentByTag(tag);
        if (textStyleFragment == null) {
            textStyleFragment = TextStyleFragment.newInstance();
            addFragment(textStyleFragment, R.id.layout_dress_list, 0, 0, tag, true);
        } else {
            switchFragment(textStyleFragment, 0, 0, true);
        }
        textStyleFragment.setData(list);
    }

    /**
     * Tags combine the class name and category id, so dress and text fragments with the same
     * category id never collide.
     */
    private String dressFragmentTag(String categoryId) {
        return DressCategoryFragment.class.getName() + categoryId;
    }

    private String textFragmentTag(String categoryId) {
        return TextStyleFragment.class.getName() + categoryId;
    }

    @Override
    public void addFragment(Fragment fragment, int containerId, int enter, int exit, String tag, boolean isShow) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (isShow) {
                // Commits allowing state loss, then executes pending transactions so
                // findFragmentByTag sees the fragment at once. Failures are swallowed and leave
                // the fragment unadded.
                fm.beginTransaction().setCustomAnimations(enter, exit).add(containerId, fragment, tag)
                        .commitAllowingStateLoss();
            } else {
                fm.beginTransaction().setCustomAnimations(enter, exit).add(containerId, fragment, tag).hide(fragment)
                        .commitAllowingStateLoss();
            }
            fm.executePendingTransactions();
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds text tabs to tabEntities at each category's sortIndex, creates hidden fragments for new
     * categories, then redraws new-item dots because the insertions shift tab positions.
     */
    private void setupTextTabs(List<TextListBean> tabDatas) {
        if (tabDatas == null) {
            return;
        }
        boolean isFirst = false;
        for (int i = 0; i < tabDatas.size(); i++) {
            TextListBean bean = tabDatas.get(i);
            String tag = textFragmentTag(bean.getCategoryId());
            TextStyleFragment textStyleFragment = (TextStyleFragment) getFragmentByTag(tag);
            if (textStyleFragment != null) {
                textStyleFragment.postSetData(tabDatas.get(i).getDressupList());
            } else {
                final TextStyleFragment newFragment = TextStyleFragment.newInstance();
                addFragment(newFragment, R.id.layout_dress_list, 0, 0, tag, false);
                // New hidden fragments get their data and room text 300 ms later, after the
                // fragment has been attached.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newFragment.setData(bean.getDressupList());
                        newFragment.applyTextPosts(sceneTexts);
                    }
                }, 300);
            }
            ItemData tabEntity = new ItemData(bean.getName(), bean.getIconUnselected(), bean.getIconSelected(), bean.getCategoryId(), 1, i);
            if (Integer.parseInt(bean.getSortIndex()) == 0) {
                isFirst = true;
            }
            // Inserting at sortIndex shifts later tabs: dress tabs A, B, C plus a text tab with
            // sortIndex 1 give A, text, B, C. A sortIndex larger than the list size throws
            // IndexOutOfBoundsException.
            tabEntities.add(Integer.parseInt(bean.getSortIndex()), tabEntity);
        }
        categoryTabLayout.setTabData(tabEntities);
        for (int i = 0; i < dressUpList.size(); i++) {
            DressUpInfo.DataBean dataBean = dressUpList.get(i);
            if (dataBean != null && "1".equals(dataBean.getIsNew())) {
                for (int j = 0; j < tabEntities.size(); j++) {
                    ItemData tabEntity = tabEntities.get(j);
                    if (tabEntity != null && tabEntity.getCategoryId().equals(dataBean.getCategoryId())) {
                        categoryTabLayout.showDot(j);
                    }
                }
            }
        }
        // Text dots start at index 1, so the first text category never gets one.
        for (int i = 1; i < tabDatas.size(); i++) {
            TextListBean data = tabDatas.get(i);
            if (data != null && "1".equals(data.getIsNew())) {
                for (int j = 0; j < tabEntities.size(); j++) {
                    ItemData tabEntity = tabEntities.get(j);
                    if (tabEntity != null && tabEntity.getCategoryId().equals(data.getCategoryId())) {
                        categoryTabLayout.showDot(j);
                    }
                }
            }
        }
        // A text tab placed at position 0 opens its fragment right away.
        if (isFirst) {
            showTextFragment(tabEntities.get(0).getIndex());
        }
    }

    /**
     * Selects the first tab with this category id through the page-selected, scroll and
     * current-tab calls; a null id or no match leaves the tabs unchanged.
     */
    private void scrollToCategory(String categoryId) {
        if (tabEntities == null || categoryId == null) {
            return;
        }
        for (int i = 0; i < tabEntities.size(); i++) {
            if (categoryId.equals(tabEntities.get(i).getCategoryId())) {
                categoryTabLayout.onPageSelected(i);
                categoryTabLayout.onPageScrolled(i, 0.0F, 0);
                categoryTabLayout.setCurrentTab(i);
                return;
            }
        }
    }

    private void loadTextStyles() {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getStyleText.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);
        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        ApiClient.addCommonParams(params);
        ApiClient.request(url, headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                ApiResult result;
                try {
                    Type type = new TypeToken<ApiResult<List<TextListBean>>>() {}.getType();
                    result = new JsonParser().fromJson(response, type);
                } catch (Exception e) {
                    return;
                }
                ApiResult<List<TextListBean>> data = result;
                if (data == null) {
                    return;
                }
                // Caches the list before the destroyed check, so data arriving after the screen
                // closes is still saved for the next visit.
                DressCache.writeTextList(data.getData());
                if (isDestroyed) {
                    return;
                }
                textList = data.getData();
                setupTextTabs(textList);
            }
        });
    }

    /**
     * Full catalogue reload. It caches the result, rebuilds dress tabs and dots, picks a tab and
     * refreshes open fragments after 200 ms, draws any pending outfit and then reloads the text
     * tabs.
     */
    private void loadDressUp() {
        if (!JxlyApplication.instance.isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        String url = ApiClient.baseUrl + "du/getDressup.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);
        params.put("screen-width", String.valueOf(getScreenWidth()));
        params.put("screen-height", String.valueOf(getScreenHeight()));
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this))) {
            headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(this));
        }
        params.put("packageIds", AccountManager.getInstance(this).getPackageIds());
        ApiClient.addCommonParams(params);
        ApiClient.request(url, headers, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                DressUpInfo config;
                try {
                    config = JsonUtil.fromJson(response, DressUpInfo.class);
                } catch (Exception e) {
                    hideLoading();
                    return;
                }
                hideLoading();
                if (config == null) {
                    return;
                }
                DressCache.writeDressList(config.getData());
                dressUpList = config.getData();
                // Clears all tabs, text tabs included; loadTextStyles at the end adds the text
                // tabs back.
                if (tabEntities != null && tabEntities.size() > 0) {
                    tabEntities.clear();
                }
                for (int i = 0; i < dressUpList.size(); i++) {
                    if ("1".equals(dressUpList.get(i).getIsShow())) {
                        ItemData tabEntity = new ItemData("", dressUpList.get(i).getIconUnselected(),
                                dressUpList.get(i).getIconSelected(), dressUpList.get(i).getCategoryId(), 0, i);
                        tabEntities.add(tabEntity);
                    }
                }
                categoryTabLayout.setTabData(tabEntities);
                for (int i = 1; i < dressUpList.size(); i++) {
                    if ("1".equals(dressUpList.get(i).getIsNew())) {
                        for (int j = 0; j < tabEntities.size(); j++) {
                            if (dressUpList.get(i).getCategoryId().equals(tabEntities.get(j).getCategoryId())) {
                                categoryTabLayout.showDot(j);
                            }
                        }
                    }
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same tab priority as initDressTabs but without the sale case; fragments
                        // that already exist also get the new items filtered by the current label.
                        if (dressUpList.size() > 0) {
                            if ("navigation".equals(intentFrom)) {
                                currentCategoryId = actionCategory;
                                scrollToCategory(currentCategoryId);
                            } else if ("intent_back".equals(intentFrom)) {
                                scrollToCategory(currentCategoryId);
                            } else if (clothesDressups != null && clothesDressups.size() == 1) {
                                currentCategoryId = clothesDressups.get(0).getCategoryId();
                                scrollToCategory(currentCategoryId);
                            } else {
                                currentCategoryId = dressUpList.get(0).getCategoryId();
                                scrollToCategory(currentCategoryId);
                            }
                            for (int i = 0; i < dressUpList.size(); i++) {
                                String tag = dressFragmentTag(dressUpList.get(i).getCategoryId());
                                DressCategoryFragment dressFragment = (DressCategoryFragment) getFragmentByTag(tag);
                                if (dressFragment != null) {
                                    dressFragment.updateDressList(dressUpList.get(i).getDressupList(),
                                            selectedLabelIndex == -1 ? "-1" : chapterLabels.get(selectedLabelIndex).getLabelId());
                                }
                            }
                        }
                    }
                }, 200);
                if (openClothesFlag) {
                    openClothesFlag = false;
                    applyDressUp();
                }
                loadTextStyles();
            }
        });
    }

    /** 组装要保存的装扮数据；房间编辑时一并带上文字贴纸 */
    private Object buildSavePostData() {
        hasBgCategory = false;
        List<DrawableBean> list = dressImageView.getListDrawableBean();
        List<DressSaveJsonBean> listSave = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!hasBgCategory && list.get(i).getCategoryId().equals("4")) {
                hasBgCategory = true;
            }
            listSave.add(new DressSaveJsonBean(list.get(i).getDressupId(), list.get(i).getCategoryId()));
        }
        DressSaveJsonBean bgSaveBean = this.lastBgSaveBean;
        // Backgrounds live on bgView rather than the canvas, so without this record the chosen
        // background would not be saved.
        if (bgSaveBean != null && !hasBgCategory) {
            listSave.add(bgSaveBean);
        }
        if ("roomEditAction".equals(initialIntentFrom)) {
            List<Sticker> stickerList = (List<Sticker>) (List) stickerView.getStickers();
            List<SceneTextPostBean> textPostList = null;
            if (stickerList != null && stickerList.size() > 0) {
                textPostList = new ArrayList<>();
                for (h sticker : (List<h>) (List) stickerList) {
                    if (sticker instanceof j) {
                        float[] matrix = new float[9];
                        sticker.i().getValues(matrix);
                        StyleTextBean styleTextBean = (StyleTextBean) sticker.l();
                        SceneTextPostBean sceneTextPostBean = new SceneTextPostBean();
                        sceneTextPostBean.setCategoryId(styleTextBean.getCategoryId());
                        sceneTextPostBean.setDressupId(styleTextBean.getDressupId());
                        sceneTextPostBean.setText(((j) sticker).u());
                        sceneTextPostBean.setMatrix(matrix);
                        textPostList.add(sceneTextPostBean);
                    }
                }
            }
            return new ScenePostBean(listSave, textPostList);
        }
        return listSave;
    }

    @Override
    public StickerView getStickerView() {
        return stickerView;
    }

    @Override
    public void clearStickers() {
        if (stickerView != null) {
            stickerView.f();
        }
    }

    /**
     * Replays the fade animation on the tap hint.
     */
    @Override
    public void showTapTextToast() {
        tapTextToast.startAnimation(toastAnim);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share fragment, then the unlock share panel; only when neither
        // is showing does the screen close with its transition.
        if(isFragmentVisible(shareFragment)) {
            toggleShareDialog(false);
            return;
        } else if(shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.startAnimation(slideOutAnim);
            shareLayout.setVisibility(View.GONE);
            return;
        }
        setTransitionStyle(true, 2);
        super.onBackPressed();
    }

    public void showLoading() {
        // Shows the loading layer and starts its animated image; hideLoading reverses both.
        loadingLayout.setVisibility(View.VISIBLE);
        AnimatedImageUtils.startAnimation(loadingImage);
    }

    public void hideLoading() {
        AnimatedImageUtils.stopAnimation(loadingImage);
        loadingLayout.setVisibility(View.GONE);
    }

    private SoundPool soundPool;
    private int clickSoundId, clickDropSoundId;
    /**
     * Plays only when music is enabled in account settings, at full volume with no loop and normal
     * rate.
     */
    private void playClickSound() {
        if(!AccountManager.getInstance(this).isMusicEnabled()) return;
        soundPool.play(clickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    private void playDropSound() {
        if(!AccountManager.getInstance(this).isMusicEnabled()) return;
        soundPool.play(clickDropSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Builds a looping 50-frame animation from drawables named frame_panda_00 to frame_panda_49,
     * 40 ms each, which gives a 2-second cycle; it is kept so onDestroy can stop it.
     */
    private void playPandaAnim(ImageView iv) {
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < 50; i++) {
            int id = DensityUtil.getDrawableId(this, "frame_panda_" + (i < 10 ? "0" + i : String.valueOf(i)));
            Drawable d = getResources().getDrawable(id);
            anim.addFrame(d, 40);
        }
        anim.setOneShot(false);
        iv.setImageDrawable(anim);
        anim.start();
        pandaAnim = anim;
    }

    /**
     * Builds a one-shot 19-frame animation of 40 ms per frame (760 ms) from frame_click_00 to
     * frame_click_18; the touch listener restarts it on each tap.
     */
    private void playClickAnim(ImageView iv) {
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < 19; i++) {
            int id = DensityUtil.getDrawableId(this, "frame_click_" + (i < 10 ? "0" + i : String.valueOf(i)));
            Drawable d = getResources().getDrawable(id);
            anim.addFrame(d, 40);
        }
        anim.setOneShot(true);
        anim.start();
        iv.setImageDrawable(anim);
        clickAnim = anim;
    }

    // 挑战成功后的分享
    private ShareDialog.OnShareItemListener awardShareTypeCallback = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(int type) {
            String title = getResources().getString(R.string.setting_share_tit_qq);
            String desc = getResources().getString(R.string.setting_share_content_qq);
            String url = getResources().getString(R.string.setting_share_url);
            switch (type) {
                case 1: // QQ
                    shareChallengeWeb(SHARE_MEDIA.QQ, title, desc, url);
                    break;
                case 2: // QQ空间
                    shareChallengeWeb(SHARE_MEDIA.QZONE, title, desc, url);
                    break;
                case 3: // 微信好友
                    shareChallengeWeb(SHARE_MEDIA.WEIXIN, title, desc, url);
                    break;
                case 4: // 朋友圈
                    shareChallengeWeb(SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, url);
                    break;
                case 5: // 微博
                    shareChallengeWeb(SHARE_MEDIA.SINA, title, desc, url);
                    break;
                default:
                    break;
            }
        }
    };
    // 保存图片后的分享
    private ShareDialog.OnShareItemListener savedShareTypeCallback = new ShareDialog.OnShareItemListener() {
        @Override
        public void onShareType(int type) {
            String title = getResources().getString(R.string.setting_share_tit_qq);
            String desc = getResources().getString(R.string.setting_share_content_qq);
            String url = getResources().getString(R.string.setting_share_url);
            switch (type) {
                case 1: // QQ
                    shareSavedImage(SHARE_MEDIA.QQ, title, desc, url);
                    break;
                case 2: // QQ空间
                    shareSavedImage(SHARE_MEDIA.QZONE, title, desc, url);
                    break;
                case 3: // 微信好友
                    shareSavedImage(SHARE_MEDIA.WEIXIN, title, desc, url);
                    break;
                case 4: // 朋友圈
                    shareSavedImage(SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, url);
                    break;
                case 5: // 微博
                    shareSavedImage(SHARE_MEDIA.SINA, title, desc, url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A successful suit share marks both pending suit positions unlocked, prompts account binding,
     * refreshes tips and flags the dress and home data for reload.
     */
    private UMShareListener awardShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (suitAdapter != null && pendingShareSuitPos != -1) {
                suitAdapter.markUnlocked(pendingShareSuitPos);
            }
            pendingShareSuitPos = -1;
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            if (suitAdapter != null && pendingShareAwardPos != -1) {
                suitAdapter.markUnlocked(pendingShareAwardPos);
            }
            BindingPrefs.showBindingPrompt(MainActivity.this); // 提示去绑定账号
            challengeApi.getUserNewTip(new ChallengeApi.NewTipCallback() {
                @Override
                public void onSuccess() { }
            });
            AccountManager.getInstance(MainActivity.this).setNeedRefreshDress(true);
            AccountManager.getInstance(MainActivity.this).setNeedRefreshHome(true);
            ToastUtil.showToast(MainActivity.this,"套装解锁成功，需返回上一个界面进来刷新数据！");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            pendingShareSuitPos = -1;
            ToastUtil.showToast(MainActivity.this,"分享错误");
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            pendingShareSuitPos = -1;
            ToastUtil.showToast(MainActivity.this,"分享取消");
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    };
}
