/*
 * Feeds a RecyclerView with three view types: an optional add tile at position 0, one post card
 * per comment, and a footer that always takes the last position. offset() links list indices to
 * adapter positions, so getItemCount, getItemViewType and onBindViewHolder must all use it the
 * same way. The footer's text depends on footerState, which setFooterState changes and then
 * redraws. Taps are forwarded to the ItemListener with adapter positions.
 */
package com.brirono.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.app.models.DynamicResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of a user's home page posts (own posts or liked posts), followed by a
 * load-more footer. On the own page's first tab (type "1") an "add" tile comes first, so every
 * post position there is one more than its list index.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ADD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private final boolean showAdd;
    private List<DynamicResponse.DynamicData.Comment> comments = new ArrayList<>();
    /** 0: more can be loaded, 1: loading, 2: no more */
    private int footerState = 1;
    private ItemListener itemListener;

    /** Another user's page: posts only. */
    public CommentAdapter(Context context) {
        this(context, "");
    }

    /** The own page: tab type "1" (own posts) starts with the add tile. */
    public CommentAdapter(Context context, String type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showAdd = "1".equals(type);
    }

    public void setData(List<DynamicResponse.DynamicData.Comment> data) {
        // The list reference is stored as given and no change notification is sent here, so the
        // caller refreshes the view after setting it.
        this.comments = data;
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // The footer is always the last position, so only that row is rebound; with the add tile
        // and 4 posts, for example, that is position 5 of 6 items.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    private int offset() {
        return showAdd ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The count is one for the add tile when shown, one per post and one for the footer. An
        // empty list still yields the footer, so the count is never below 1.
        return offset() + comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with the add tile and no posts position 0 is the add
        // tile and position 1 is the footer.
        if (showAdd && position == 0) {
            return TYPE_ADD;
        }
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new AddHolder(inflater.inflate(R.layout.item_home_add, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.recycler_load_more, parent, false);
            // The footer spans both columns.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            view.setLayoutParams(lp);
            return new FooterHolder(view);
        }
        return new ItemHolder(inflater.inflate(R.layout.item_home_dynamic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Binding dispatches on the holder class, which matches the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof AddHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onAddClick();
                    }
                }
            });
        } else if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            // Any state other than 0 or 1 counts as "no more"; then an empty list shows the
            // no-posts text instead of the end-of-list text.
            switch (footerState) {
                case 0:
                    footer.promptText.setText("上拉加载更多...");
                    footer.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    footer.promptText.setText("正在加载更多数据...");
                    footer.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    footer.promptText.setText(comments.isEmpty() ? "暂无动态" : "--没有更多数据了--");
                    footer.progressBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            ItemHolder item = (ItemHolder) holder;
            // Subtracting offset() turns the adapter position into a list index; with the add
            // tile, position 3 reads comments[2].
            DynamicResponse.DynamicData.Comment comment = comments.get(position - offset());
            ImageLoader.with(context).load(comment.getImage()).into(item.imageView);
            item.contentView.setText(comment.getContent());
            item.likeNumView.setText(comment.getLikeNum());
            // Only an isLike of "1" selects the like icon; any other value, null included, shows
            // the post as not liked.
            item.likeView.setSelected("1".equals(comment.getIsLike()));
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // The position is fixed at bind time, so after inserts or removals the
                        // rows must be rebound for taps to report current positions.
                        itemListener.onItemClick(position);
                    }
                }
            });
            item.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onLikeClick(position);
                    }
                }
            });
        }
    }

    /**
     * Holds no views of its own; its click handler is set again on every bind.
     */
    static class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the prompt text and progress bar of recycler_load_more so each footer bind only
     * changes their text and visibility.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView promptText;
        ProgressBar progressBar;

        FooterHolder(@NonNull View itemView) {
            super(itemView);
            promptText = itemView.findViewById(R.id.tv_prompt);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Looks up the post card's views once per holder so each bind only sets content and click
     * handlers.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView, likeView;
        TextView contentView, likeNumView;
        LinearLayout likeLayout;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            contentView = itemView.findViewById(R.id.tv_content);
            likeLayout = itemView.findViewById(R.id.ll_like);
            likeView = itemView.findViewById(R.id.iv_like);
            likeNumView = itemView.findViewById(R.id.tv_like_num);
        }
    }

    /**
     * Positions are adapter positions: on the own first tab they include the add tile.
     */
    public interface ItemListener {
        void onAddClick();

        void onItemClick(int position);

        void onLikeClick(int position);
    }
}
