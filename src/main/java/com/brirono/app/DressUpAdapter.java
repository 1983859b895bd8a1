/*
 * RecyclerView adapter for the dress-up items of one category. When isClear is "1", setItems puts
 * a null at index 0, and bindItem draws it as a reset tile. Selection is held in selectedLayers, a
 * map from layer index to the selected position, so each layer has at most one selected item. A
 * click does not change the selection itself: it calls the listener's onSelected or onDeselected,
 * and the listener is expected to call select, toggleSelection or clearSelection, which update the
 * map and refresh rows. The loading spinner follows the fragment's list of images still
 * downloading.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirono.app.entity.DressUpInfo;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.List;

public class DressUpAdapter extends BaseRecyclerAdapter<DressUpInfo.DataBean.DressupListBean> {
    /**
     * Clicks are only reported here; the adapter's selection changes only when the receiver calls
     * back into select, toggleSelection or clearSelection.
     */
    public interface DressItemClickListener {
        public void onSelected(View view, int position);
        public void onDeselected(View view, int position);
    }
    private Context context;
    /**
     * "1" turns on the reset placeholder at position 0; any other value means no placeholder.
     */
    private String isClear;
    /**
     * Maps a layer index to a selected position, or to -1 after clearSelection. A row counts as
     * selected when any layer maps to its position, so {"2": 5, "3": -1} selects only row 5.
     */
    private HashMap<String, Integer> selectedLayers;
    private DressCategoryFragment dressFragment;
    private DressItemClickListener listener;
    private int frontRadius;

    public DressUpAdapter(Context context,DressCategoryFragment dressFragment, String classifyIndex, String isClear) {
        super(context);
        this.context = context;
        // Read once from resources and used as the corner radius for every tile background this
        // adapter builds.
        this.frontRadius = this.context.getResources().getInteger(R.integer.dress_list_front_radius);
        this.isClear = isClear;
        this.dressFragment = dressFragment;
        selectedLayers = new HashMap<>();
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0,R.layout.item_dress),
        };
    }

    @Override
    public void setItems(List<DressUpInfo.DataBean.DressupListBean> cells, boolean notify) {
        // A null list keeps the current items, so a refresh can be requested without replacing
        // data.
        if (cells != null) {
            getItems().clear();
            getItems().addAll(cells);
        }
        // The placeholder is added after a real replacement, or when the list is empty. Calling
        // setItems(null) on a list that already holds items therefore adds no second null. For
        // example, three items become [null, a, b, c].
        if ("1".equals(isClear) && (cells != null || getItems().isEmpty())) {
            getItems().add(0,null);
        }
        if ( notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onViewCreated(View view, int position) {
    }

    @Override
    public void bindItem(final int position, final View convertView, int viewType, DressUpInfo.DataBean.DressupListBean data) {
        ImageView ivDress = (ImageView) ViewHolder.get(convertView,R.id.iv_dress);
        final ImageView ivFreeNewTip = (ImageView) ViewHolder.get(convertView,R.id.iv_free_new_tip);
        ImageView ivLoading = (ImageView) ViewHolder.get(convertView,R.id.iv_loading);
        ImageView ivType = (ImageView) ViewHolder.get(convertView,R.id.iv_type);
        final ImageView ivFront = (ImageView) ViewHolder.get(convertView,R.id.iv_front);
        ImageView ivLock = (ImageView) ViewHolder.get(convertView,R.id.iv_lock);
        // This branch keys on the position rather than on data, because the placeholder's data is
        // null.
        if ("1".equals(isClear) && position == 0) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams)ivDress.getLayoutParams());
            // Recycled views may carry the fixed size set for real items, so the size is reset to
            // wrap content here.
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            ivDress.setLayoutParams(params);
            ivDress.setImageDrawable(context.getResources().getDrawable(R.mipmap.dress_reset));
            DrawableUtils.GradientBuilder gradientBuilder = DrawableUtils.newGradientBuilder();
            gradientBuilder.setSolidColor(context.getResources().getColor(R.color.dress_list_front_bg));
            gradientBuilder.setCornerRadius(this.context, frontRadius);
            gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), this.context.getResources().getColor(R.color.dress_list_front_stroke));
            gradientBuilder.applyTo(ivType);
            ivLoading.setVisibility(View.GONE);
            ivFreeNewTip.setVisibility(View.GONE);
            ivLock.setVisibility(View.GONE);
        }else if (data != null) {
            // An isUnlock value of "0" marks a locked item.
            if ("0".equals(data.getIsUnlock())) {
                ivLock.setVisibility(View.VISIBLE);
            } else {
                ivLock.setVisibility(View.GONE);
            }
            ivFreeNewTip.setVisibility(View.GONE);
            // The new tip is hidden for any selected row. select and toggleSelection also clear
            // isNew, so the tip stays hidden after deselecting.
            if ("1".equals(data.getIsNew()) && !selectedLayers.containsValue(position)) {
                ivFreeNewTip.setVisibility(View.VISIBLE);
            }
            // When the fragment's list is null, the loading view keeps whatever state the recycled
            // row had.
            if (dressFragment.getDownloadingImages() != null) {
                // Downloads are matched by the item's image string, not by position.
                if (dressFragment.getDownloadingImages().contains(data.getImage())) {
                    Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
                    loadingAnimation.setInterpolator(new LinearInterpolator());
                    ivLoading.setVisibility(View.VISIBLE);
                    ivLoading.startAnimation(loadingAnimation);
                } else {
                    ivLoading.clearAnimation();
                    ivLoading.setVisibility(View.GONE);
                }
            }
            int imgWidth,imgHeight;

            // Types "1" and "2" get a fixed 54dp square. Every other type uses the
            // dress_list_img_size resource. Both paths load the thumbnail with a rounding of 5.
            if ("1".equals(data.getType()) || "2".equals(data.getType())) {
                imgWidth = DensityUtil.dpToPx(context,54);
                imgHeight = imgWidth;
                ((FrameLayout.LayoutParams) ivDress.getLayoutParams()).width = imgWidth;
                ((FrameLayout.LayoutParams) ivDress.getLayoutParams()).height = imgHeight;
                ivDress.setLayoutParams(((FrameLayout.LayoutParams) ivDress.getLayoutParams()));
                ImageRequestBuilder imageRequest = ImageLoader.with(this.context).load(data.getThumb());
                imageRequest.transformations(new BitmapTransformation[]{new RoundedTransformation(this.context, 5)});
                imageRequest.into(ivDress);
            } else {
                imgWidth = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.dress_list_img_size));
                imgHeight = imgWidth;
                ((FrameLayout.LayoutParams) ivDress.getLayoutParams()).width = imgWidth;
                ((FrameLayout.LayoutParams) ivDress.getLayoutParams()).height = imgHeight;
                ivDress.setLayoutParams(((FrameLayout.LayoutParams) ivDress.getLayoutParams()));
                ImageRequestBuilder imageRequest = ImageLoader.with(this.context).load(data.getThumb());
                imageRequest.transformations(new BitmapTransformation[]{new RoundedTransformation(this.context, 5)});
                imageRequest.into(ivDress);
            }

            // A missing type, and any locked item, falls back to the plain frame "1". A value
            // outside "1" to "3" matches no case and leaves ivType's background as it was.
            String dressupType = data.getDressupType();
            if (dressupType == null || dressupType.isEmpty()) {
                dressupType = "1";
            }
            if ("0".equals(data.getIsUnlock())) {
                dressupType = "1";
            }
            DrawableUtils.GradientBuilder gradientBuilder;
            switch (dressupType) {
                case "1":
                    gradientBuilder = DrawableUtils.newGradientBuilder();
                    gradientBuilder.setSolidColor(this.context.getResources().getColor(R.color.dress_list_front_bg));
                    gradientBuilder.setCornerRadius(this.context, frontRadius);
                    gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), this.context.getResources().getColor(R.color.dress_list_front_stroke));
                    gradientBuilder.applyTo(ivType);
                    break;
                case "2":
                    gradientBuilder = DrawableUtils.newGradientBuilder();
                    gradientBuilder.setSolidColor(this.context.getResources().getColor(R.color.dress_list_front_bg_selected));
                    gradientBuilder.setCornerRadius(this.context, frontRadius);
                    gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), 0xffffe5a3);
                    gradientBuilder.applyTo(ivType);
                    break;
                case "3":
                    gradientBuilder = DrawableUtils.newGradientBuilder();
                    gradientBuilder.setSolidColor(context.getResources().getColor(R.color.dress_list_front_bg_selected));
                    gradientBuilder.setCornerRadius(this.context, frontRadius);
                    gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), 0xff95f0d4);
                    gradientBuilder.applyTo(ivType);
                    break;
            }
            // ivFront gets a state list: the selected state uses the selected stroke and the
            // default uses the normal one. The setSelected calls below then switch between them
            // without rebuilding drawables.
            DrawableUtils.StateListBuilder stateListBuilder = DrawableUtils.newStateListBuilder();
            gradientBuilder = DrawableUtils.newGradientBuilder();
            gradientBuilder.setSolidColor(context.getResources().getColor(R.color.dress_list_front_bg_selected));
            gradientBuilder.setCornerRadius(this.context, frontRadius);
            gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), context.getResources().getColor(R.color.dress_list_front_stroke_selected));
            stateListBuilder.addState(gradientBuilder.build(),true);
            gradientBuilder = DrawableUtils.newGradientBuilder();
            gradientBuilder.setSolidColor(context.getResources().getColor(R.color.dress_list_front_bg));
            gradientBuilder.setCornerRadius(this.context, frontRadius);
            gradientBuilder.setStroke(this.context, context.getResources().getInteger(R.integer.dress_list_front_stroke), context.getResources().getColor(R.color.dress_list_front_stroke));
            stateListBuilder.setDefaultDrawable(gradientBuilder.build());
            stateListBuilder.applyTo(ivFront);
        }

        // The selected state is set on every bind, placeholder included, because recycled views
        // would otherwise keep another row's state.
        if (selectedLayers.containsValue(position)) {
            convertView.setSelected(true);
            ivFront.setSelected(true);
        } else {
            convertView.setSelected(false);
            ivFront.setSelected(false);
        }

        // A new listener replaces the old one on each bind and captures the position from that
        // bind. It decides between onSelected and onDeselected by checking the map at click time.
        // Clicks are ignored while no listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                if(!selectedLayers.containsValue(position)) {
                    listener.onSelected(convertView, position);
                } else {
                    listener.onDeselected(convertView, position);
                }
            }
        });
    }

    /**
     * Precondition: the position must hold a real item, not the null placeholder. The position
     * replaces any earlier selection in the same layer, and then every row is redrawn.
     */
    public void select(int position) {
        getItem(position).setIsNew("0");
        selectedLayers.put(getItem(position).getLayerIndex(),position);
        notifyDataSetChanged();
    }

    /**
     * An unknown layer makes get return null, and unboxing that throws; the exception is caught,
     * so temp stays -1 and nothing happens. A known layer is set to -1 rather than removed, and
     * only the old row is refreshed. For example, {"2": 5} becomes {"2": -1} and row 5 redraws,
     * and a second call does nothing.
     */
    public void clearSelection(String layerIndex) {
        int temp = -1;
        try{
            temp = selectedLayers.get(layerIndex);
        }catch (Exception e) {}
        if(temp != -1) {
            selectedLayers.put(layerIndex,-1);
            notifyItemChanged(temp);
        }
    }

    /**
     * This only ever selects and always returns false. With layer "2" at row 5, toggleSelection(7)
     * stores 7 and refreshes rows 5 and 7. A repeat call with 7 changes nothing and refreshes
     * nothing.
     */
    public boolean toggleSelection(int position) {
        getItem(position).setIsNew("0");
        String layerIndex = getItem(position).getLayerIndex();
        int temp = -1;
        try{
            temp = selectedLayers.get(layerIndex);
        }catch (Exception e) {}
        if (temp != position) {
            selectedLayers.put(layerIndex, position);
            notifyItemChanged(temp);
            notifyItemChanged(position);
        }
        return false;
    }

    public void setOnItemClickListener(DressItemClickListener callback) {
        this.listener = callback;
    }
}
