/*
 * RecyclerView adapter for wardrobe sections. Each row shows a section name above a nested grid
 * driven by a WardrobeAdapter2, and the last position is a footer that binds nothing. Nested
 * adapters are cached per section bean, so rebinding keeps their state. The outer adapter also
 * tracks which nested adapter holds the current pick: choosing an item in one section clears the
 * selection in the previously active section before the click is passed on to the outer listener.
 */
package com.brirono.app;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.entity.UserUnlockBean;
import com.sakuragamer.jxly.R;

import java.util.Map;
import java.util.WeakHashMap;

public class WardrobeAdapter extends BaseRecyclerAdapter<UserUnlockBean> {
    private UnlockItemClickListener itemClickListener;

    public interface UnlockItemClickListener {
        void onItemClick(int position, UserCenterItemBean userUnlockInfo, WardrobeAdapter2 userUnlockItemAdapter);
    }

    /**
     * The nested adapter that currently holds a selection, or null before the first click.
     */
    private WardrobeAdapter2 selectedAdapter;
    /** Each section's nested adapter, so a section bound again keeps its selection. */
    private final Map<UserUnlockBean, WardrobeAdapter2> sectionAdapters = new WeakHashMap<>();
    private Context context;

    public WardrobeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemViewType[] createItemTypes(){
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gf_wardrobe_item_unlock),
                new ItemViewType(1, R.layout.gf_wardrobe_item_last_position)
        };
    }

    @Override
    public int getItemType(int position){
        // The last element is always the footer type, and bindItem skips it, so that element is
        // never drawn as a section.
        if (position == getItems().size() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onViewCreated(View view, int position){

    }
    /**
     * Overwritten each time a fresh row is configured, so it refers to the most recently
     * configured grid.
     */
    private GridLayoutManager layoutManager;
    /**
     * 绑定列表数据 UserUnlockBean
     */
    @Override
    public void bindItem(final int position, final View convertView, int viewType, UserUnlockBean data) {
        if (viewType == 1) return;
        final UserUnlockBean userUnlockBean = data;
        TextView mTxtName = (TextView) ViewHolder.get(convertView, R.id.item_name);
        RecyclerView mRlItem = (RecyclerView) ViewHolder.get(convertView, R.id.item_rl);
        int padding = DensityUtil.dpToPx(this.context, 4);
        int padding_top = DensityUtil.dpToPx(this.context, 1);
        RecyclerView.ItemDecoration itemDecoration = null;
        // An existing decoration marks a recycled row that is already configured. Setting it up
        // again would stack item offsets.
        if (mRlItem.getItemDecorationCount()>0) {
            itemDecoration = mRlItem.getItemDecorationAt(0);
        }
        if (itemDecoration == null) {
            // Four columns by default, with 4dp horizontal and 1dp vertical gaps.
            layoutManager = new GridLayoutManager(this.context, 4, GridLayoutManager.VERTICAL, false);
            mRlItem.addItemDecoration(new ItemOffsetDecoration(padding, padding_top, padding, padding_top));
            mRlItem.setLayoutManager(layoutManager);
            mRlItem.setHasFixedSize(true);
            mRlItem.setItemAnimator(null);
        }
        // 类型为3时一行显示两个item
        WardrobeAdapter2 mUserUnlockItemAdapter = sectionAdapters.get(userUnlockBean);
        if ("3".equals(userUnlockBean.getType())) {
            ((GridLayoutManager) mRlItem.getLayoutManager()).setSpanCount(2);
            if (mUserUnlockItemAdapter == null) {
                mUserUnlockItemAdapter = new WardrobeAdapter2(this.context, 1);
            }
        } else {
            ((GridLayoutManager) mRlItem.getLayoutManager()).setSpanCount(4);
            if (mUserUnlockItemAdapter == null) {
                mUserUnlockItemAdapter = new WardrobeAdapter2(this.context, 0);
            }
        }
        sectionAdapters.put(userUnlockBean, mUserUnlockItemAdapter);
        mTxtName.setText(userUnlockBean.getName());
        // A section's nested adapter is created on its first bind and reused after, so
        // finalAdapter in the listener is always the one this section shows.
        mRlItem.setAdapter(mUserUnlockItemAdapter);
        // A section with null data keeps whatever items its cached adapter already had.
        if (userUnlockBean.getData() != null) {
            mUserUnlockItemAdapter.setItems(userUnlockBean.getData(), true);
        }
        final WardrobeAdapter2 finalAdapter = mUserUnlockItemAdapter;
        mUserUnlockItemAdapter.setOnItemClickListener(new WardrobeAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, UserCenterItemBean info, WardrobeAdapter2 PreviousAdapter) {
                // Switching sections clears the old adapter's selection by setting its position to
                // -1, so only one item is selected across all sections.
                if (selectedAdapter != PreviousAdapter) {
                    if (selectedAdapter != null) {
                        selectedAdapter.setSelectedPosition(-1);
                    }
                    selectedAdapter = PreviousAdapter;
                }
                if (itemClickListener != null) {
                    // The outer listener gets this section's adapter, captured at bind time.
                    itemClickListener.onItemClick(pos, info, finalAdapter);
                }
            }
        });
    }


    public void setOnItemClickListener(UnlockItemClickListener itemClick) {
        itemClickListener = itemClick;
    }
}
