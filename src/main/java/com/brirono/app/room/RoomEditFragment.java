/*
 * Drives a room-editing panel made of a sliding tab strip of furniture categories and scene
 * categories. Each tab is backed by a child fragment that is created on first use and found again
 * by a tag made of its class name plus the category id. loadData fetches the furniture and scene
 * lists in parallel and joins both replies on a two-party CyclicBarrier. The barrier's action
 * moves to the UI thread and calls buildTabs, or defers the call to onResume while the fragment is
 * paused. The host activity, reached as a RoomActionListener, receives every placement event, and
 * the public add, remove and select methods push selection changes down into each child page.
 */
package com.brirono.app.room;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirono.app.AppPrefs;
import com.brirono.app.Analytics;
import com.brirono.app.entity.ApiResult;
import com.brirono.app.Call;
import com.brirono.app.ItemData;
import com.brirono.app.ItemSelectionListener;
import com.brirono.app.StringCallback;
import com.brirono.app.BaseFragment;
import com.brirono.app.TypeToken;
import com.brirono.app.RoomApiClient;
import com.brirono.app.RoomConfigStore;
import com.brirono.app.room.entity.RoomConfigInfo;
import com.brirono.app.room.entity.RoomDress;
import com.brirono.app.room.entity.RoomDressInfo;
import com.brirono.app.room.entity.RoomPkgInfo;
import com.brirono.app.room.entity.SceneData;
import com.brirono.app.room.entity.SceneInfo;
import com.brirono.app.room.entity.StickerData;
import com.brirono.app.JsonParser;
import com.brirono.app.widget.tablayout.MsgView;
import com.brirono.app.widget.tablayout.SlidingImgTabLayout;
import com.brirono.app.widget.tablayout.entity.TabEntity;
import com.sakuragamer.jxly.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Child pages are never removed here. Switching categories hides every known page with
 * switchFragment(..., false), then shows or adds the page for the chosen tab.
 */
public class RoomEditFragment extends BaseFragment implements View.OnClickListener {
    private ImageView shopIcon;
    private MsgView shopTip;
    private SlidingImgTabLayout categoryTabs;
    /**
     * Taken from the host activity in onViewCreated, so that activity must implement
     * RoomActionListener or the cast throws ClassCastException. Every callback site still checks
     * it for null.
     */
    private RoomActionListener listener;

    /**
     * Created on the first loadData call and reused for later reloads.
     */
    private RoomApiClient dataRequest;
    /**
     * Furniture categories from the last usable dress-list reply. This stays null until a reply
     * arrives, and a failed or unparsable reply keeps the previous value. It is assigned on a
     * helper thread before that thread reaches the barrier.
     */
    private List<RoomDressInfo> dressInfos;
    /**
     * Scene categories, filled the same way as dressInfos by the scene-list request.
     */
    private List<SceneInfo> sceneInfos;
    /**
     * Saved sticker layout. On the first buildTabs it takes priority over roomJsonInfos and the
     * config defaults.
     */
    private List<StickerData> stickers;
    /**
     * Layout given as dressup ids. It is applied on the first load only when no stickers were
     * supplied.
     */
    private List<RoomPkgInfo.RoomJsonInfo> roomJsonInfos;
    // 默认已选的家居列表（记录默认家居，用于对比判断是否修改过样式）
    private List<RoomDress> defaultDressups;
    // 房间配置
    private RoomConfigInfo configInfo;
    // 需要设置默认选中的场景id
    private String pendingSceneId;

    public static RoomEditFragment newInstance() {
        return new RoomEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listener = (RoomActionListener) getActivity();
        bindViews(view);
        // initListeners also starts the first data load, so the views must already be bound when
        // it runs.
        initListeners();
    }

    private void bindViews(View view) {
        shopIcon = view.findViewById(R.id.iv_room_shop);
        shopTip = view.findViewById(R.id.view_room_shop_tip);
        categoryTabs = view.findViewById(R.id.layout_room_cat);
    }

    private void initListeners() {
        shopIcon.setOnClickListener(this);
        // onTabReselect is empty, so tapping the tab that is already current changes nothing.
        categoryTabs.setOnTabSelectListener(new ItemSelectionListener() {
            @Override
            public void onTabReselect(int position, ItemData tabEntity) {
            }

            @Override
            public void onTabSelected(int oldPosition, ItemData oldItem, int newPosition, ItemData newItem) {
                // The strip's highlight moves before the null check, so even a null item changes
                // the visual selection.
                categoryTabs.updateTabSelection(newPosition);
                if (newItem == null) {
                    return;
                }
                // 房间家居取消选中
                if (listener != null) {
                    // The host is told to drop its current category selection before it receives
                    // the new category id. After that, the private onTabSelected swaps the visible
                    // page without re-pushing its list.
                    listener.onCategoryCleared();
                    listener.onCategoryChanged(newItem.getCategoryId());
                }

                // 分类的tab被选中
                RoomEditFragment.this.onTabSelected(newItem, false);
            }
        });

        // Empty ids make buildTabs fall back to the first tab in the strip.
        loadData("", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_room_shop: {
                Analytics.trackEvent(getActivity(), "room_furniture_store_click");
                // The badge is hidden before ShopRoomActivity starts with the "edit" source tag.
                hideShopTip();
                ShopRoomActivity.startForResult(getActivity(), "edit");
                break;
            }
        }
    }

