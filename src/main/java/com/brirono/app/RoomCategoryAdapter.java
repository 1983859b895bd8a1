/*
 * Drives the room shop's category bar. bindItem draws each category with its selected or
 * unselected icon and a "new" badge. A tap goes through selectCategory, which moves the single
 * selected position, rebinds the old and new rows and tells the listener. Badge state is shared
 * with DressCache: isNewTip compares a category's newtip with the cached copy, and saveNewTip, run
 * while binding the selected row, replaces that cached entry so the badge stays hidden. No row is
 * selected until selectCategory is first called.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.room.entity.RoomCatInfo;
import com.sakuragamer.jxly.R;

import java.util.List;

/**
 * Category bar of the room shop, one selected position. A "new" badge shows while a category's
 * newtip is not "0" and differs from the one cached in DressCache (roomCat.json); selecting the
 * category stores its current newtip, so the badge comes back only when newtip changes.
 */
public class RoomCategoryAdapter extends BaseRecyclerAdapter<RoomCatInfo> {

    private Context context;
    private CategoryClickListener listener;
    /**
     * -1 means nothing is selected: bindItem draws every row unselected, and selectCategory skips
     * notifying an old row.
     */
    private int selectedPosition = -1;

    public RoomCategoryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.item_room_cat)
        };
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onViewCreated(View view, int viewType) {
    }

    @Override
    public void bindItem(final int position, View convertView, int viewType, final RoomCatInfo info) {
        TextView txtName = ViewHolder.get(convertView, R.id.txt_cat);
        ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_cat);
        ImageView ivNew = ViewHolder.get(convertView, R.id.iv_new);
        txtName.setText(info.getName());

        boolean selected = selectedPosition == position;
        txtName.setSelected(selected);
        String icon = selected ? info.getIconSelected() : info.getIconUnselected();
        // Only a non-empty URL is loaded; otherwise the recycled view keeps the image it already
        // holds.
        if (icon != null && icon.length() > 0) {
            ImageLoader.with(context).load(icon).into(ivIcon);
        }

        if (selected) {
            // 选中即视为已看过
            saveNewTip(info);
            ivNew.setVisibility(View.GONE);
        } else {
            ivNew.setVisibility(isNewTip(info) ? View.VISIBLE : View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(position);
            }
        });
    }

    private boolean isNewTip(RoomCatInfo info) {
        if (info.getNewtip() == null || "0".equals(info.getNewtip())) {
            return false;
        }
        // The first cached entry with the same categoryId decides. For example, newtip "3" with no
        // cached entry returns true, cached "3" returns false, and cached "2" returns true.
        for (RoomCatInfo cached : DressCache.readRoomCatList()) {
            if (info.getCategoryId().equals(cached.getCategoryId())) {
                return !info.getNewtip().equals(cached.getNewtip());
            }
        }
        return true;
    }

    private void saveNewTip(RoomCatInfo info) {
        // Returning early when the badge is not showing avoids reading and rewriting the cache on
        // every rebind of the selected row.
        if (!isNewTip(info)) {
            return;
        }
        List<RoomCatInfo> list = DressCache.readRoomCatList();
        // Walks backwards so that removing by index does not skip the element after a removal;
        // every entry with this id is dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (info.getCategoryId().equals(list.get(i).getCategoryId())) {
                list.remove(i);
            }
        }
        // The stored copy carries the current newtip, which is the value isNewTip later compares
        // against.
        list.add(new RoomCatInfo(info.getCategoryId(), info.getName(), info.getIconSelected(),
                info.getIconUnselected(), info.getNewtip(), true, info.getType()));
        DressCache.writeRoomCatList(list);
    }

    /**
     * Selects the category at position as a tap does: the listener is told even when it is the
     * current one, so a reload (onResume) fetches its packages again.
     */
    public void selectCategory(int position) {
        // An out-of-range position, including any position on an empty list, is ignored and the
        // listener is not called.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onCategoryClick(position, getItem(position));
        }
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position, RoomCatInfo roomCatInfo);
    }
}
