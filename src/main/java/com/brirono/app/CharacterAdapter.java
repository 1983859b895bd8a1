/*
 * Binds SceneData items of a single layout type into the room editor's character list, drawing
 * each tile's background, preview, lock badge and edit badge. The adapter keeps a list of placed
 * scene IDs that updateItem and refreshItem change. Each bind reads that list to choose the tile's
 * selected state and which listener method a tap calls. Callers pass the row position with each
 * scene ID, since only that row is redrawn.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.room.entity.SceneData;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Character list of the room editor, the scene counterpart of FurnitureAdapter. A character already
 * placed in the room is marked (updateItem marks, refreshItem unmarks); tapping a placed one asks to
 * dress it (onItemClick), tapping any other asks to buy or place it (onLockedItemClick).
 */
public class CharacterAdapter extends BaseRecyclerAdapter<SceneData> {

    private Context context;
    private int radius;
    /**
     * Scene IDs of the characters shown as placed; updateItem never adds one twice, so the single
     * remove in refreshItem is enough to clear a mark.
     */
    private List<String> selectedIds = new ArrayList<>();

    private CharacterListener listener;

    public CharacterAdapter(Context context) {
        super(context);
        this.context = context;
        // Corner radius of the tile backgrounds, read once from resources and used for both
        // background states.
        this.radius = context.getResources().getInteger(R.integer.furniture_list_radius);
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.item_character)
        };
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onViewCreated(View view, int viewType) {

    }

    @Override
    public void bindItem(final int position, View convertView, int viewType, final SceneData data) {
        ImageView iv_content = ViewHolder.get(convertView, R.id.iv_content);
        ImageView iv_lock = ViewHolder.get(convertView, R.id.iv_lock);
        ImageView iv_edit = ViewHolder.get(convertView, R.id.iv_edit);
        if (data == null) {
            return;
        }

        // 选中非选中背景
        DrawableUtils.StateListBuilder builder = DrawableUtils.newStateListBuilder();
        // The selected state uses a pale pink fill with a 2-unit pink stroke, while the default
        // state has a grey fill and no stroke; both use the same radius.
        DrawableUtils.GradientBuilder gb_selected = DrawableUtils.newGradientBuilder();
        gb_selected.setSolidColor(0xffffebf7);
        gb_selected.setCornerRadius(context, radius);
        gb_selected.setStroke(context, 2f, 0xffffa0bf);
        builder.addState(gb_selected.build(), true);
        DrawableUtils.GradientBuilder gb_normal = DrawableUtils.newGradientBuilder();
        gb_normal.setSolidColor(0xfff5f5f6);
        gb_normal.setCornerRadius(context, radius);
        builder.setDefaultDrawable(gb_normal.build());
        // The state list is applied to iv_content, whose setSelected(placed) below switches
        // between the two backgrounds.
        builder.applyTo(iv_content);

        // The 4 dp padding insets the preview from the tile background, for example 8 px where
        // dpToPx scales by 2.
        final int framePadding = DensityUtil.dpToPx(context, 4f);
        iv_content.setPadding(framePadding, framePadding, framePadding, framePadding);
        ImageRequestBuilder imageRequest = ImageLoader.with(context).load(data.getPreview());
        imageRequest.centerCrop();
        imageRequest.into(iv_content);

        // isUnlock is a string and only "0" shows the lock, so null or any other value hides it;
        // INVISIBLE keeps the badge's space in the layout.
        iv_lock.setVisibility("0".equals(data.getIsUnlock()) ? View.VISIBLE : View.INVISIBLE);

        // placed is captured at bind time, so a tap reports the state of the last bind; updateItem
        // and refreshItem rebind the row to change it.
        final boolean placed = selectedIds.contains(data.getSceneId());
        iv_content.setSelected(placed);
        iv_edit.setVisibility(placed ? View.VISIBLE : View.INVISIBLE);
        iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Placed characters go to onItemClick, and every other tap, locked or not, goes to
                // onLockedItemClick.
                if (placed) {
                    listener.onItemClick(position, data);
                } else {
                    listener.onLockedItemClick(position, data);
                }
            }
        });
    }

    /** Marks the character as placed and redraws its row. */
    public void updateItem(String sceneId, int position) {
        if (!selectedIds.contains(sceneId)) {
            selectedIds.add(sceneId);
        }
        // Only the given position is redrawn; if it is not this scene's row, the mark appears only
        // when that row is bound again.
        notifyItemChanged(position);
    }

    /** Unmarks the character and redraws its row. */
    public void refreshItem(String sceneId, int position) {
        selectedIds.remove(sceneId);
        notifyItemChanged(position);
    }

    public void setListener(CharacterListener listener) {
        this.listener = listener;
    }

    public interface CharacterListener {

        void onItemClick(int position, SceneData item);

        void onLockedItemClick(int position, SceneData item);

    }

}
