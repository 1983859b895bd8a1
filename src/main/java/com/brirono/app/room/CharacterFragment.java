/*
 * Shows a horizontal list of scene (character) entries on a room screen and passes taps to the
 * hosting activity, which must implement RoomActionListener. newInstance packs the selected ids
 * into the arguments, and onViewCreated unpacks them and builds the list. The host pushes data
 * through setSceneList, which reports one show event when any entry is locked. On its first call
 * only, setSceneList also replays the stored selected ids through selectScene.
 */
package com.brirono.app.room;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirono.app.Analytics;
import com.brirono.app.BaseFragment;
import com.brirono.app.CharacterAdapter;
import com.brirono.app.DensityUtil;
import com.brirono.app.EventStatHelper;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.room.entity.SceneData;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

//房间-角色 界面Fragment
public class CharacterFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private CharacterAdapter adapter;
    private RoomActionListener listener;
    private List<SceneData> sceneList;
    private ArrayList<String> selectIds;
    private boolean firstLoad = true; // 第一次加载标记。 第一次加载时，更新已选中的id
    private boolean lockNoticeShown = false; // 锁定角色展示已上报

    /**
     * @param categoryId 列表类型
     * @param mSelectIds 已选中Id
     */
    public static CharacterFragment newInstance(String categoryId, ArrayList<String> mSelectIds) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putStringArrayList("selectIds", mSelectIds);
        CharacterFragment fragment = new CharacterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_character, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the hosting activity does not implement
        // RoomActionListener; a null activity gives a null listener, which the click handlers
        // check.
        listener = (RoomActionListener) getActivity();
        loadArguments();
        initRecyclerView(view);
        initData();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            getArguments().getString("categoryId");
            selectIds = getArguments().getStringArrayList("selectIds");
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_character);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null); // 关闭默认动画
        // 9 dp and 1 dp are converted to pixels for the item decoration, so the spacing scales
        // with screen density.
        int itemOffset = DensityUtil.dpToPx(getContext(), 9.0F);
        // 通过 解决布局间距问题
        int firstEnd = DensityUtil.dpToPx(getContext(), 1.0F);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(firstEnd, 0, firstEnd, 0, itemOffset, 0, itemOffset, 0));

        adapter = new CharacterAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new CharacterAdapter.CharacterListener() {
            @Override
            public void onItemClick(int position, SceneData item) {
                if (listener != null) {
                    listener.onSceneSelected(item);
                }
            }

            @Override
            public void onLockedItemClick(int position, SceneData item) {
                // Locked clicks split on isUnlock. "0" logs the buy event to both trackers and
                // opens the purchase flow with the product id and price. Any other value,
                // including null, applies the scene directly with isCurrentCategory false and
                // isSwitchCategory true.
                if (item == null) return;
                if ("0".equals(item.getIsUnlock())) { //购买
                    if (listener != null) {
                        Analytics.trackEvent(getActivity(), "pro_info_buy", "从房间-新增人物");
                        EventStatHelper.reportWithProduct(getActivity(), "pro_info_buy", "从房间-新增人物", item.getProductId());
                        listener.showPurchase(item.getName(), item.getProductId(), item.getPrice(), "从房间-新增人物");
                    }
                } else { // 直接选中
                    if (listener != null) {
                        listener.onSceneApplied(item, false, true);
                    }
                }
            }
        });
    }

    private void initData() {

    }

    public void setSceneList(List<SceneData> data) {
        sceneList = data;
        // 是否含有锁定元素
        boolean hasLocked = false;
        // A null data list throws NullPointerException here, while null entries are skipped;
        // hasLocked turns true if at least one entry has isUnlock "0".
        for (SceneData obj : sceneList) {
            if (obj == null) continue;
            if ("0".equals(obj.getIsUnlock())) {
                hasLocked = true;
            }
        }
        // lockNoticeShown lets the show event fire at most once per fragment instance, even when
        // the list is set again.
        if (hasLocked && !lockNoticeShown) {
            Analytics.trackEvent(getActivity(), "pro_info_show", "从房间-新增人物");
            EventStatHelper.report(getActivity(), "pro_info_show", "从房间-新增人物");
            lockNoticeShown = true;
        }
        // Items reach the adapter before the selected ids are replayed, because selectScene finds
        // rows by their index in sceneList.
        adapter.setItems(sceneList, true);
        // firstLoad is cleared before the null check, so the first call always uses up the replay.
        // For example, ids [a, b] on the first call mark every row whose scene id is a or b; a
        // later call with new data marks nothing.
        if (firstLoad) {
            firstLoad = false;
            if (selectIds == null) return;
            for (int i = 0; i < selectIds.size(); i++) {
                String tempId = selectIds.get(i);
                selectScene(tempId);
            }
        }
    }

    //标记已选中动画
    public void selectScene(String sceneId) {
        // Does nothing until sceneList is set or when the id is empty; a scene id that appears in
        // several rows updates each of them.
        if (sceneList == null || TextUtils.isEmpty(sceneId)) return;
        if (adapter == null) return;
        for (int i = 0; i < sceneList.size(); i++) {
            SceneData temp = sceneList.get(i);
            if (temp == null) continue;
            if (sceneId.equals(temp.getSceneId())) {
                adapter.updateItem(sceneId, i);
            }
        }
    }

    //取消标记已选中动画
    public void deselectScene(String sceneId) {
        if (sceneList == null || TextUtils.isEmpty(sceneId)) return;
        if (adapter == null) return;
        for (int i = 0; i < sceneList.size(); i++) {
            SceneData temp = sceneList.get(i);
            if (temp == null) continue;
            if (sceneId.equals(temp.getSceneId())) {
                adapter.refreshItem(sceneId, i);
            }
        }
    }
}