    /**
     * Hides every child page whose category appears in the current lists, then shows the selected
     * page by tab type. Type 0 is a scene category and type 1 is a furniture category, which are
     * the values buildTabs stamps on each tab. Any other type leaves every page hidden. isNotify
     * true also re-pushes the shown page's list.
     */
    private void onTabSelected(ItemData categoryInfo, boolean isNotify) {
        /* 先隐藏所有分类的页面 */
        if (dressInfos != null) {
            for (int i = 0; i < dressInfos.size(); i++) {
                RoomDressInfo roomDressInfo = (RoomDressInfo) dressInfos.get(i);
                if (roomDressInfo != null) {
                    // Every page lookup in this class builds its tag this way, so a category id
                    // must be unique within its own list to map to one page.
                    String catTag = FurnitureFragment.class.getName() + roomDressInfo.getCategoryId();
                    FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
                    if (fragment != null) {
                        switchFragment(fragment, 0, 0, false);
                    }
                }
            }
        }
        if (sceneInfos != null) {
            for (int i = 0; i < sceneInfos.size(); i++) {
                SceneInfo sceneInfo = (SceneInfo) sceneInfos.get(i);
                if (sceneInfo != null) {
                    String catTag = CharacterFragment.class.getName() + sceneInfo.getCategoryId();
                    CharacterFragment fragment = (CharacterFragment) getFragmentByTag(catTag);
                    if (fragment != null) {
                        switchFragment(fragment, 0, 0, false);
                    }
                }
            }
        }

        /* 切换cat布局显示！ */
        int type = categoryInfo.getType();
        switch (type) {
            case 0: {
                // On the first scene-tab visit the host clears everything and the guide flag is
                // stored. If the listener is null the flag stays unset, so this branch runs again
                // on the next visit.
                if (!AppPrefs.isCharacterGuideShown(getContext())) {
                    if (listener != null) {
                        listener.onClearAll();
                        AppPrefs.setCharacterGuideShown(getContext());
                    }
                }
                // getIndex is used directly as a position in sceneInfos, not as the tab's position
                // in the strip.
                showSceneCategory(categoryInfo.getCategoryId(), categoryInfo.getIndex(), true, isNotify);
                break;
            }
            case 1: {
                showDressCategory(categoryInfo.getCategoryId(), categoryInfo.getIndex(), true, isNotify);
                break;
            }
        }
    }

    /**
     * Furniture ids the user has added, handed to each newly created FurnitureFragment. addDress
     * appends and removeDress drops only the first occurrence, so an id added twice needs two
     * removals to disappear.
     */
    private ArrayList<String> addedDressIds = new ArrayList<>();
    /**
     * Scene ids added through addScene, handed to each new CharacterFragment and kept by the same
     * rules as addedDressIds.
     */
    private ArrayList<String> addedSceneIds = new ArrayList<>();

    /**
     * Looks the page up by tag. A new page is built with addedSceneIds and the scene list at
     * sceneCamPos; an existing page is only shown. With isNotify the list is pushed again, so an
     * existing page also gets current data. sceneCamPos must be a valid index when sceneInfos is
     * non-empty, or get throws.
     */
    private void showSceneCategory(String sceneCatId, int sceneCamPos, boolean isShow, boolean isNotify) {
        String catTag = CharacterFragment.class.getName() + sceneCatId;
        CharacterFragment fragment = (CharacterFragment) getFragmentByTag(catTag);
        if (fragment == null) {
            fragment = CharacterFragment.newInstance(sceneCatId, addedSceneIds);
            addFragment(fragment, R.id.layout_room_list, 0, 0, catTag, isShow);
            if (sceneInfos != null && sceneInfos.size() > 0) {
                fragment.setSceneList(sceneInfos.get(sceneCamPos).getSceneList());
            }
        } else {
            /* --- 已经存在就show出来 --- */
            switchFragment(fragment, 0, 0, isShow);
        }

        if (isNotify) {
            if (sceneInfos != null && sceneInfos.size() > 0) {
                fragment.setSceneList(sceneInfos.get(sceneCamPos).getSceneList());
            }
        }
    }

