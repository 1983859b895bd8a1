/*
 * Adapter for a grid of room decoration items. When isClearFlag is "1", a null entry is kept at
 * position 0 and drawn as a reset tile that calls onAddClick. Other rows show a thumbnail, a lock,
 * a new tip and a loading mask, plus a selected background driven by selectedIds, and clicks go to
 * onItemClick. The mark, unmark, refresh and update methods take an index that excludes the reset
 * entry and add one before notifying.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brirono.app.room.entity.RoomDress;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class FurnitureAdapter extends BaseRecyclerAdapter<RoomDress> {

    private Context context;
    private int radius;
    /**
     * Ids of selected items; markSelected keeps each id once, and bindItem reads the list to set
     * the selected state.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Only the value "1" enables the reset entry; any other value, including null, disables it.
     */
    private String isClearFlag;

    private FurnitureListener listener;

    public FurnitureAdapter(Context context, String isClearFlag) {
        super(context);
        this.context = context;
        // Read once and reused for every corner radius drawn in bindItem.
        this.radius = this.context.getResources().getInteger(R.integer.furniture_list_radius);
        this.isClearFlag = isClearFlag;
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.item_furniture)
        };
    }

    @Override
    public void setItems(List<RoomDress> cells, boolean notify) {
        // A null list keeps the current items. The reset entry is then prepended only when the
        // list is empty.
        if (cells != null) {
            this.getItems().clear();
            this.getItems().addAll(cells);
        }
        // Example: with flag "1", three new items give four entries with null at index 0.
        // setItems(null) on a non-empty list adds nothing, so the reset entry is never doubled.
        if("1".equals(isClearFlag) && (cells != null || this.getItems().isEmpty())) {
            // 首位插入重置项
            this.getItems().add(0, null);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onViewCreated(View view, int viewType) {

    }

    @Override
    public void bindItem(final int position, View convertView, int viewType, final RoomDress data) {
        ImageView iv_content = (ImageView) ViewHolder.get(convertView, R.id.iv_content);
        ImageView iv_tip = (ImageView) ViewHolder.get(convertView, R.id.iv_new_tip);
        ImageView iv_lock = (ImageView) ViewHolder.get(convertView, R.id.iv_lock);
        View view_mask = ViewHolder.get(convertView, R.id.view_mask);
        ImageView iv_loading = (ImageView) ViewHolder.get(convertView, R.id.iv_loading);


        // 选中非选中背景
        DrawableUtils.StateListBuilder builder = DrawableUtils.newStateListBuilder();
        DrawableUtils.GradientBuilder gb_selected = DrawableUtils.newGradientBuilder();
        gb_selected.setSolidColor(0xffffebf7);
        gb_selected.setCornerRadius(context, radius);
        gb_selected.setStroke(context, 2f, 0xffffa0bf);
        builder.addState(gb_selected.build(), true);
        DrawableUtils.GradientBuilder gb_normal = DrawableUtils.newGradientBuilder();
        gb_normal.setSolidColor(0xfff5f5f6);
        gb_normal.setCornerRadius(context, radius);
        builder.setDefaultDrawable(gb_normal.build());
        builder.applyTo(iv_content);

        // Loading mask
        DrawableUtils.GradientBuilder gb_mask = DrawableUtils.newGradientBuilder();
        gb_mask.setSolidColor(0x40000000);
        gb_mask.setCornerRadius(context, radius);
        // Translucent overlay shaped like the item background, shown only while an item downloads.
        gb_mask.applyTo(view_mask);

        // Rows are recycled, so the reset tile sets every view state explicitly. It uses 20 dp
        // padding instead of 8 dp, hides the lock, tip, mask and spinner, and is never shown as
        // selected.
        if("1".equals(isClearFlag) && position == 0) {
            final int framePadding = DensityUtil.dpToPx(context, 20f);
            iv_content.setPadding(framePadding, framePadding, framePadding, framePadding);
            ImageRequestBuilder imageRequest2 = ImageLoader.with(context).load(Integer.valueOf(R.drawable.room_reset));
            imageRequest2.centerCrop();
            imageRequest2.into(iv_content);
            iv_lock.setVisibility(View.INVISIBLE);
            iv_tip.setVisibility(View.INVISIBLE);
            iv_content.setSelected(false);
            iv_content.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            view_mask.setVisibility(View.GONE);
            iv_loading.setVisibility(View.GONE);

            return;
        }
        // A null entry outside the reset slot returns without touching the view.
        if(data == null) {
            return;
        }

        final int framePadding = DensityUtil.dpToPx(context, 8f);
        iv_content.setPadding(framePadding, framePadding, framePadding, framePadding);
        ImageRequestBuilder imageRequest2 = ImageLoader.with(context).load(data.getThumb());
        imageRequest2.centerCrop();
        imageRequest2.into(iv_content);

        // 解锁
        if("0".equals(data.getIsUnlock())) {
            iv_lock.setVisibility(View.VISIBLE);
        }else {
            iv_lock.setVisibility(View.INVISIBLE);
        }

        if("1".equals(data.getIsNew())) {
            iv_tip.setVisibility(View.VISIBLE);
        }else {
            iv_tip.setVisibility(View.INVISIBLE);
        }

        if (data.isDownloading()) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator keeps the loading rotation at a constant speed.
            anim.setInterpolator(lin);

            view_mask.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.VISIBLE);
            iv_loading.startAnimation(anim);
        } else {
            // Clears any animation left on a recycled view before hiding the spinner.
            iv_loading.clearAnimation();

            view_mask.setVisibility(View.GONE);
            iv_loading.setVisibility(View.GONE);
        }

        // 判定是否选中
        if(selectedIds.contains(data.getDressupId())) {
            iv_content.setSelected(true);
        }else {
            iv_content.setSelected(false);
        }
        // The position given to onItemClick is the adapter position, which counts the reset entry
        // when present. The update methods below add one themselves.
        iv_content.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick("1".equals(isClearFlag), position, data);
                }
            }

        });

    }

    public void markSelected(String roomDressId, int position) {
        if(!selectedIds.contains(roomDressId)) {
            selectedIds.add(roomDressId);
        }
        // Example: with flag "1", data index 2 notifies row 3.
        position = "1".equals(isClearFlag) ? position + 1 : position;
        notifyItemChanged(position);
    }

    public void unmarkSelected(String roomDressId, int position) {
        // Notifies only when the id was actually selected.
        if(selectedIds.contains(roomDressId)) {
            selectedIds.remove(roomDressId);
            position = "1".equals(isClearFlag) ? position + 1 : position;
            notifyItemChanged(position);
        }
    }

    /**
     * Notifies the shifted row so it rebinds with the current item state.
     */
    public void refreshItem(String roomDressId, int position) {
        position = "1".equals(isClearFlag) ? position + 1 : position;
        notifyItemChanged(position);
    }

    public void updateItem(String roomDressId, int position) {
        // Same shift and notify as refreshItem.
        position = "1".equals(isClearFlag) ? position + 1 : position;
        notifyItemChanged(position);
    }

    public void setListener(FurnitureListener listener) {
        this.listener = listener;
    }

    public interface FurnitureListener {

        void onAddClick();

        void onItemClick(boolean isClearFlag, int position, RoomDress roomDress);

    }

}
