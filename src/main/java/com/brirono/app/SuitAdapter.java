package com.brirono.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.models.SuitResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suit cards of the editor. An unlocked suit (isUnlock "1", or free unlock type "1") is applied on
 * tap; a locked one is unlocked by its type: "2" share, "3" coins. The caller notifies after
 * setPackages.
 */
public class SuitAdapter extends RecyclerView.Adapter<SuitAdapter.SuitHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private List<SuitResponse.SuitData.PackageData> packages = new ArrayList<>();
    private SuitItemListener listener;

    public SuitAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setPackages(List<SuitResponse.SuitData.PackageData> packages) {
        this.packages = packages == null ? new ArrayList<SuitResponse.SuitData.PackageData>() : packages;
    }

    public void setSuitItemListener(SuitItemListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the suit at position unlocked (after a share or a coin purchase) and redraws it.
     */
    public void markUnlocked(int position) {
        if (position < 0 || position >= packages.size()) return;
        packages.get(position).setIsUnlock("1");
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public SuitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuitHolder(inflater.inflate(R.layout.item_suit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SuitHolder holder, int position) {
        final SuitResponse.SuitData.PackageData data = packages.get(position);
        holder.nameText.setText(data.getName());
        String cover = TextUtils.isEmpty(data.getRecomCover()) ? data.getCover() : data.getRecomCover();
        ImageLoader.with(context).load(cover).into(holder.coverImage);
        final boolean unlocked = "1".equals(data.getIsUnlock()) || "1".equals(data.getUnlockType());
        holder.lockView.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (unlocked) {
            holder.priceText.setVisibility(View.GONE);
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText("2".equals(data.getUnlockType()) ? "分享解锁" : data.getCoin());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener == null || pos == RecyclerView.NO_POSITION) return;
                if (unlocked) {
                    listener.onSuitClick(pos);
                } else if ("2".equals(data.getUnlockType())) {
                    listener.onShareUnlock(pos);
                } else {
                    listener.onCoinUnlock(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class SuitHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final View lockView;
        final TextView nameText;
        final TextView priceText;

        SuitHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            lockView = itemView.findViewById(R.id.iv_lock);
            nameText = itemView.findViewById(R.id.tv_name);
            priceText = itemView.findViewById(R.id.tv_price);
        }
    }

    public interface SuitItemListener {
        void onSuitClick(int position);

        void onShareUnlock(int position);

        void onCoinUnlock(int position);
    }
}
