/*
 * Keeps its own copy of an outfit's items and shows one thumbnail per item. Each thumbnail is
 * loaded by ImageLoader into a holder that looks up its ImageView once. setDressList replaces the
 * whole list and can leave the refresh to the caller.
 */
package com.brirono.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirono.app.entity.SaleDressInfo;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of the items in a limited-time sale outfit.
 */
public class SaleDressAdapter extends RecyclerView.Adapter<SaleDressAdapter.DressHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Filled only through setDressList by copying elements, so later changes to the caller's list
     * are not seen until it is set again.
     */
    private final List<SaleDressInfo.DressUpBean> dresses = new ArrayList<>();

    public SaleDressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDressList(List<SaleDressInfo.DressUpBean> list, boolean notify) {
        dresses.clear();
        if (list != null) {
            dresses.addAll(list);
        }
        // With notify false, the caller has to refresh the RecyclerView itself; otherwise the rows
        // and count still reflect the old list.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public DressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DressHolder(inflater.inflate(R.layout.item_sale_dress, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DressHolder holder, int position) {
        ImageLoader.with(context).load(dresses.get(position).getThumb()).into(holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        return dresses.size();
    }

    static class DressHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;

        DressHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree.
            thumbImage = itemView.findViewById(R.id.iv_thumb);
        }
    }
}
