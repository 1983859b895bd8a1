/*
 * Shows coin products in a recycler list with a single layout, filling in each product's name and
 * price. It turns the base adapter's item clicks into position-only callbacks for the caller.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirono.app.models.CoinStoreResponse;
import com.sakuragamer.jxly.R;

/**
 * Two-column grid of the coin products of the recharge screen: name and price; a tap reports the
 * product's position.
 */
public class CoinStoreAdapter extends BaseRecyclerAdapter<CoinStoreResponse.CoinStoreData.Product> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public CoinStoreAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.item_coin_store)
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
    public void bindItem(int position, View itemView, int viewType, CoinStoreResponse.CoinStoreData.Product data) {
        TextView txtName = ViewHolder.get(itemView, R.id.tv_name);
        TextView txtPrice = ViewHolder.get(itemView, R.id.tv_price);
        txtName.setText(data.getName());
        // The price is shown exactly as given, with a yuan sign in front, so a price of "6" shows
        // "¥6"; no number formatting is applied.
        txtPrice.setText("¥" + data.getPrice());
    }

    /**
     * The base adapter's click interface is adapted here, and the item view is dropped so the
     * caller gets only the position and looks up the product itself.
     */
    public void setOnItemClickListener(final ItemClickListener listener) {
        super.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                listener.onItemClick(position);
            }
        });
    }
}
