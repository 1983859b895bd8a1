/*
 * Dialog presenting a store suit: a title, a main image, a coin price, a confirm area and a
 * horizontal row of the suit's item thumbnails. The chainable setters write straight into views
 * looked up in initViews, while setItems only stores the list and refreshItems rebuilds the
 * thumbnail row from it. The close button dismisses the dialog.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.entity.MatterPackageInfo;
import com.sakuragamer.jxly.R;

import java.util.List;

public class SuitDialog extends BaseDialog {
    private ImageButton closeButton;
    private TextView titleView;
    private LinearLayout confirmLayout;
    private TextView coinView;
    private ImageView imageView;
    private LinearLayout itemsLayout;
    /**
     * Stays null until setItems; with null or an empty list refreshItems leaves the row empty.
     */
    private List<MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo> suitItems = null;

    public SuitDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_store_suit_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        titleView = (TextView) findView(R.id.tv_title);
        confirmLayout = (LinearLayout) findView(R.id.ll_confirm);
        coinView = (TextView) findView(R.id.tv_coin);
        imageView = (ImageView) findView(R.id.img);
        itemsLayout = (LinearLayout) findView(R.id.layout_items);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // Clearing first keeps repeated refreshes from stacking duplicate thumbnails.
        itemsLayout.removeAllViews();
        if (suitItems != null) {
            for (int i = 0; i < suitItems.size(); i++) {
                ImageView iv = new ImageView(getContext());
                int iconSizePx = DensityUtil.dpToPx(getContext(), 58.0F);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
                // Each icon is 58dp square and all but the first get a 10dp left gap, so three
                // items span 3 x 58 + 2 x 10 = 194dp.
                if (i > 0) {
                    param.leftMargin = DensityUtil.dpToPx(getContext(), 10.0F);
                }
                iv.setLayoutParams(param);
                iv.setBackgroundResource(R.mipmap.store_suit_dialog_item_bg);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = DensityUtil.dpToPx(getContext(), 8.0F);
                iv.setPadding(padding, padding, padding, padding);
                // Items with a null or empty thumb keep only the background frame, and no image
                // request is made.
                if (suitItems.get(i).getThumb() != null && suitItems.get(i).getThumb().length() > 0) {
                    ImageLoader.with(getContext()).load(suitItems.get(i).getThumb()).build().into(iv);
                }
                itemsLayout.addView(iv);
            }
        }
    }

    public SuitDialog setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    public SuitDialog setImageUrl(String url) {
        ImageLoader.with(getContext()).load(url).build().into(imageView);
        return this;
    }

    /**
     * Only stores the list; no views change until refreshItems runs.
     */
    public SuitDialog setItems(List<MatterPackageInfo.MatterPkgDataInfo.MatterDressJsonInfo> list) {
        suitItems = list;
        return this;
    }

    public SuitDialog setCoinText(CharSequence text) {
        coinView.setText(text);
        return this;
    }

    public SuitDialog setConfirmListener(View.OnClickListener listener) {
        // resetLayout runs before the listener is attached to the confirm area.
        resetLayout();
        confirmLayout.setOnClickListener(listener);
        return this;
    }


}