    /**
     * Given to every FurnitureFragment. When a page confirms a clear, the host first receives that
     * category's whole list through onDressListLoaded, which the notes here describe as clearing
     * what is placed. The host then receives onDressSelected for each dress whose id is in the
     * config's fixed list, so fixed pieces return after the clear. The config is reloaded from
     * RoomConfigStore on each call instead of using the configInfo field.
     */
    private FurnitureFragment.ClearListener categoryListener = new FurnitureFragment.ClearListener() {
        @Override
        public void onClearConfirmed(String categoryId) {
            // An empty category id does nothing.
            if (TextUtils.isEmpty(categoryId)) {
                return;
            }
            RoomConfigInfo configInfo = RoomConfigStore.loadRoomConfig();
            // Matching is by category id and then by dressupId equality. For example, with fixed
            // ids [A] and a category list [A, B], the host gets onDressListLoaded([A, B]) and then
            // onDressSelected(A).
            for (RoomDressInfo dressInfo : dressInfos) {
                if (categoryId.equals(dressInfo.getCategoryId())) {
                    // 1.清除当前布置的
                    if (listener != null) {
                        listener.onDressListLoaded(dressInfo.getDressupList());
                    }
                    // 2.加载默认布置的
                    if (configInfo != null) {
                        List<RoomDress> fixedDressupList = configInfo.getFixedDressupList();
                        if (fixedDressupList != null) {
                            for (RoomDress fixedDress : fixedDressupList) {
                                for (RoomDress dress : dressInfo.getDressupList()) {
                                    if (fixedDress.getDressupId().equals(dress.getDressupId())) {
                                        if (listener != null) {
                                            listener.onDressSelected(dress, false, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Works like showSceneCategory, but a new page is also given the category's isClear flag and
     * categoryListener before its dress list.
     */
    private void showDressCategory(String dressCatId, int dressCatPos, boolean isShow, boolean isNotify) {
        String catTag = FurnitureFragment.class.getName() + dressCatId;
        FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
        if (fragment == null) {
            // dressCatPos indexes dressInfos directly. buildTabs stores each furniture category's
            // position in dressInfos (its i) in the tab's ItemData, because scene tabs are
            // inserted between furniture tabs and strip positions differ from list positions.
            fragment = FurnitureFragment.newInstance(dressCatId, dressInfos.get(dressCatPos).getIsClear(), addedDressIds);
            addFragment(fragment, R.id.layout_room_list, 0, 0, catTag, isShow);
            fragment.setClearListener(categoryListener);
            if (dressInfos != null && dressInfos.size() > 0) {
                fragment.setDressList(dressInfos.get(dressCatPos).getDressupList());
            }
        } else {
            /* --- 已经存在就show出来 --- */
            switchFragment(fragment, 0, 0, isShow);
        }

        if (isNotify) {
            if (dressInfos != null && dressInfos.size() > 0) {
                fragment.setDressList(dressInfos.get(dressCatPos).getDressupList());
            }
        }
    }

    /**
     * Selects the first tab whose category id matches. An empty or unknown id leaves the current
     * selection as it is.
     */
    private void selectTab(String categoryId, boolean fromMine) {
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        List<TabEntity> tabData = categoryTabs.getTabs();
        for (int i = 0; i < tabData.size(); i++) {
            ItemData itemData = (ItemData) tabData.get(i);
            if (itemData != null && categoryId.equals(itemData.getCategoryId())) {
                categoryTabs.setCurrentTab(i);
                return;
            }
        }
    }

    /**
     * Scans categories in list order and selects the tab of the first category whose dress list
     * contains dressId. An empty id or unloaded data changes nothing.
     */
    public void selectDressCategory(String dressId) {
        if (dressInfos == null) {
            return;
        }
        for (int i = 0; i < dressInfos.size(); i++) {
            RoomDressInfo dress = dressInfos.get(i);
            if (!TextUtils.isEmpty(dressId)) {
                for (RoomDress singleDress : dress.getDressupList()) {
                    if (singleDress != null && dressId.equals(singleDress.getDressupId())) {
                        selectTab(dress.getCategoryId(), true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Resets every furniture category to the stored fixed layout. Each category's whole list goes
     * to onDressListLoaded, then each dress whose id is in the fixed list is reselected. With no
     * config or no fixed list only the first step runs. For example, fixed [A] with categories [A,
     * B] and [C] gives onDressListLoaded([A, B]), onDressSelected(A), onDressListLoaded([C]).
     */
    public void refreshDresses() {
        RoomConfigInfo configInfo = RoomConfigStore.loadRoomConfig();
        List<RoomDress> defaultDressupList = null;
        if (configInfo != null) {
            defaultDressupList = configInfo.getFixedDressupList();
        }
        if (dressInfos != null) {
            for (RoomDressInfo findRoomDressInfo : dressInfos) {
                // 1.删除已布置的
                if (listener != null) {
                    listener.onDressListLoaded(findRoomDressInfo.getDressupList());
                }
                // 2.加载默认
                if (defaultDressupList == null) {
                    continue;
                }
                for (RoomDress defaultDress : defaultDressupList) {
                    for (RoomDress dress : findRoomDressInfo.getDressupList()) {
                        if (defaultDress.getDressupId().equals(dress.getDressupId())) {
                            if (listener != null) {
                                listener.onDressSelected(dress, false, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Performs the same reset as refreshDresses, then sends onSceneListLoaded for every scene
     * category. Scenes are not reselected from the config.
     */
    public void refreshAll() {
        RoomConfigInfo configInfo = RoomConfigStore.loadRoomConfig();
        List<RoomDress> defaultDressupList = null;
        if (configInfo != null) {
            defaultDressupList = configInfo.getFixedDressupList();
        }
        if (dressInfos != null) {
            for (RoomDressInfo findRoomDressInfo : dressInfos) {
                // 1.删除已布置的
                if (listener != null) {
                    listener.onDressListLoaded(findRoomDressInfo.getDressupList());
                }
                // 2.加载默认
                if (defaultDressupList == null) {
                    continue;
                }
                for (RoomDress defaultDress : defaultDressupList) {
                    for (RoomDress dress : findRoomDressInfo.getDressupList()) {
                        if (defaultDress.getDressupId().equals(dress.getDressupId())) {
                            if (listener != null) {
                                listener.onDressSelected(dress, false, false);
                            }
                        }
                    }
                }
            }
        }

        if (sceneInfos != null) {
            for (SceneInfo findSceneInfo : sceneInfos) {
                if (listener != null){
                    listener.onSceneListLoaded(findSceneInfo.getSceneList());
                }
            }
        }
    }

    public void showShopTip() {
        // Needs the views bound in onViewCreated; before that shopTip is null.
        shopTip.setVisibility(View.VISIBLE);
    }

    public void hideShopTip() {
        shopTip.setVisibility(View.GONE);
    }

    public void addDress(String dressupId) {
        // Ignored until dress data has loaded, so an id added earlier is not recorded either.
        if (dressInfos == null || TextUtils.isEmpty(dressupId)) {
            return;
        }
        // Recorded before the page loop, so pages created later still receive the id through
        // addedDressIds.
        addedDressIds.add(dressupId);
        for (RoomDressInfo roomDressInfo : dressInfos) {
            if (roomDressInfo == null) {
                continue;
            }
            String categoryId = roomDressInfo.getCategoryId();
            String catTag = FurnitureFragment.class.getName() + categoryId;
            FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                // Every existing furniture page is asked, not only the one whose category holds
                // the id.
                fragment.markDressSelected(dressupId);
            }
        }
    }

    /**
     * Unlike addDress, an empty id is not rejected; it is removed from addedDressIds if present
     * and passed on to every page.
     */
    public void removeDress(String dressupId) {
        if (dressInfos == null) {
            return;
        }
        addedDressIds.remove(dressupId);
        for (RoomDressInfo roomDressInfo : dressInfos) {
            if (roomDressInfo == null) {
                continue;
            }
            String categoryId = roomDressInfo.getCategoryId();
            String catTag = FurnitureFragment.class.getName() + categoryId;
            FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                fragment.unmarkDressNew(dressupId);
            }
        }
    }

    /**
     * Only updates the existing pages; addedDressIds keeps the id.
     */
    public void unselectDress(String dressupId) {
        if (dressInfos == null || TextUtils.isEmpty(dressupId)) {
            return;
        }
        for (RoomDressInfo roomDressInfo : dressInfos) {
            if (roomDressInfo == null) {
                continue;
            }
            String categoryId = roomDressInfo.getCategoryId();
            String catTag = FurnitureFragment.class.getName() + categoryId;
            FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                fragment.deselectDress(dressupId);
            }
        }
    }

    /**
     * 通知各家居页面刷新指定的家居
     */
    public void updateDress(String dressupId) {
        if (dressInfos == null) {
            return;
        }
        // Each existing page gets selectDress, and addedDressIds is left untouched.
        for (RoomDressInfo roomDressInfo : dressInfos) {
            if (roomDressInfo == null) {
                continue;
            }
            String categoryId = roomDressInfo.getCategoryId();
            String catTag = FurnitureFragment.class.getName() + categoryId;
            FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                fragment.selectDress(dressupId);
            }
        }
    }

    /**
     * Records the scene id and marks it selected in every existing scene page; pages created later
     * receive addedSceneIds instead.
     */
    public void addScene(String sceneId) {
        if (sceneInfos == null || TextUtils.isEmpty(sceneId)) {
            return;
        }
        addedSceneIds.add(sceneId);
        for (SceneInfo roomSceneInfo : sceneInfos) {
            if (roomSceneInfo == null) {
                continue;
            }
            String categoryId = roomSceneInfo.getCategoryId();
            String catTag = CharacterFragment.class.getName() + categoryId;
            CharacterFragment fragment = (CharacterFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                fragment.selectScene(sceneId);
            }
        }
    }

    /**
     * Drops one occurrence of the id and deselects it in every existing scene page; an empty id is
     * not rejected.
     */
    public void removeScene(String sceneId) {
        if (sceneInfos == null) {
            return;
        }
        addedSceneIds.remove(sceneId);
        for (SceneInfo roomSceneInfo : sceneInfos) {
            if (roomSceneInfo == null) {
                continue;
            }
            String categoryId = roomSceneInfo.getCategoryId();
            String catTag = CharacterFragment.class.getName() + categoryId;
            CharacterFragment fragment = (CharacterFragment) getFragmentByTag(catTag);
            if (fragment != null) {
                fragment.deselectScene(sceneId);
            }
        }
    }

    /**
     * Only stores the list. It takes effect when buildTabs first runs, and unlike
     * setStickersAndApply it is never applied afterwards.
     */
    public void setStickers(List<StickerData> stickers) {
        this.stickers = stickers;
    }

    /**
     * Before the first buildTabs the config is only stored and later used there as the last
     * fallback. After it, the defaults are applied at once.
     */
    public void setConfigInfo(RoomConfigInfo configInfo) {
        this.configInfo = configInfo;
        if (!dataLoaded) {
            return;
        }
        applyDefaultDressups(configInfo);
    }

    /**
     * Before the first buildTabs the stickers are only stored. After it, they are placed
     * immediately.
     */
    public void setStickersAndApply(List<StickerData> stickers) {
        this.stickers = stickers;
        if (!dataLoaded) {
            return;
        }
        applyStickers(stickers);
    }

    /**
     * Same deferral rule as setConfigInfo; isIndex is kept for the deferred call too.
     */
    public void setRoomJsonInfos(List<RoomPkgInfo.RoomJsonInfo> infos, boolean isIndex) {
        this.roomJsonInfos = infos;
        this.isIndex = isIndex;
        if (!dataLoaded) {
            return;
        }
        applyRoomJson(infos, isIndex);
    }

    /**
     * Stores the config's default list as the baseline for hasStickerChanges and selects every
     * matching dress in default-list order. A default id missing from dressInfos is skipped. The
     * baseline is not set while dressInfos is still null.
     */
    private void applyDefaultDressups(RoomConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        if (configInfo.getDefaultDressupList() == null) {
            return;
        }
        if (dressInfos == null) {
            return;
        }
        defaultDressups = configInfo.getDefaultDressupList();
        for (RoomDress defaultRoomDress : defaultDressups) {
            for (RoomDressInfo roomDressInfo : dressInfos) {
                if (roomDressInfo == null) {
                    continue;
                }
                for (RoomDress roomDress : roomDressInfo.getDressupList()) {
                    if (defaultRoomDress.getDressupId().equals(roomDress.getDressupId())) {
                        if (listener != null) {
                            listener.onDressSelected(roomDress, false, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reused scratch list, cleared at the start of each applyRoomJson call.
     */
    private List<RoomDress> sortedDresses = new ArrayList<>();
    /**
     * False until the first buildTabs completes. setDataLoaded(false) makes the next buildTabs
     * place the initial layout again.
     */
    private boolean dataLoaded = false;
    /**
     * Last isIndex given to setRoomJsonInfos, read by buildTabs on first load.
     */
    private boolean isIndex = false;

    /**
     * Collects every catalog dress named in the room JSON and orders them by layerIndex with an
     * insertion sort. Each dress goes in front of the first entry with a strictly higher layer, so
     * equal layers keep arrival order. With layers 3, 1, 3, 2 the list grows [3], [1,3], [1,3,3],
     * [1,2,3,3].
     */
    private void applyRoomJson(List<RoomPkgInfo.RoomJsonInfo> roomPkgInfoList, boolean isIndex) {
        if (roomPkgInfoList == null) {
            return;
        }
        if (dressInfos == null) {
            return;
        }

        sortedDresses.clear();
        for (int i = 0; i < roomPkgInfoList.size(); i++) {
            RoomPkgInfo.RoomJsonInfo roomJsonInfo = roomPkgInfoList.get(i);
            if (roomJsonInfo == null) {
                continue;
            }
            for (RoomDressInfo roomDressInfo : dressInfos) {
                if (roomDressInfo == null) {
                    continue;
                }
                for (RoomDress roomDress : roomDressInfo.getDressupList()) {
                    // A dressup id that appears in several categories is inserted once per match.
                    if (roomJsonInfo.getDressupId().equals(roomDress.getDressupId())) {
                        boolean isAdded = false;
                        for (int j = 0; j < sortedDresses.size(); j++) {
                            RoomDress tmpRoomDress = sortedDresses.get(j);
                            if (tmpRoomDress == null) {
                                continue;
                            }
                            if (roomDress.getLayerIndex() < tmpRoomDress.getLayerIndex()) {
                                sortedDresses.add(j, roomDress);
                                isAdded = true;
                                break;
                            }
                        }
                        if (!isAdded) {
                            sortedDresses.add(roomDress);
                        }
                    }
                }
            }
        }

        // The host receives dresses from the lowest layer upward. With isIndex each dress also
        // carries its position in the sorted list, where 0 is the lowest layer.
        for (int i = 0; i < sortedDresses.size(); i++) {
            RoomDress roomDress = sortedDresses.get(i);
            if (roomDress == null) {
                continue;
            }
            if (listener != null) {
                if (isIndex) {
                    listener.onDressChosen(roomDress, i, false, false);
                } else {
                    listener.onDressSelected(roomDress, false, false);
                }
            }
        }
    }

    /**
     * Type 1 stickers are matched to furniture and type 2 stickers to scenes; other types are
     * ignored. Each match is sent with the sticker's position, flip flag and placement.
     */
    private void applyStickers(List<StickerData> stickers) {
        if (stickers == null) {
            return;
        }
        if (dressInfos == null) {
            return;
        }
        // i counts null entries too, so positions sent to the host always equal indexes in
        // stickers.
        for (int i = 0; i < stickers.size(); i++) {
            StickerData stickerData = stickers.get(i);
            if (stickerData == null) {
                continue;
            }
            if (stickerData.getType() == 1) {
                for (RoomDressInfo roomDressInfo : dressInfos) {
                    if (roomDressInfo == null) {
                        continue;
                    }
                    for (RoomDress roomDress : roomDressInfo.getDressupList()) {
                        if (stickerData.getId().equals(roomDress.getDressupId())) {
                            // Placement values are written onto a new RoomDress built from the
                            // catalog entry, not onto the entry itself.
                            RoomDress bean = new RoomDress(roomDress);
                            bean.setxAxis(stickerData.getxAxis());
                            bean.setyAxis(stickerData.getyAxis());
                            bean.setRatio(stickerData.getRatio());
                            bean.setLayerIndex(stickerData.getLayerIndex());
                            if (listener != null) {
                                listener.onDressChosen(bean, i, stickerData.isFlip(), false);
                            }
                        }
                    }
                }
            }
            // Scenes are reached only after the dressInfos check above, so without furniture data
            // no scene sticker is placed either.
            if (stickerData.getType() == 2 && sceneInfos != null) {
                for (SceneInfo sceneInfo : sceneInfos) {
                    if (sceneInfo == null) {
                        continue;
                    }
                    for (SceneData sceneData : sceneInfo.getSceneList()) {
                        if (stickerData.getId().equals(sceneData.getSceneId())) {
                            SceneData bean = new SceneData(sceneData);
                            bean.setxAxis(stickerData.getxAxis());
                            bean.setyAxis(stickerData.getyAxis());
                            bean.setRatio(stickerData.getRatio());
                            bean.setLayerIndex(stickerData.getLayerIndex());
                            if (listener != null) {
                                listener.onSceneChosen(bean, i, stickerData.isFlip(), false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether stickerDataList differs from the default layout recorded by
     * applyDefaultDressups. Entries are compared position by position, so the same pieces in a
     * different order count as a change. With no baseline or a null list the answer is true.
     */
    public boolean hasStickerChanges(List<StickerData> stickerDataList) {
        if (defaultDressups == null || stickerDataList == null) {
            return true;
        }
        if (defaultDressups.size() != stickerDataList.size()) {
            return true;
        }
        for (int i = 0; i < defaultDressups.size(); i++) {
            RoomDress roomDress = defaultDressups.get(i);
            StickerData stickerData = stickerDataList.get(i);
            // Assumes every sticker and default entry is non-null; a null entry would throw here.
            if (!stickerData.getId().equals(roomDress.getDressupId())) {
                return true;
            }
            if (stickerData.getLayerIndex() != roomDress.getLayerIndex()) {
                return true;
            }
            if (stickerData.getxAxis() != roomDress.getxAxis()) {
                return true;
            }
            if (stickerData.getyAxis() != roomDress.getyAxis()) {
                return true;
            }
            if (stickerData.getRatio() != roomDress.getRatio()) {
                return true;
            }
            // A baseline entry matches only a furniture sticker (type 1) that is not flipped.
            if (stickerData.getType() != 1) {
                return true;
            }
            if (stickerData.isFlip()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no scene is waiting to be selected. setPendingScene clears it, and the next
     * buildTabs sets it back.
     */
    private boolean sceneHandled = true;

    /**
     * The id is consumed by the next buildTabs, whether or not a matching scene exists.
     */
    public void setPendingScene(String sceneId) {
        sceneHandled = false;
        pendingSceneId = sceneId;
    }

    /**
     * Lets the host reset the first-load flag; see the dataLoaded field.
     */
    public void setDataLoaded(boolean loaded) {
        dataLoaded = loaded;
    }

    /**
     * Set when the joined load finishes while the fragment is paused. onResume then replays
     * buildTabs with the two parked ids.
     */
    boolean resumeLoadPending = false;
    String pendingCategoryId;
    String pendingDressupId;

    public void loadData(final String categoryId, final String dressupId) {
        // One party per request. The RoomLoadTask action runs on whichever helper thread arrives
        // second, after both lists have been stored. CyclicBarrier makes those earlier writes
        // visible to the action.
        final CyclicBarrier cyclicBarrier = new CyclicBarrier(2, new RoomLoadTask(this, categoryId, dressupId));
        if (dataRequest == null) {
            dataRequest = new RoomApiClient(getContext());
        }
        dataRequest.fetchDressList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getContext() != null) {
                    // Only a failed dress request shows the timeout toast, and only while the
                    // fragment is attached.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                }
                // A failure still has to reach the barrier, or the other side would wait and
                // buildTabs would never run. await blocks until the other reply arrives, so it
                // runs on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            cyclicBarrier.await();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onResponse(String response, int id) {
                ApiResult<List<RoomDressInfo>> parsed = null;
                try {
                    Type type = new TypeToken<ApiResult<List<RoomDressInfo>>>() {
                    }.getType();
                    // A parse failure leaves parsed null, which the helper thread treats like an
                    // empty reply.
                    parsed = new JsonParser().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ApiResult<List<RoomDressInfo>> data = parsed;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            if (data != null && data.getData() != null) {
                                // Assigned before await, so the field holds the new list by the
                                // time the barrier action runs.
                                dressInfos = data.getData();
                                cyclicBarrier.await();
                            } else {
                                cyclicBarrier.await();
                            }
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        // Joins the same barrier; a failure here shows no toast.
        dataRequest.fetchSceneList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            cyclicBarrier.await();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onResponse(String response, int id) {
                ApiResult<List<SceneInfo>> parsed = null;
                try {
                    Type type = new TypeToken<ApiResult<List<SceneInfo>>>() {
                    }.getType();
                    parsed = new JsonParser().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ApiResult<List<SceneInfo>> data = parsed;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            if (data != null && data.getData() != null) {
                                // Same rule as dressInfos: a missing or unparsable reply keeps the
                                // old scene list.
                                sceneInfos = data.getData();
                                cyclicBarrier.await();
                            } else {
                                cyclicBarrier.await();
                            }
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * The barrier action runs on a background thread, so it only checks the activity and posts the
     * UI work. If the activity is gone or finishing, the load is dropped.
     */
    private static class RoomLoadTask implements Runnable {
        final RoomEditFragment fragment;
        final String categoryId;
        final String dressupId;

        RoomLoadTask(RoomEditFragment fragment, String categoryId, String dressupId) {
            this.fragment = fragment;
            this.categoryId = categoryId;
            this.dressupId = dressupId;
        }

        @Override
        public void run() {
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            fragment.getActivity().runOnUiThread(new PendingLoadRunnable(this));
        }
    }

    /**
     * Runs on the UI thread. While the fragment is paused it parks the ids for onResume, replacing
     * any load parked earlier.
     */
    private static class PendingLoadRunnable implements Runnable {
        final RoomLoadTask loadTask;

        PendingLoadRunnable(RoomLoadTask task) {
            this.loadTask = task;
        }

        @Override
        public void run() {
            if (loadTask.fragment.paused) {
                loadTask.fragment.resumeLoadPending = true;
                loadTask.fragment.pendingCategoryId = loadTask.categoryId;
                loadTask.fragment.pendingDressupId = loadTask.dressupId;
                return;
            }
            loadTask.fragment.buildTabs(loadTask.categoryId, loadTask.dressupId);
        }
    }

    /**
     * Set in onPause and cleared in onResume; PendingLoadRunnable reads it.
     */
    boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The flag is cleared before the post, so a deferred load is replayed once, 200 ms after
        // resume, using the last parked ids.
        if (resumeLoadPending) {
            resumeLoadPending = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildTabs(pendingCategoryId, pendingDressupId);
                }
            }, 200);
        }
    }

    /**
     * Rebuilds the tab strip from both lists, refreshes existing pages and selects a tab. On the
     * first run it also places the initial layout and selects any pending scene. Furniture tabs
     * come first in list order, then scene tabs are inserted by sortIndex.
     */
    private void buildTabs(String categoryId, String dressupId) {
        ArrayList<TabEntity> tabList = new ArrayList<>();
        if (dressInfos != null) {
            for (int i = 0; i < dressInfos.size(); i++) {
                RoomDressInfo roomDressInfo = (RoomDressInfo) dressInfos.get(i);
                // Only categories with isShow "1" get a tab. The tab keeps type 1 and the
                // category's index in dressInfos, so a hidden category leaves a gap in tab
                // positions but not in indexes.
                if (roomDressInfo != null && "1".equals(roomDressInfo.getIsShow())) {
                    ItemData tab = new ItemData("", roomDressInfo.getIconUnselected(), roomDressInfo.getIconSelected(), roomDressInfo.getCategoryId(), 1, i);
                    tabList.add(tab);

                    // 默认选中指定的家居分类
                    if (!TextUtils.isEmpty(dressupId)) {
                        // A dressupId found here overrides the passed categoryId. If several
                        // categories hold it, the last one wins.
                        for (RoomDress roomDress : roomDressInfo.getDressupList()) {
                            if (roomDress == null) {
                                continue;
                            }
                            if (dressupId.equals(roomDress.getDressupId())) {
                                categoryId = roomDressInfo.getCategoryId();
                            }
                        }
                    }
                }
            }
        }
        if (sceneInfos != null) {
            for (int i = 0; i < sceneInfos.size(); i++) {
                SceneInfo sceneInfo = (SceneInfo) sceneInfos.get(i);
                if (sceneInfo != null) {
                    ItemData tab = new ItemData("", sceneInfo.getIconUnselected(), sceneInfo.getIconSelected(), sceneInfo.getCategoryId(), 0, i);

                    // sortIndex is clamped to the current tab count. With 5 furniture tabs, a
                    // sortIndex of 2 gives position 2, -1 gives 0 and 9 gives 5. Scene tabs are
                    // inserted one after another, so an earlier insert can shift a later one.
                    int index = sceneInfo.getSortIndex();
                    if (index < 0) {
                        index = 0;
                    }
                    if (index > tabList.size()) {
                        index = tabList.size();
                    }
                    tabList.add(index, tab);
                }
            }
        }
        categoryTabs.setTabData(tabList);

        /* 对NEW项，需要此处单独加红点 */
        if (dressInfos != null) {
            for (int i = 0; i < dressInfos.size(); i++) {
                RoomDressInfo roomDressInfo = (RoomDressInfo) dressInfos.get(i);
                if (roomDressInfo == null) {
                    continue;
                }
                /*  存在红点标记，需要将其设置显示 */
                if ("1".equals(roomDressInfo.getIsNew())) {
                    // New-item dots are set after setTabData, so they attach to the tabs just
                    // built.
                    for (int j = 0; j < categoryTabs.getTabs().size(); j++) {
                        ItemData itemData = (ItemData) categoryTabs.getTabs().get(j);
                        if (itemData == null) {
                            continue;
                        }
                        if (itemData.getCategoryId().equals(roomDressInfo.getCategoryId())) {
                            categoryTabs.showDot(j);
                        }
                    }
                }
            }

            /* 初始化显示所有的家居 */
            for (int i = 0; i < dressInfos.size(); i++) {
                // Pages built in earlier loads get the new list, the clear listener again, and a
                // cleared selection.
                RoomDressInfo dressInfo = (RoomDressInfo) dressInfos.get(i);
                if (dressInfo == null) {
                    continue;
                }
                String catTag = FurnitureFragment.class.getName() + dressInfo.getCategoryId();
                FurnitureFragment fragment = (FurnitureFragment) getFragmentByTag(catTag);
                if (fragment != null) {
                    fragment.setClearListener(categoryListener);
                    fragment.setDressList(dressInfo.getDressupList());
                    fragment.clearSelection();
                }
            }
        }

        // Falls back to the first tab when no category was asked for or derived from a dressupId.
        if (tabList.size() > 0) {
            if (TextUtils.isEmpty(categoryId)) {
                selectTab(((ItemData) tabList.get(0)).getCategoryId(), true);
            } else {
                selectTab(categoryId, true);
            }
        }

        // 首次加载时布置家居
        if (!dataLoaded) {
            // Only one initial layout is placed, in priority order: stickers, then room JSON, then
            // config defaults.
            if (stickers != null && stickers.size() > 0) {
                applyStickers(stickers);
            } else if (roomJsonInfos != null && roomJsonInfos.size() > 0) {
                applyRoomJson(roomJsonInfos, isIndex);
            } else {
                applyDefaultDressups(configInfo);
            }
        }
        // 标记首次数据已加载
        dataLoaded = true;

        // 选中指定的场景
        if (!sceneHandled && !TextUtils.isEmpty(pendingSceneId)) {
            // Marked handled before the search, so an id with no matching scene is dropped rather
            // than retried.
            sceneHandled = true;
            if (sceneInfos != null) {
                for (SceneInfo sceneInfo : sceneInfos) {
                    if (sceneInfo == null) {
                        continue;
                    }
                    for (SceneData sceneData : sceneInfo.getSceneList()) {
                        if (pendingSceneId.equals(sceneData.getSceneId())) {
                            if (listener != null) {
                                listener.onSceneToggled(sceneData, false);
                            }
                        }
                    }
                }
            }
        }

        // 初始化显示所有场景
        if (sceneInfos != null) {
            // Existing scene pages receive their new lists; pages not yet created get their list
            // when first shown.
            for (int i = 0; i < sceneInfos.size(); i++) {
                SceneInfo sceneInfo = (SceneInfo) sceneInfos.get(i);
                if (sceneInfo == null) {
                    continue;
                }
                String catTag = CharacterFragment.class.getName() + sceneInfo.getCategoryId();
                CharacterFragment fragment = (CharacterFragment) getFragmentByTag(catTag);
                if (fragment != null) {
                    fragment.setSceneList(sceneInfo.getSceneList());
                }
            }
        }
    }

    /**
     * Used only to delay the resumed buildTabs.
     */
    private Handler handler = new Handler();
}
