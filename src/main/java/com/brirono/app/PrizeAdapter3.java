/*
 * Draws the wardrobe's reward items as cells of one layout and keeps a single selected position in
 * selectedPos. bindItem shows the selection through the ImageView's selected state. A tap either
 * selects the tapped cell or clears the current one through setSelected, and then tells the
 * listener. Callers can also set the selection directly with setSelected, which leaves the
 * listener out.
 */
package com.brirono.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.entity.UserPrizeResult;
import com.sakuragamer.jxly.R;

/**
 * Grid of the reward items of the wardrobe. At most one cell is selected (-1 = none); blank
 * entries (no dressup id) only pad the last row and can't be selected.
 */
public class PrizeAdapter3 extends BaseRecyclerAdapter<UserPrizeResult.UserPrizeBean> {

    public interface PrizeItemListener {
        void onItemClick(int position, UserCenterItemBean data);
    }

    private final Context context;
    private PrizeItemListener listener;
    /**
     * -1 means nothing is selected; any other value is the adapter position of the one selected
     * cell.
     */
    private int selectedPos = -1;

    public PrizeAdapter3(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gf_wardrobe_item_unlock_row_item_dress)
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
    public void bindItem(final int position, View itemView, int viewType, final UserPrizeResult.UserPrizeBean data) {
        ImageView imageView = ViewHolder.get(itemView, R.id.item_img);
        // A blank padding cell is reset fully, because its view may have been recycled from a real
        // item and would otherwise keep that item's image, selected look and click listener.
        if (TextUtils.isEmpty(data.getDressupId())) {
            imageView.setImageDrawable(null);
            imageView.setSelected(false);
            itemView.setOnClickListener(null);
            return;
        }
        ImageLoader.with(context).load(data.getThumb()).withDefaultOptions().into(imageView);
        // This is set on every bind, so a recycled view does not carry another position's
        // selection.
        imageView.setSelected(selectedPos == position);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected cell deselects it and reports (-1, null).
                if (selectedPos == position) {
                    setSelected(-1, null);
                    if (listener != null) {
                        listener.onItemClick(-1, null);
                    }
                } else {
                    setSelected(position, data);
                    if (listener != null) {
                        listener.onItemClick(position, data);
                    }
                }
            }
        });
    }

    /**
     * Sets the selection without calling the listener. The old and new cells are redrawn.
     */
    public void setSelected(int position, UserCenterItemBean data) {
        int old = selectedPos;
        // A null data clears the selection whatever position is given; e.g. setSelected(4, null)
        // leaves selectedPos at -1.
        selectedPos = data == null ? -1 : position;
        // Moving the selection from 2 to 5 rebinds both cells; when the old and new positions are
        // the same, that cell is notified twice.
        if (old != -1) {
            notifyItemChanged(old);
        }
        if (selectedPos != -1) {
            notifyItemChanged(selectedPos);
        }
    }

    public void setOnItemClickListener(PrizeItemListener listener) {
        this.listener = listener;
    }
}
