/*
 * Shows category buttons with a single selected item and a "new" badge whose seen state is kept in
 * DressCache. Each bind compares the item's newtip with the stored list. A changed non-zero newtip
 * shows the badge and stores the new value. An unseen category with a non-zero newtip shows it
 * until it is selected. Binding the selected row hides the badge and records the category as seen.
 * Taps on the button or the row go through selectCategory, which rebinds the old and new rows and
 * notifies the callback.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.entity.MatterPkgCategoryInfo.MatterPkgCatDataInfo;
import com.sakuragamer.jxly.R;

import java.util.List;

public class MatterCategoryAdapter extends BaseRecyclerAdapter<MatterPkgCatDataInfo>
{
	private MatterCategoryCallback callback;
	/**
	 * -1 means no category is selected.
	 */
	private int selectedPosition = -1;
	public MatterCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public ItemViewType[] createItemTypes() {
		return new ItemViewType[]{
				new ItemViewType(0, R.layout.gf_store_item_cat)
		};
	}

	@Override
	public int getItemType(int position) {
		return 0;
	}

	@Override
	public void onViewCreated(View contentView, int viewType) {

	}

	/**
	 * Selects from code through the same path as a tap, so the callback fires; negative indices
	 * are ignored.
	 */
	public void selectItem(int idx) {
		if (idx < 0 || idx > getItems().size()) return;

		selectCategory(idx, getItem(idx));
	}

	@Override
	public void bindItem(final int position, View contentView, int viewType, final MatterPkgCatDataInfo matterPkgCatDataInfo) {
		TextView btnCat = ViewHolder.get(contentView, R.id.btn_cat);
		btnCat.setText(matterPkgCatDataInfo.getName());
		final ImageView imageView_new = ViewHolder.get(contentView, R.id.iv_new);
		// Reset on every bind because row views are recycled.
		imageView_new.setVisibility(View.GONE);
		//先判断是否点击过此直接为需要提示的
		List<MatterPkgCatDataInfo> list = DressCache.readMatterPkgCatList();

		// 将本地存储与服务器数据对比
		if (list.size() > 0) {
			// Set when the stored list already holds this category.
			boolean isNewTipEquivalent = false;

			for (int i = 0; i < list.size(); i++) {
				if (matterPkgCatDataInfo.getCategoryId().equals(list.get(i).getCategoryId())) {
					isNewTipEquivalent = true;
				}
				if (matterPkgCatDataInfo.getCategoryId().equals(list.get(i).getCategoryId())) {
					// A non-zero newtip that differs from the stored one shows the badge and
					// stores the new value. The next bind finds them equal and no longer shows the
					// badge. Example: stored "2", server "3" gives the badge once, and "3" is
					// stored.
					if (!"0".equals(matterPkgCatDataInfo.getNewtip()) && !matterPkgCatDataInfo.getNewtip().equals(list.get(i).getNewtip())) {
						imageView_new.setVisibility(View.VISIBLE);
						list.remove(i);
						MatterPkgCatDataInfo setCatinfo = new MatterPkgCatDataInfo(matterPkgCatDataInfo.getCategoryId(), matterPkgCatDataInfo.getName(), matterPkgCatDataInfo.getIconSelected(), matterPkgCatDataInfo.getIconUnselected(), matterPkgCatDataInfo.getNewtip(), true, matterPkgCatDataInfo.getType());
						list.add(setCatinfo);
						DressCache.writeMatterPkgCatList(list);
					} 
				} 
			}

			// A category not yet stored with a non-zero newtip shows the badge without any write,
			// so it keeps showing until the category is selected.
			if (!isNewTipEquivalent && !"0".equals(matterPkgCatDataInfo.getNewtip())) {
				imageView_new.setVisibility(View.VISIBLE);
			} else if (isNewTipEquivalent && "0".equals(matterPkgCatDataInfo.getNewtip())) {
				imageView_new.setVisibility(View.GONE);
				for (int i = 0; i < list.size(); i++) {
					if (matterPkgCatDataInfo.getCategoryId().equals(list.get(i).getCategoryId())) {
						list.remove(i);
						MatterPkgCatDataInfo setCatinfo = new MatterPkgCatDataInfo(matterPkgCatDataInfo.getCategoryId(), matterPkgCatDataInfo.getName(), matterPkgCatDataInfo.getIconSelected(), matterPkgCatDataInfo.getIconUnselected(), matterPkgCatDataInfo.getNewtip(), true, matterPkgCatDataInfo.getType());
						list.add(setCatinfo);
						DressCache.writeMatterPkgCatList(list);
					}
				}
			}
		} else {
			// With an empty cache, every category whose newtip is non-zero shows the badge.
			if (!"0".equals(matterPkgCatDataInfo.getNewtip())) {
				imageView_new.setVisibility(View.VISIBLE);
			}
		}

		// Binding the selected row hides a visible badge and writes the category to the cache, so
		// later binds treat it as seen.
		if (selectedPosition == position) {
			btnCat.setSelected(true);
			if (imageView_new.getVisibility() == View.VISIBLE) {
				imageView_new.setVisibility(View.GONE);
				List<MatterPkgCatDataInfo> list_new = DressCache.readMatterPkgCatList();
				if (list_new.size() == 0) {
					MatterPkgCatDataInfo setCatinfo = new MatterPkgCatDataInfo(matterPkgCatDataInfo.getCategoryId(), matterPkgCatDataInfo.getName(), matterPkgCatDataInfo.getIconSelected(), matterPkgCatDataInfo.getIconUnselected(), matterPkgCatDataInfo.getNewtip(), true, matterPkgCatDataInfo.getType());
					list.add(setCatinfo);
					DressCache.writeMatterPkgCatList(list);
				} else {
					boolean flag = false;
					for (int i = 0; i < list_new.size(); i++) {
						if (matterPkgCatDataInfo.getCategoryId().equals(list_new.get(i).getCategoryId())) {
							list.remove(i);
							MatterPkgCatDataInfo setCatinfo = new MatterPkgCatDataInfo(matterPkgCatDataInfo.getCategoryId(), matterPkgCatDataInfo.getName(), matterPkgCatDataInfo.getIconSelected(), matterPkgCatDataInfo.getIconUnselected(), matterPkgCatDataInfo.getNewtip(), true, matterPkgCatDataInfo.getType());
							list.add(setCatinfo);
							DressCache.writeMatterPkgCatList(list);
							flag = true;
						}
					}
					if (!flag) {
						MatterPkgCatDataInfo setCatinfo = new MatterPkgCatDataInfo(matterPkgCatDataInfo.getCategoryId(), matterPkgCatDataInfo.getName(), matterPkgCatDataInfo.getIconSelected(), matterPkgCatDataInfo.getIconUnselected(), matterPkgCatDataInfo.getNewtip(), true, matterPkgCatDataInfo.getType());
						list.add(setCatinfo);
						DressCache.writeMatterPkgCatList(list);
					}
				}
			}
		} else {
			btnCat.setSelected(false);
		}

		// Position and item are captured at bind time; both the button and the whole row route to
		// selectCategory.
		btnCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCategory(position, matterPkgCatDataInfo);
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCategory(position, matterPkgCatDataInfo);
			}
		});
	}

	/**
	 * Tapping the already selected row does nothing. The callback must be set before the first
	 * selection, since it is called without a null check.
	 */
	private void selectCategory(int position, MatterPkgCatDataInfo matterPkgCatDataInfo) {
		if (selectedPosition == position) return;

		// 取消原先选中的分类
		notifyItemChanged(selectedPosition);
		// 选中该分类
		callback.onCategorySelected(position, matterPkgCatDataInfo);
		// The position is updated before the rebind, so the new row binds as selected and clears
		// its badge.
		selectedPosition = position;
		notifyItemChanged(selectedPosition);
	}

	public void setCallback(MatterCategoryCallback callback) {
		this.callback = callback;
	}

	public interface MatterCategoryCallback {
		public void onCategorySelected(int position, MatterPkgCatDataInfo catDataInfo);
	}
}
