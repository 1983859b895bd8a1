/*
 * Generic RecyclerView adapter that owns its item list. Subclasses declare view types mapped to
 * layouts, choose a type per position, and fill each inflated view. onCreateViewHolder looks up
 * the layout for the type, inflates it and calls onViewCreated once per view. onBindViewHolder
 * then passes the item to bindItem and, when a listener is set, wires item clicks.
 */
package com.brirono.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ItemHolder> {

	public static class ItemHolder extends RecyclerView.ViewHolder {

		public View view;
		public int viewType;

		public ItemHolder(View v, int viewType) {
			super(v);
			this.view = v;
			this.viewType = viewType;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);
	}


	private final LayoutInflater inflater;
	private final List<T> items;
	private final SparseArray<ItemViewType> viewTypes;

	private OnItemClickListener itemClickListener;

	public BaseRecyclerAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<>();
		// createItemTypes runs inside this super constructor, before subclass field initializers
		// run, so implementations must not read subclass fields.
		this.viewTypes = ItemViewType.toSparseArray(createItemTypes(), true);
	}

	/**
	 * create ItemView types
	 * 
	 * @return ItemView types
	 */
	public abstract ItemViewType[] createItemTypes();
	
	public abstract int getItemType (int position);

	/**
	 * init item view with view type.
	 * 
	 * @param view
	 *            base view.
	 * @param viewType
	 *            view type.
	 */
	public abstract void onViewCreated(View view, int viewType);

	/**
	 * bind item
	 *
	 * @param itemView
	 */
	public abstract void bindItem(int position, View itemView, int viewType, T data);

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewType itemViewType = viewTypes.get(viewType);
		// A type returned by getItemType that createItemTypes never declared fails here with a
		// RuntimeException naming the type number.
		if (itemViewType == null) {
			throw new RuntimeException("Can not find view type: " + viewType);
		}
		// Inflates with the parent so its layout params apply, without attaching; RecyclerView
		// attaches the view itself.
		View convertView = inflater.inflate(itemViewType.layoutResId, parent, false);
		onViewCreated(convertView, viewType);
		ItemHolder holder = new ItemHolder(convertView, viewType);

		return holder;
	}

	@Override
	public final void onBindViewHolder(final ItemHolder holder, int position) {
		bindItem(position, holder.view, holder.viewType, items.get(position));

		if (itemClickListener != null) {
			// A new click listener is set on every bind, and only while a listener exists, so a
			// listener set later takes effect on views bound after that point.
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos1 = holder.getLayoutPosition();
					int pos2 = holder.getAdapterPosition();
					// -1 means no position. A click while layout and adapter positions differ (for
					// example, layout 4 and adapter 3 during a pending removal) is logged and
					// dropped.
					if (pos2 != -1 && pos1 != -1 && pos2 == pos1) {
						Log.d("BaseRecyclerViewAdapter", "RecyclerView onClick: " + pos1 + ", " + pos2);
						itemClickListener.onItemClick(holder.itemView, pos1);
					} else {
						Log.e("BaseRecyclerViewAdapter", "RecyclerView onClick: " + pos1 + ", " + pos2);
					}
				}
			});
		}

	}

	@Override
	public final int getItemViewType(int position) {
		return getItemType(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void onViewAttachedToWindow(ItemHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(ItemHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewRecycled(ItemHolder holder) {
		super.onViewRecycled(holder);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public List<T> getItems() {
		// Returns the live internal list; callers that change it must notify the adapter
		// themselves.
		return items;
	}

	public void setItems(List<T> cells, boolean notify) {
		// The items are copied into the internal list, and a null list fails in addAll.
		this.items.clear();
		this.items.addAll(cells);
		if (notify) {
			notifyDataSetChanged();
		}
	}
}
