/*
 * Grid adapter for the user's unlocked items with a single selection. Each row loads its thumbnail
 * and is marked selected when its position equals selectedPos. A tap toggles that selection and
 * reports it to the OnItemClickListener. Taps are dropped while the host activity's bar is
 * animating. Every row uses the one view type given to the constructor, which picks one of the two
 * layouts registered in createItemTypes.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.ui.UserDressCenterActivity;
import com.brirono.app.ui2.WardrobeActivity;
import com.sakuragamer.jxly.R;

public class WardrobeAdapter2 extends BaseRecyclerAdapter<UserCenterItemBean> {
    private int viewType;
    /**
     * -1 means that nothing is selected.
     */
    private int selectedPos = -1;
    /**
     * Must be a WardrobeActivity or UserDressCenterActivity, because onItemClick casts it to one.
     */
    private Context context;

    public WardrobeAdapter2(Context context, int viewType) {
        super(context);
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.gf_wardrobe_item_unlock_row_item_dress),
                new ItemViewType(1, R.layout.gf_wardrobe_item_unlock_row_item_text)

        };
    }

    /**
     * Every position returns the constructor's viewType, the id that is matched against the
     * ItemViewType entries above.
     */
    @Override
    public int getItemType(int position) {
        return viewType;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, UserCenterItemBean model, WardrobeAdapter2 adapter);
    }
    private OnItemClickListener clickListener;


    @Override
    public void onViewCreated(View view, int position) {
    }

    @Override
    public void bindItem(final int position, View convertView, int type, final UserCenterItemBean userUnlockInfo) {

        ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.item_img);
        ImageLoader.with(context).load(userUnlockInfo.getThumb()).withDefaultOptions().into(imageView);

        // Rebinding after notifyItemChanged is what moves the selected look from the old row to
        // the new one.
        if (selectedPos == position) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }

        // The listener captures the position and item from this bind, so a tap reports the values
        // the row had when it was last bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position,userUnlockInfo);

            }
        });
    }


    public void onItemClick(int pos, UserCenterItemBean bean) {
        // While the bar animates, the tap changes neither the selection nor the listener.
        if (isBarAnimating()) {
            return;
        }
        // Tapping the selected row clears the selection and reports (-1, null). Tapping another
        // row refreshes the old and new rows and reports the new position and its item.
        if (selectedPos == pos) {
            notifyItemChanged(selectedPos);
            selectedPos = -1;
            notifyItemChanged(selectedPos);
            if (clickListener != null) {
                clickListener.onItemClick(-1, null, this);
            }
        } else {
            notifyItemChanged(selectedPos);
            selectedPos = pos;
            notifyItemChanged(selectedPos);
            if (clickListener != null) {
                clickListener.onItemClick(pos, pos != -1 ? bean : null, this);
            }
        }
    }

    /**
     * Both hosts, WardrobeActivity and the older UserDressCenterActivity, animate a bottom bar.
     */
    private boolean isBarAnimating() {
        if (context instanceof UserDressCenterActivity) {
            return ((UserDressCenterActivity) context).isShowAnimating() || ((UserDressCenterActivity) context).isHideAnimating();
        }
        return ((WardrobeActivity) context).isShowAnimating() || ((WardrobeActivity) context).isHideAnimating();
    }

    /**
     * Changes the selection from outside without calling the listener; the previous and the new
     * rows are both refreshed.
     */
    public void setSelectedPosition(int selectedPosition) {
        notifyItemChanged(selectedPos);
        selectedPos = selectedPosition;
        notifyItemChanged(selectedPos);
    }

    public void setOnItemClickListener(OnItemClickListener itemOnClick) {
        this.clickListener = itemOnClick;
    }
}
