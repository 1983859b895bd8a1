package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.entity.MatterPkgCategoryInfo.MatterPkgCatDataInfoSubItem;
import com.sakuragamer.jxly.R;

/**
 * Vertical menu of the subcategories of a type "2" store category. One row is selected at a time;
 * a tap on another row selects it and reports it through the callback.
 */
public class SkuMenuAdapter extends BaseRecyclerAdapter<MatterPkgCatDataInfoSubItem> {

    public interface SkuMenuCallback {
        void onSubSelected(int position, MatterPkgCatDataInfoSubItem subCategory);
    }

    private SkuMenuCallback callback;
    private int selectedPosition = 0;

    public SkuMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gf_store_item_sku_menu)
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
    public void bindItem(final int position, View itemView, int viewType, final MatterPkgCatDataInfoSubItem data) {
        TextView txtName = ViewHolder.get(itemView, R.id.txt_name);
        txtName.setText(data.getName());
        txtName.setSelected(position == selectedPosition);
        itemView.setSelected(position == selectedPosition);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selectedPosition) {
                    return;
                }
                selectItem(position);
                if (callback != null) {
                    callback.onSubSelected(position, data);
                }
            }
        });
    }

    /**
     * Marks a row as selected without calling the callback; the host loads that row itself.
     */
    public void selectItem(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    public void setCallback(SkuMenuCallback callback) {
        this.callback = callback;
    }
}
