/*
 * RecyclerView adapter for text-style previews, with a single row layout. A single selection is
 * kept in selectedPosition, and selectPosition refreshes only the old and new rows. bindItem loads
 * the preview image, frames the tile by its dressup type and shows the new tip. It then shows
 * either the download overlay with a percentage or the selection highlight, never both.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.dress.text.entity.StyleTextBean;
import com.sakuragamer.jxly.R;

public class StyleTextAdapter extends BaseRecyclerAdapter<StyleTextBean>{
    private Context context;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public StyleTextAdapter(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public ItemViewType[] createItemTypes(){
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.item_text_style)
        };
    }

    @Override
    public int getItemType(int position){
        return 0;
    }

    @Override
    public void onViewCreated(View view, int position){}

    @Override
    public void bindItem(int position, View view, int type, StyleTextBean textBean){
        // A null bean leaves the recycled view exactly as it was last bound.
        if (textBean == null) return;
        ImageView viewContent = (ImageView) ViewHolder.get(view, R.id.img_content);
        View ivMask = ViewHolder.get(view, R.id.view_mask);
        TextView tvProgress = (TextView) ViewHolder.get(view, R.id.tv_progress);
        View viewType = ViewHolder.get(view, R.id.view_type);
        View viewFront = ViewHolder.get(view, R.id.view_front);
        ImageView ivNewTip = (ImageView) ViewHolder.get(view, R.id.iv_new_tip);
        ImageView ivLoading = (ImageView) ViewHolder.get(view, R.id.iv_loading);
        ImageRequestBuilder request = ImageLoader.with(context).load(textBean.getPreview());
        request.fadeIn();
        request.into(viewContent);

        // This pink frame is the selection marker; its visibility is switched further down.
        DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
        gradientBuilder.setStroke(context, 2.0F, 0xffffa0bf);
        gradientBuilder.setCornerRadius(context, 7.0F);
        gradientBuilder.setSolidColor(0x00000000);
        gradientBuilder.applyTo(viewFront);

        String dressupType = textBean.getDressupType();
        // A missing type falls back to "1", whose stroke colour 0 is fully transparent, so no
        // border is visible. Values outside "1" to "3" leave viewType's previous background.
        if (dressupType == null || dressupType.isEmpty()) dressupType = "1";
        switch (dressupType) {
            case "1":
                gradientBuilder = DrawableUtils.newGradientBuilder();
                gradientBuilder.setStroke(context, 2.0F, 0);
                gradientBuilder.setCornerRadius(context, 7.0F);
                gradientBuilder.setSolidColor(0x00000000);
                gradientBuilder.applyTo(viewType);
                break;
            case "2":
                gradientBuilder = DrawableUtils.newGradientBuilder();
                gradientBuilder.setStroke(context, 2.0F, 0xffffe5a3);
                gradientBuilder.setCornerRadius(context, 7.0F);
                gradientBuilder.setSolidColor(0x00000000);
                gradientBuilder.applyTo(viewType);
                break;
            case "3":
                gradientBuilder = DrawableUtils.newGradientBuilder();
                gradientBuilder.setStroke(context, 2.0F, 0xff95f0d4);
                gradientBuilder.setCornerRadius(context, 7.0F);
                gradientBuilder.setSolidColor(0x00000000);
                gradientBuilder.applyTo(viewType);
                break;
        }

        if ("1".equals(textBean.getIsNew())) {
            ivNewTip.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tip's layout space, so the tile does not shift.
            ivNewTip.setVisibility(View.INVISIBLE);
        }

        // While a download runs, the selection highlight is not updated. The progress is
        // truncated, not rounded: 42.9 shows as "42%".
        if (textBean.isDownloading()) {
            tvProgress.setVisibility(View.VISIBLE);
            ivMask.setVisibility(View.VISIBLE);
            tvProgress.setText(String.valueOf((int)textBean.getProgress()).concat("%"));
            Animation loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.loading);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            ivLoading.setVisibility(View.VISIBLE);
            ivLoading.startAnimation(loadingAnimation);
        } else {
            ivMask.setVisibility(View.INVISIBLE);
            tvProgress.setVisibility(View.INVISIBLE);
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.INVISIBLE);
            if (selectedPosition == position) {
                viewContent.setBackgroundColor(0xffffebf7);
                viewFront.setVisibility(View.VISIBLE);
            } else {
                viewContent.setBackgroundColor(0xfff5f5f6);
                viewFront.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Selecting the current row does nothing. Moving from row 2 to row 5 redraws just those two
     * rows.
     */
    public void selectPosition(int position) {
        if (selectedPosition == position) return;
        int temp = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }
}
