/*
 * Shows role cards in a RecyclerView. setRoles swaps in the list and card width,
 * onCreateViewHolder inflates one card layout per holder, and onBindViewHolder draws each card as
 * locked or unlocked from the role's isUnlock value. Clicks go to the listener with the bound
 * position, so setClickListener has to be called before a card can be tapped. setRoles does not
 * notify the view itself.
 */
package com.brirono.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.app.models.RoleResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter {

    /**
     * Zero means the preview keeps the size from its layout file.
     */
    private int itemWidth = 0;
    /**
     * Starts empty, so getItemCount() is 0 before setRoles(). setRoles then keeps the caller's own
     * list object.
     */
    private List<RoleResponse.RoleData> roles = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnRoleClickListener clickListener;

    public RoleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the list and width; the caller has to trigger the redraw for them to show.
     */
    public void setRoles(List<RoleResponse.RoleData> data, int width) {
        this.itemWidth = width;
        this.roles = data;
    }

    public void setClickListener(OnRoleClickListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_make_up, parent, false);
        return new RoleViewHolder(view);
    }

    /**
     * The position is captured at bind time and handed to the listener unchanged.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof RoleViewHolder) {
            final RoleViewHolder itemViewHolder = (RoleViewHolder) holder;
            final RoleResponse.RoleData role = roles.get(position);
            if(role != null){
                // Height is derived from the width with integer division. For example, width 168
                // gives height 186, and width 300 gives 300*186/168 = 332 once the fraction is
                // dropped.
                if(itemWidth != 0){
                    // preview keeps a 168:186 width to height ratio
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) itemViewHolder.previewImage.getLayoutParams();
                    para.width = itemWidth;
                    para.height = para.width * 186 / 168;
                }
                // Holders are reused between rows, so the drawables are cleared before each bind.
                itemViewHolder.unlockText.setCompoundDrawables(null, null, null, null);

                // Only "0" means locked; any other value, such as "1", shows the unlocked card.
                if (role.getIsUnlock().equals("0")) {
                    itemViewHolder.lockIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.lockText.setVisibility(View.VISIBLE);
                    itemViewHolder.unlockText.setVisibility(View.GONE);
                    itemViewHolder.topLayout.setSelected(false);
                    itemViewHolder.bottomLayout.setSelected(false);
                    // Locked cards show a fixed background instead of the role preview, and the
                    // role name is not set.
                    ImageLoader.with(context).load(R.mipmap.ic_role_bg).into(itemViewHolder.previewImage);
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onLockedItemClick(position);
                        }
                    });
                } else {
                    // Each branch sets every view's visibility and selection again, so no state
                    // carries over from the row the holder showed before.
                    itemViewHolder.lockIcon.setVisibility(View.GONE);
                    itemViewHolder.lockText.setVisibility(View.GONE);
                    itemViewHolder.unlockText.setVisibility(View.VISIBLE);
                    itemViewHolder.lockText.setTextColor(context.getResources().getColor(R.color.color_888888));
                    itemViewHolder.unlockText.setText(role.getName());
                    // White marks the selected role, and grey marks the others.
                    itemViewHolder.unlockText.setTextColor(role.isSelect() ? context.getResources().getColor(R.color.color_white) : context.getResources().getColor(R.color.color_888888));
                    // A null or empty preview falls back to the default background image.
                    if (TextUtils.isEmpty(role.getPreview())) {
                        ImageLoader.with(context).load(R.mipmap.ic_role_default_bg).into(itemViewHolder.previewImage);
                    } else {
                        ImageLoader.with(context).load(role.getPreview()).into(itemViewHolder.previewImage);
                    }
                    // The selected state on both layouts switches their drawable state together
                    // with the text colour.
                    itemViewHolder.topLayout.setSelected(role.isSelect());
                    itemViewHolder.bottomLayout.setSelected(role.isSelect());
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onItemSelected(position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    /**
     * Looks up the six views once per holder so that binds don't search the layout again.
     */
    class RoleViewHolder extends RecyclerView.ViewHolder {

        ImageView lockIcon, previewImage;
        TextView lockText, unlockText;
        RelativeLayout topLayout, bottomLayout;
        public RoleViewHolder(@NonNull View itemView) {
            super(itemView);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            lockText = itemView.findViewById(R.id.tv_lock);
            unlockText = itemView.findViewById(R.id.tv_unlock);
            previewImage = itemView.findViewById(R.id.iv_preview);
            topLayout = itemView.findViewById(R.id.rl_top);
            bottomLayout = itemView.findViewById(R.id.rl_bottom);
        }
    }

    /**
     * Both methods receive the adapter position. Unlocked cards call onItemSelected, and locked
     * cards call onLockedItemClick.
     */
    public interface OnRoleClickListener {
        void onItemSelected(int position);

        void onLockedItemClick(int position);
    }

}
