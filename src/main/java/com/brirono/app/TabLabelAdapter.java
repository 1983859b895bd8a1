package com.brirono.app;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.app.models.ChapterLabelResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter label strip of the editor in challenge mode. The selected label shows in its own
 * text colour, the others in grey. Like RoleAdapter2, the caller notifies after setLabels.
 */
public class TabLabelAdapter extends RecyclerView.Adapter<TabLabelAdapter.LabelHolder> {

    private final LayoutInflater inflater;
    private List<ChapterLabelResponse.ChapterLabel> labels = new ArrayList<>();
    private OnLabelClickListener listener;

    public TabLabelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setLabels(List<ChapterLabelResponse.ChapterLabel> labels) {
        this.labels = labels;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelHolder(inflater.inflate(R.layout.item_tab_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LabelHolder holder, int position) {
        ChapterLabelResponse.ChapterLabel label = labels.get(position);
        holder.nameText.setText(label.getName());
        holder.nameText.setSelected(label.isSelect());
        int color = Color.GRAY;
        if (label.isSelect()) {
            try {
                color = Color.parseColor(label.getTextColor());
            } catch (RuntimeException ignore) {
                color = Color.BLACK;
            }
        }
        holder.nameText.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onLabelClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        LabelHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_label);
        }
    }

    public interface OnLabelClickListener {
        void onLabelClick(int position);
    }
}
