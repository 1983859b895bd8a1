/*
 * Dialog that previews the thumbnails of a package's items and offers a confirm action. Callers
 * chain setTitle, setDressList, setCoinText and setConfirmListener. refreshItems then lays out the
 * images: it dismisses for an empty list, shows one large image for one item, or otherwise shows a
 * flow of tiles three per row. It then measures the content to place the title at a height
 * proportional to it.
 */
package com.brirono.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.entity.MatterPackageInfo.MatterPkgDataInfo;
import com.brirono.app.widget.FlowLayout;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class MatterPackageDialog extends BaseDialog
{
	private LinearLayout contentLayout;
	private ImageView oneImageView;
	private ImageView closeButton;
	private TextView titleView;
	private LinearLayout confirmLayout;
	private TextView coinView;
	private FlowLayout imageFlow;
	/**
	 * Starts empty, so refreshItems dismisses the dialog if no list was set.
	 */
	private List<MatterPkgDataInfo.MatterDressJsonInfo> dressList = new ArrayList<>();
	public MatterPackageDialog(Context context) {
		super(context);

		initDialog();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gf_store_dialog;
	}

	@Override
	protected void initViews() {
		contentLayout = findView(R.id.ll_content);
		oneImageView = findView(R.id.iv_one);
		closeButton = findView(R.id.btn_close);
		titleView = findView(R.id.tv_title);
		confirmLayout = findView(R.id.ll_confirm);
		coinView = findView(R.id.tv_coin);
		imageFlow = findView(R.id.fl_image);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void refreshItems() {
		super.refreshItems();

		if (dressList.size() == 0) {
			dismiss();
		} else if(dressList.size()==1){
			imageFlow.setVisibility(View.GONE);
			oneImageView.setVisibility(View.VISIBLE);
			ImageLoader.with(context).load(dressList.get(0).getThumb()).into(oneImageView);
		}else {
			oneImageView.setVisibility(View.GONE);
			imageFlow.setVisibility(View.VISIBLE);
			imageFlow.removeAllViews();
			for (int i = 0; i < dressList.size(); i++) {
				LinearLayout ll_item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_iamge, null);
				// Each tile is a third of the screen width minus 100dp. Example: 1080px at density
				// 3 gives (1080 - 300) / 3 = 260px.
				int ImageWidth = (JxlyApplication.screenWidth-DensityUtil.dpToPx(context,100))/3;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageWidth,ImageWidth);
				// Every column but the first (i % 3 == 0) gets a 12dp left margin, and every row
				// after the first (i >= 3) gets a 12dp top margin. For example, i = 4 gets both.
				params.setMargins(i % 3 == 0 ? 0 : DensityUtil.dpToPx(context, 12), i >= 3 ? DensityUtil.dpToPx(context, 12) : 0, 0, 0);
				ImageView iv_image = ll_item.findViewById(R.id.iv_image);
				ImageLoader.with(context).load(dressList.get(i).getThumb()).into(iv_image);
				imageFlow.addView(ll_item, params);
			}
		}
		// Measuring with UNSPECIFIED gives the content's natural height before it is laid out.
		int ww = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(ww, hh);
		LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
		// The title's top margin is 68/460 of the content height, with the multiply done first to
		// keep integer precision. Example: 920px gives 136px.
		paramsTitle.setMargins(DensityUtil.dpToPx(context, 18), contentLayout.getMeasuredHeight()*68/460, 0, 0);
	}

	public MatterPackageDialog setTitle(String title) {
		this.titleView.setText(title);

		return this;
	}

	public MatterPackageDialog setDressList(List<MatterPkgDataInfo.MatterDressJsonInfo> list) {
		// The list is kept by reference and read only when refreshItems runs.
		this.dressList = list;

		return this;
	}

	public MatterPackageDialog setCoinText(CharSequence coin) {
		this.coinView.setText(coin);

		return this;
	}
	
	public MatterPackageDialog setConfirmListener(View.OnClickListener confirmListener) {
		resetLayout();
		
		this.confirmLayout.setOnClickListener(confirmListener);

		return this;
	}
}
