/*
 * Shows one dress-up category as a six-column grid and turns taps into selections for a host
 * listener. newInstance packs the category id, the preselected ids and the isClear flag into
 * arguments, and onCreateView reads them back before it builds the grid and adapter. The host
 * supplies items through updateDressList, filterByLabel or refreshDressList. A tap is mapped to an
 * item, shifted by one when the grid has a leading category cell. loadDressImage then either
 * applies a cached image at once or downloads it into a temp file and renames it, applying it only
 * if that cell is still the selected one, and applyDressup hands the listener a copy that points
 * at the local file.
 */
package com.brirono.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.RecycledViewPool;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirono.app.entity.DressUpInfo.DataBean.DressupListBean;
import com.sakuragamer.jxly.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DressCategoryFragment extends BaseFragment
{
    private DressUpListener listener;
    private RecyclerView recyclerView;
    /**
     * Items currently shown. An adapter position equals the index here when isClear is "0";
     * otherwise the index is the position minus one.
     */
    private List<DressupListBean> dressList = new ArrayList<>();;
    private DressUpAdapter adapter;
    private String categoryId;
    private RecycledViewPool recycledViewPool;
    // 下载中的资源图片
    private ArrayList<String> downloadingImages;
    /**
     * "0" means adapter positions map straight onto dressList. Any other value, null included,
     * means position 0 is a category cell and items start at position 1.
     */
    private String isClear;
    /**
     * Ids to be shown as selected, taken from the arguments. selectDressup adds to this list and
     * deselectDressup removes from it.
     */
    private ArrayList<String> selectIds;
    /**
     * Adapter position of the last tap, or -1 after a deselect. A finished download applies its
     * item only if this still equals the position that started it.
     */
    private int selectedPosition;
    /**
     * Created with the constructing thread's looper. refreshDressList posts its delayed update
     * here.
     */
    private Handler handler = new Handler();

    /**
     * The argument keys written here must match the ones readArguments reads.
     */
    public static DressCategoryFragment newInstance(String categoryId, ArrayList<String> list, String isClear) {

        Bundle arguments = new Bundle();

        arguments.putString("dress_category_id", categoryId);
        arguments.putStringArrayList("select_ids", list);
        arguments.putString("is_clear", isClear);

        DressCategoryFragment fragment = new DressCategoryFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public interface DressUpListener {
        /**
         * @param entity     选择的DressUp
         */
        void onDressupSelected(DressupListBean entity, String categoryId);

        /**
         * Called from onDeselected with the id of the item whose cell was deselected.
         */
        void onDressupLongClick(String categoryId, String dressupId);

        /**
         * 是否拦截DressUp选择事件
         *
         * @param entity     选择的DressUp
         */
        boolean interceptDressupClick(DressupListBean entity, String categoryId);

        /**
         * Called when the leading category cell at position 0 is tapped, which only exists when
         * isClear is not "0".
         */
        void onCategoryClicked(String categoryId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dress, container, false);

        // Must run before initViews, because the adapter is constructed with categoryId and
        // isClear.
        readArguments();
        initViews(contentView);
        initData();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the listener makes later download callbacks reach applyDressup with no
        // listener, so nothing is passed to the host after destroy.
        listener = null;
    }

    private void readArguments() {
        // Without arguments the fields stay null, and a null isClear is not "0", so the grid then
        // treats position 0 as a category cell.
        if (getArguments() != null) {
            categoryId = getArguments().getString("dress_category_id");
            selectIds = getArguments().getStringArrayList("select_ids");
            isClear = getArguments().getString("is_clear");
        }
    }

    private void initViews(View contentView) {
        // The list is created only here, so getDownloadingImages returns null until the view has
        // been created.
        downloadingImages = new ArrayList<>();
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_dress);
        GridLayoutManager gm = new GridLayoutManager(getContext(),6,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gm);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the notifyItemChanged calls used for download state redraw a cell
        // without a change animation.
        recyclerView.setItemAnimator(null);

        adapter = new DressUpAdapter(getContext(), this, categoryId, isClear);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new DressUpAdapter.DressItemClickListener() {
            @Override
            public void onSelected(View view, int position) {
                // The listener can veto the tap before any state changes.
                if (listener != null && listener.interceptDressupClick(adapter.getItem(position), categoryId)) {
                    return;
                }
                // An empty list ignores every tap, including one on the category cell.
                if (dressList.size() == 0) return;
                selectedPosition = position;
                if ("0".equals(isClear)) {
                    loadDressImage(position, dressList.get(position));
                } else {
                    if (position == 0) {
                        if (listener != null && categoryId != null) {
                            listener.onCategoryClicked(categoryId);
                        }
                    } else {
                        // Example: with isClear "1", a tap on position 3 loads dressList index 2.
                        loadDressImage(position, dressList.get(position - 1));
                    }
                }
            }

            @Override
            public void onDeselected(View view, int position) {
                selectedPosition = -1;
                if (listener != null && categoryId != null) {
                    // Uses the same offset as onSelected to turn the position into a dressList
                    // index.
                    listener.onDressupLongClick(categoryId, dressList.get("0".equals(isClear) ? position : position - 1).getDressupId());
                }
            }
        });
    }

    private void initData() {
    }

    /**
     * A label of "-1" or "0" means no filter, and the caller's list is kept by reference. Any
     * other label builds a new list of the matching items; for labels A, B, A and selectLabelId A,
     * two items remain.
     */
    public void updateDressList(List<DressupListBean> dateBean, String selectLabelId) {
        if (selectLabelId.equals("-1") || selectLabelId.equals("0")) {
            dressList = dateBean;
        } else {
            dressList = new ArrayList<>();
            for (int i = 0; i < dateBean.size(); i++) {
                if (dateBean.get(i).getLabelId().equals(selectLabelId)) {
                    dressList.add(dateBean.get(i));
                }
            }
        }

        // Before onCreateView there is no adapter, so only the list is stored.
        if (adapter == null) return;

        // Reports a display event for each item that is still locked ("0") with unlock type "3".
        if (dressList != null) {
            for (int i = 0; i < dressList.size(); i++) {
                if ("0".equals(dressList.get(i).getIsUnlock()) && "3".equals(dressList.get(i).getUnlockType())) {
                    Analytics.trackEvent(getActivity(), "pro_info_show", "从编辑-单品外显");
                    EventStatHelper.reportWithProduct(getActivity(), "pro_info_show", "从编辑-单品外显", dressList.get(i).getProductId());
                }
            }
        }


        // With no preselected ids the list is shown as it is.
        if (selectIds == null || selectIds.size() < 1) {
            adapter.setItems(dressList, true);
        } else {
            if (dressList != null) {
                // Each item whose id is in selectIds is marked in the adapter at index i, or i + 1
                // when the grid has the category cell. Afterwards the filtered list is set.
                for (int i = 0; i < dressList.size(); i++) {
                    for (int j = 0; j < selectIds.size(); j++) {
                        if (dressList.get(i).getDressupId() != null && dressList.get(i).getDressupId().equals(selectIds.get(j))) {
                            adapter.setItems(dateBean, false);
                            if ("0".equals(isClear)) {
                                adapter.select(i);
                            } else {
                                adapter.select(i + 1);
                            }
                        }
                    }
                }
            }
            adapter.setItems(dressList, true);
        }
    }

    /**
     * Filters the same way as updateDressList but sends no analytics and restores no selection.
     * The adapter must already exist.
     */
    public void filterByLabel(List<DressupListBean> dateBean, String selectLabelId) {
        List<DressupListBean> filtered = new ArrayList<>();
        if (selectLabelId.equals("-1") || selectLabelId.equals("0")) {
            filtered = dateBean;
        } else {
            for (int i = 0; i < dateBean.size(); i++) {
                if (dateBean.get(i).getLabelId().equals(selectLabelId)){
                    filtered.add(dateBean.get(i));
                }
            }
        }
        dressList = filtered;
        adapter.setItems(filtered, true);
    }

    public void refreshDressList(final List<DressupListBean> dateBean) {
        // The list is replaced 200 ms later on the handler's thread. The adapter check covers a
        // call made before the view exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dressList = dateBean;

                if (adapter != null) {
                    adapter.setItems(dateBean, true);
                }
            }
        }, 200);
    }

    public void setListener(DressUpListener listener) {
        this.listener = listener;
    }

    /**
     * The pool is applied at once only if the grid already exists; otherwise it is just stored.
     */
    public void setRecycledViewPool(RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;

        if (this.recycledViewPool != null && recyclerView != null) {
            recyclerView.setRecycledViewPool(this.recycledViewPool);
        }
    }

    /**
     * For each item with a matching id, records the id and toggles the adapter cell, offset by one
     * when the grid has the category cell.
     */
    public void selectDressup(String dressupId) {
        if (dressList == null) return;

        for (int i = 0; i < dressList.size(); i++) {
            DressupListBean bean = dressList.get(i);
            if (bean != null && bean.getDressupId().equals(dressupId)) {
                selectIds.add(bean.getDressupId());
                if ("0".equals(isClear)) {
                    adapter.toggleSelection(i);
                } else {
                    adapter.toggleSelection(i + 1);
                }
            }
        }
    }

    /**
     * 取消单品的选中状态
     */
    public void deselectDressup(String dressupId) {
        if (dressList == null) return;

        for (DressupListBean bean : dressList) {
            if (bean != null && bean.getDressupId().equals(dressupId)) {
                // Clears the adapter selection by the item's layer index, not by its grid
                // position, then drops every matching entry from selectIds.
                adapter.clearSelection(bean.getLayerIndex());
                if (selectIds == null)
                    continue;
                for (int i = 0; i < selectIds.size(); i++) {
                    String selectId = selectIds.get(i);
                    if (!TextUtils.isEmpty(selectId) && selectId.equals(dressupId)) {
                        selectIds.remove(selectId);
                    }
                }
            }
        }
    }

    /**
     * The cache file names come from the image URL through DressCache. An image already on disk is
     * applied at once. When offline, a toast is shown and nothing else happens. Otherwise one
     * download per URL is started and tracked in downloadingImages.
     */
    private void loadDressImage(int position, final DressupListBean data) {
        if (data == null) {
            return;
        }
        final String dressFolder = DressCache.getDressDir();
        final String dressImageName = DressCache.getImageFileName(data.getImage());
        final String dressTempName = DressCache.getTempFileName(data.getImage());
        final File dressImageFile = new File(dressFolder, dressImageName);
        final File dressTempFile = new File(dressFolder, dressTempName);

        final String imagePath = dressFolder + "/" + dressImageName;
        if (dressImageFile.exists()) {
            applyDressup(position, imagePath, data);
            return;
        }
        if (!JxlyApplication.networkState.isConnected()) {
            Toast.makeText(getActivity(), R.string.net_check_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A second tap on the same URL while it is downloading does nothing.
        if (!downloadingImages.contains(data.getImage())) {
            downloadingImages.add(data.getImage());
            // Redraws the cell so it reflects that its image is now downloading.
            adapter.notifyItemChanged(position);
            HttpClientManager.newGetBuilder()
                    .url(data.getImage())
                    .build()
                    .execute(new FileCallback(dressFolder, dressTempName) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (getContext() == null) {
                                return;
                            }

                            downloadingImages.remove(data.getImage());
                            adapter.notifyItemChanged(position);
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.net_check_error), Toast.LENGTH_SHORT).show();
                            dressTempFile.delete();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // A null file is reported with the storage-space message instead of
                            // the network one.
                            if (response == null) {
                                downloadingImages.remove(data.getImage());
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.sd_card_size), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            downloadingImages.remove(data.getImage());
                            // The rename moves the download to its final cached name. It is
                            // applied only if the rename succeeded and the cell is still selected.
                            // Example: tap cell 4, then cell 7 before it finishes;
                            // selectedPosition is 7, so cell 4's image stays cached but is not
                            // applied.
                            if (dressTempFile.renameTo(dressImageFile) && position == selectedPosition) {
                                // 下载完成，自动选中该DressUp
                                applyDressup(position, imagePath, data);
                            } else {
                                dressTempFile.delete();
                            }
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
        }
    }

    /**
     * Returns the live list, so callers see downloads being added and removed.
     */
    public ArrayList<String> getDownloadingImages() {
        return downloadingImages;
    }

    /**
     * Builds a new bean whose image is the local path, while the original item keeps its URL. With
     * no listener it returns without the analytics event.
     */
    private void applyDressup(int position, String imagePath, DressupListBean data) {
        if (listener != null) {
            DressupListBean dataBean = new DressupListBean();
            dataBean.setImage(imagePath);
            dataBean.setLayerIndex(data.getLayerIndex());
            dataBean.setThumb(data.getThumb());
            dataBean.setType(data.getType());
            dataBean.setDressupId(data.getDressupId());
            dataBean.setIsUnlock(data.getIsUnlock());
            dataBean.setProductId(data.getProductId());
            dataBean.setProductName(data.getProductName());
            dataBean.setProductPrice(data.getProductPrice());
            dataBean.setUnlockType(data.getUnlockType());
            dataBean.setPackageId(data.getPackageId());
            dataBean.setImageWidth(data.getImageWidth());
            dataBean.setImageHeight(data.getImageHeight());
            dataBean.setRelationDressupList(data.getRelationDressupList());
            Analytics.trackEvent(getContext(), "dressup_used", data.getDressupId());
            if (listener != null) {
                listener.onDressupSelected(dataBean, categoryId);
            }
        }
    }
}
