/*
 * Binds community items into rows built from item_dynamic. Its two overrides build and fill item
 * rows for the load-more base class, which is given the footer padding. Each row reports a tap on
 * the whole row, and a tap on the like area, to the one listener along with the bound position.
 */
package com.brirono.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.models.DynamicCategoryResponse;
import com.brirono.app.widget.CircleImageView;
import com.sakuragamer.jxly.R;

/**
 * Rows of a community tab: author, picture, text, time, like and comment counts. The footer
 * keeps the given bottom padding clear (the height of the feed's bottom banner).
 */
public class DynamicAdapter extends BaseLoadMoreAdapter<DynamicCategoryResponse.DynamicCategoryData.Com> {

    private OnItemClickListener onItemClickListener;

    /**
     * footPadding is handed to the base class as the footer's bottom padding.
     */
    public DynamicAdapter(Context context, int footPadding) {
        super(context, footPadding);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, LayoutInflater inflater) {
        // Inflated against the parent but not attached, since RecyclerView adds the view itself.
        return new DynamicViewHolder(inflater.inflate(R.layout.item_dynamic, viewGroup, false));
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, DynamicCategoryResponse.DynamicCategoryData.Com item, final int pos) {
        DynamicViewHolder holder = (DynamicViewHolder) viewHolder;
        // The avatar and picture load through ImageLoader with this adapter's context. The row's
        // time is the item's ts formatted by TimeUtil.
        ImageLoader.with(context).load(item.getAvatar()).into(holder.avatarView);
        holder.nameView.setText(item.getName());
        holder.timeView.setText(TimeUtil.formatTime(item.getTs()));
        holder.contentView.setText(item.getContent());
        ImageLoader.with(context).load(item.getImage()).into(holder.imageView);
        holder.likeNumView.setText(item.getLikeNum());
        // "1" marks the item liked. Any other value, null included, shows the icon unselected, and
        // calling equals on the literal avoids a null check.
        holder.likeView.setSelected("1".equals(item.getIsLike()));
        holder.commentNumView.setText(item.getCommentNum());
        // The listener is read at tap time, so one set later applies to rows already bound. With
        // none set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
        // The like area has its own click listener, so a tap there goes to onLikeClick rather than
        // onItemClick.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onLikeClick(pos);
                }
            }
        });
    }

    /**
     * Looks up each child view once per holder, so binding reuses them when rows are recycled.
     */
    static class DynamicViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView, timeView, contentView, likeNumView, commentNumView;
        ImageView imageView, likeView;
        LinearLayout likeLayout;

        DynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.civ_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            imageView = itemView.findViewById(R.id.iv_image);
            likeLayout = itemView.findViewById(R.id.ll_like);
            likeView = itemView.findViewById(R.id.iv_like);
            likeNumView = itemView.findViewById(R.id.tv_like_num);
            commentNumView = itemView.findViewById(R.id.tv_comment_num);
        }
    }

    /**
     * Positions index the list given through setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onLikeClick(int position);
    }
}
