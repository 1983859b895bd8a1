/*
 * Shows a list of items followed by one footer row that reports load-more progress, or a single
 * placeholder row when there is nothing to show. getItemCount and getItemViewType decide the row
 * layout together: positions 0 to size-1 map straight to items, and the extra last row is the
 * footer. onCreateViewHolder and onBindViewHolder dispatch on that type or on the holder class,
 * and hand item rows to the subclass through createItemViewHolder and bindItemViewHolder.
 * setFootState changes the footer state and redraws only the row it affects.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter{
    private List<T> items = new ArrayList<>();
    /**
     * View type ids are derived in sequence (item 0, footer 1, no-data 2). They must stay distinct
     * because onCreateViewHolder compares viewType against each one in turn.
     */
    private int itemType = 0;
    private int footType = itemType + 1;
    private int noDataType = footType + 1;
    //加载更多的状态 0:未开始加载(上拉加载) 1:加载中 2:没有更多数据
    private int footState = 1;
    /**
     * Selects the counting mode: true appends the footer row after the items, false shows only the
     * items. In both modes an empty list becomes one no-data row.
     */
    private boolean hasMore = true;
    private String emptyText = "暂无数据";

    protected Context context;
    private LayoutInflater inflater;

    /**
     * Extra bottom padding in pixels, added below the footer's own 15dp bottom padding; 0 adds
     * nothing.
     */
    private int footPadding = 0;  //尾部间距

    public BaseLoadMoreAdapter(Context context, int pad){
        this.context = context;
        inflater = LayoutInflater.from(context);
        footPadding = pad;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller has to
     * trigger a refresh.
     */
    public void setItems(List<T> items){
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == itemType){
            return createItemViewHolder(viewGroup, inflater);
        }else if(viewType == footType){
            return new FootViewHolder(inflater.inflate(R.layout.recycler_load_more, viewGroup, false));
        }else if(viewType == noDataType){
            return new NoDataViewHolder(inflater.inflate(R.layout.recycler_no_data, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on holder class, not position. Any holder that is neither footer nor no-data
        // is treated as an item row, and position i indexes items directly because the footer only
        // ever sits after the last item.
        if(viewHolder instanceof NoDataViewHolder){
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) viewHolder;
            noDataViewHolder.noDataText.setText(emptyText);
        }else if(viewHolder instanceof FootViewHolder){
            FootViewHolder holder = (FootViewHolder) viewHolder;

            if(footPadding != 0) {
                holder.bottomLayout.setPadding(0, DensityUtil.dpToPx(context, 15), 0,
                        footPadding + DensityUtil.dpToPx(context, 15));
            } else {
                holder.bottomLayout.setPadding(0, DensityUtil.dpToPx(context, 15), 0,
                        DensityUtil.dpToPx(context, 15));
            }

            // The spinner tint is applied again on every bind of the footer.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources()
                    .getColor(R.color.color_FF6F00), PorterDuff.Mode.SRC_IN);
            // State 0 prompts the user to pull up, 1 shows the spinner while loading, and 2 says
            // there is no more data. Any other value leaves the text and spinner as they were.
            switch (footState) {
                case 0:
                    holder.promptText.setText("上拉加载更多...");
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 1://上拉加载中
                    holder.promptText.setText("正在加载更多数据...");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2://没有加载到数据
                    holder.progressBar.setVisibility(View.GONE);
                    holder.promptText.setText("--没有更多数据了--");
                    break;
            }
        }else{
            bindItemViewHolder(viewHolder, items.get(i), i);
        }
    }

    /**
     * Example: 3 items with hasMore true give a count of 4. With no items the count is 1 in either
     * mode, and that single row is the no-data placeholder.
     */
    @Override
    public int getItemCount() {
        //多1个是为了加入底部加载更多
        return hasMore ? items.size()+1 : (items.size()!=0?items.size():1);
    }

    /**
     * Trace with hasMore true and 3 items: positions 0 to 2 are itemType and position 3 (count 4)
     * is footType. With 0 items the count is 1, so that row is noDataType and no footer appears.
     */
    @Override
    public int getItemViewType(int position) {
        if(hasMore){
            //只有底部一项时为空布局
            return getItemCount() == 1 ? noDataType :
                (position + 1 == getItemCount() ? footType : itemType);
        }else{
            //如果数据集合为0， 说明没有数据
            return items.size() == 0 ? noDataType : itemType;
        }
    }

    abstract protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, LayoutInflater inflater);

    abstract protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, T item,int pos);

    static class FootViewHolder extends RecyclerView.ViewHolder{
        TextView promptText;
        ProgressBar progressBar;
        LinearLayout bottomLayout;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            promptText = (TextView) itemView.findViewById(R.id.tv_prompt);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        }
    }

    static class NoDataViewHolder extends RecyclerView.ViewHolder{
        private TextView noDataText;
        public NoDataViewHolder(View itemView) {
            super(itemView);
            noDataText = (TextView)itemView.findViewById(R.id.tv_nodata);
        }
    }

    /**
     * 设置加载更多的状态
     * 0   加载可以加载
     * 1   加载中
     * 2   没有更多了
     * @param footState
     */
    public void setFootState(int footState) {
        this.footState = footState;
        // With no items the only row is the placeholder, so the whole set is redrawn. Otherwise
        // only the last row, the footer in hasMore mode, is refreshed, e.g. position 3 when there
        // are 3 items.
        if(items.size() == 0){
            notifyDataSetChanged();
        }else{
            notifyItemChanged(getItemCount()-1);
        }

    }
}
