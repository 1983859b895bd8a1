/*
 * Shows a horizontal list of room furniture items for one category and passes taps to the hosting
 * activity, which must implement RoomActionListener. newInstance stores the category id, a clear
 * flag for the adapter and the selected ids. The host pushes items through setDressList, which
 * reports show events for locked single items once and, on its first call only, marks the stored
 * selected ids. A separate ClearListener, set by the owner, receives the category id after the
 * user confirms clearing in a dialog.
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
import com.brirono.app.AppPrefs;
import com.brirono.app.BaseFragment;
import com.brirono.app.ClearDialog;
import com.brirono.app.DensityUtil;
import com.brirono.app.EventStatHelper;
import com.brirono.app.FurnitureAdapter;
import com.brirono.app.ItemOffsetDecoration;
import com.brirono.app.room.entity.RoomDress;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

//房间-家具 界面Fragment
public class FurnitureFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FurnitureAdapter adapter;
    private RoomActionListener listener;
    private ClearDialog dialog;
    private List<RoomDress> dressList;
    private String categoryId;
    private String isClear;
    private ArrayList<String> selectIds; // 选中Id
    private boolean firstLoad = true; // 第一次加载标记。 第一次加载时，更新已选中的id
    private boolean newTipShown = false; // 单品外显展示已上报

    /**
     * @param categoryId  列表类型
     * @param selectIds 已选中Id
     */
    public static FurnitureFragment newInstance(String categoryId, String isClear, ArrayList<String> selectIds) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("isClear", isClear);
        args.putStringArrayList("selectIds", selectIds);

        FurnitureFragment fragment = new FurnitureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_furniture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = (RoomActionListener) getActivity();
        // loadArguments must run before initRecyclerView because the adapter is built with
        // isClear; in the other order it would receive null.
        loadArguments();
        initRecyclerView(view);
        initData();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            isClear = getArguments().getString("isClear");
            selectIds = getArguments().getStringArrayList("selectIds");
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_furniture);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null); // 关闭默认动画

        int itemOffset = DensityUtil.dpToPx(getContext(), 10.0F);
        // 通过 解决布局间距问题
        int firstEnd = DensityUtil.dpToPx(getContext(), 2.0F);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(firstEnd, 0, firstEnd, 0, itemOffset, 0, itemOffset, 0));

        adapter = new FurnitureAdapter(getContext(), isClear);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new FurnitureAdapter.FurnitureListener() {
            @Override
            public void onAddClick() { // 弹窗确认，二次确认
                // The dialog is built once and reused. Its confirm handler reads the categoryId
                // field at confirm time and forwards it only if a ClearListener is set; cancel
                // does nothing.
                if (dialog == null) {
                    dialog = new ClearDialog(getContext(), getResources().getString(R.string.clear_room_cat_tit),
                            getResources().getString(R.string.clear_confirm_tit), getResources().getString(R.string.clear_cancel_tit));
                    dialog.setListener(new ClearDialog.ClearDialogListener() {
                        @Override
                        public void onConfirm() { // 清除所选分类
                            if (clearListener != null) {
                                clearListener.onClearConfirmed(categoryId);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                dialog.show();
            }

            @Override
            public void onItemClick(boolean isAdd, int position, RoomDress obj) {
                if (obj == null) return;
                // Locked items ("0") are routed by unlockType. "1" forwards the package id as a
                // tap and "2" forwards it as an open. "3" logs a buy event to both trackers and
                // shows the purchase for the single product. An empty, null or any other
                // unlockType does nothing.
                if ("0".equals(obj.getIsUnlock())) {
                    if (TextUtils.isEmpty(obj.getUnlockType())) return;
                    switch (obj.getUnlockType()) {
                        case "1":
                            if (listener != null) {
                                listener.onPackageTapped(obj.getPackageId());
                            }
                            break;
                        case "2":
                            if (listener != null) {
                                listener.onPackageOpened(obj.getPackageId());
                            }
                            break;
                        case "3": // 单件外显
                            if (listener != null) {
                                Analytics.trackEvent(getActivity(), "pro_info_buy","从房间-单品外显");
                                EventStatHelper.reportWithProduct(getActivity(), "pro_info_buy", "从房间-单品外显", obj.getProductId());
                                listener.showPurchase(obj.getProductName(), obj.getProductId(), obj.getProductPrice(), "从房间-单品外显");
                            }
                            break;
                    }
                } else { // 切换选中一个
                    // Unlocked taps clear the item's new flag on the object before notifying the
                    // host, then select it with isSwitch false and shouldRefresh true.
                    obj.setIsNew("0"); // 点击切换为旧
                    // For sticker type 3 the permission prompt is requested once. The guide flag
                    // is stored only when a listener exists, so with no listener the prompt is
                    // tried again on the next tap.
                    if (obj.getStickerType() == 3) {
                        if (!AppPrefs.isFurnitureGuideShown(getContext())) {
                            if (listener != null) {
                                listener.onPermissionNeeded();
                                AppPrefs.setFurnitureGuideShown(getContext());
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onDressSelected(obj, false, true);
                    }
                }
            }
        });
    }

    private void initData() {

    }

    /**
     * The owner sets this through setClearListener; while it is unset, confirming the clear dialog
     * has no effect.
     */
    private ClearListener clearListener;

    public interface ClearListener {
        void onClearConfirmed(String categoryId); // 确认清洗
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    // 更新列表
    public void setDressList(List<RoomDress> data) {
        dressList = data;
        // newTipShown is set after the first pass whether or not any locked type "3" item was
        // found, so later lists never report show events. Each matching item reports on its own
        // with its product id; for example, two locked single items give two events per tracker.
        if (!newTipShown) {
            for (RoomDress temp : dressList) {
                if (temp == null) continue;
                if ("0".equals(temp.getIsUnlock())) {
                    if ("3".equals(temp.getUnlockType())) {
                        Analytics.trackEvent(getActivity(), "pro_info_show","从房间-单品外显");
                        EventStatHelper.reportWithProduct(getActivity(), "pro_info_show", "从房间-单品外显", temp.getProductId());
                    }
                }
            }
            newTipShown = true;
        }
        adapter.setItems(dressList, true);
        // As in the show-event pass, firstLoad flips before the null check, so marking from the
        // arguments happens on the first call only. The ids are matched after setItems so that the
        // indexes line up with the adapter's rows.
        if (firstLoad) { // 标记已选中
            firstLoad = false;
            if (selectIds == null) return;
            for (int i = 0; i < selectIds.size(); i++) {
                String tempId = selectIds.get(i);
                markDressSelected(tempId);
            }
        }
    }

    //标记已选中
    public void markDressSelected(String dressupId) {
        // For every matching row, the adapter's item at the same index is marked old before
        // markSelected. The index comes from dressList, which setDressList also passes to the
        // adapter.
        if (dressList == null || TextUtils.isEmpty(dressupId)) return;
        if (adapter == null) return;
        for (int i = 0; i < dressList.size(); i++) {
            RoomDress temp = dressList.get(i);
            if (temp == null) continue;
            if (dressupId.equals(temp.getDressupId())) {
                adapter.getItem(i).setIsNew("0"); // 点击切换为旧
                adapter.markSelected(dressupId, i);
            }
        }
    }

    //取消标记已选中
    public void unmarkDressNew(String dressupId) {
        // Unlike markDressSelected, this leaves the new flag untouched and only calls
        // unmarkSelected for every matching row.
        if (dressList == null || TextUtils.isEmpty(dressupId)) return;
        if (adapter == null) return;
        for (int i = 0; i < dressList.size(); i++) {
            RoomDress temp = dressList.get(i);
            if (temp == null) continue;
            if (dressupId.equals(temp.getDressupId())) {
                adapter.unmarkSelected(dressupId, i);
            }
        }
    }

    //取消标记已选中动画
    public void deselectDress(String dressupId) {
        // deselectDress and selectDress mirror each other, calling refreshItem and updateItem for
        // every row whose dress id matches. Both return early while no list is set or the id is
        // empty.
        if (dressList == null || TextUtils.isEmpty(dressupId)) return;
        if (adapter == null) return;
        for (int i = 0; i < dressList.size(); i++) {
            RoomDress temp = dressList.get(i);
            if (temp == null) continue;
            if (dressupId.equals(temp.getDressupId())) {
                adapter.refreshItem(dressupId, i);
            }
        }
    }

    //标记已选中动画
    public void selectDress(String dressupId) {
        if (dressList == null || TextUtils.isEmpty(dressupId)) return;
        if (adapter == null) return;
        for (int i = 0; i < dressList.size(); i++) {
            RoomDress temp = dressList.get(i);
            if (temp == null) continue;
            if (dressupId.equals(temp.getDressupId())) {
                adapter.updateItem(dressupId, i);
            }
        }
    }

    /**
     * Empties selectIds in place. This only matters before the first setDressList call, since the
     * ids are replayed just once.
     */
    public void clearSelection() {
        if (selectIds != null) {
            selectIds.clear();
        }
    }

}
