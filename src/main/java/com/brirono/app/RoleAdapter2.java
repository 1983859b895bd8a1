/*
 * RecyclerView adapter that shows role entries as cards, each with a preview image, a top area and
 * a bottom area. onBindViewHolder gives each item one of three looks: locked when isUnlock is "0",
 * a fixed free-dressing card at position 0, and a named role otherwise. Clicks go to an
 * OnRoleClickListener. Locked cards report onLockedClick. Other cards report onRoleSelected when
 * the card is clicked and onRoleApplied when the bottom area is clicked, both with the bound
 * position.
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

public class RoleAdapter2 extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 before setRoles is called.
     */
    private List<RoleResponse.RoleData> roles = new ArrayList<>();

    private OnRoleClickListener listener;

    private Context context;
    private LayoutInflater inflater;

    public RoleAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as given and does not notify the adapter, so callers must refresh
     * the RecyclerView after changing it.
     */
    public void setRoles(List<RoleResponse.RoleData> roleDatas) {
        roles = roleDatas;
    }

    /**
     * Must be set before any item is clicked, because the click handlers call the listener without
     * a null check.
     */
    public void setOnItemClickListener(OnRoleClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_role, viewGroup, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        if (viewHolder instanceof RoleViewHolder) {
            RoleViewHolder itemViewHolder = (RoleViewHolder) viewHolder;
            final RoleResponse.RoleData roleData = roles.get(position);
            // A null entry returns early, leaving the holder's views and listeners as they were
            // last bound.
            if (roleData == null) return;

            // getIsUnlock must be non-null. A value of "0" means locked: the bottom area is
            // disabled and unselected, the lock icon and label are shown, and the generic
            // background replaces any preview.
            if (roleData.getIsUnlock().equals("0")) {
                itemViewHolder.bottomLayout.setEnabled(false);
                itemViewHolder.lockIcon.setVisibility(View.VISIBLE);
                itemViewHolder.lockText.setVisibility(View.VISIBLE);
                itemViewHolder.unlockText.setVisibility(View.GONE);
                itemViewHolder.lockText.setText("暂未解锁");
                itemViewHolder.lockText.setTextColor(context.getResources().getColor(R.color.color_888888));
                itemViewHolder.topLayout.setSelected(false);
                itemViewHolder.bottomLayout.setSelected(false);

                ImageLoader.with(context).load(R.mipmap.ic_role_bg).into(itemViewHolder.previewImage);
                // The bottom area is disabled in this branch, so only the whole-card click reaches
                // the listener.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLockedClick();
                    }
                });
            } else {
                itemViewHolder.lockIcon.setVisibility(View.GONE);
                // When unlocked, position 0 is always shown as the free-dressing card, whatever
                // the role's name. Its bottom area is disabled so it cannot be applied, and its
                // label turns white while selected.
                if (position == 0) {
                    itemViewHolder.lockText.setVisibility(View.VISIBLE);
                    itemViewHolder.unlockText.setVisibility(View.GONE);
                    itemViewHolder.lockText.setText("自由装扮");
                    itemViewHolder.lockText.setTextColor(
                            roleData.isSelect()
                                    ? context.getResources().getColor(R.color.color_white)
                                    : context.getResources().getColor(R.color.color_888888));

                    itemViewHolder.bottomLayout.setEnabled(false);
                    ImageLoader.with(context).load(R.mipmap.ic_role_default_bg).into(itemViewHolder.previewImage);
                } else {
                    itemViewHolder.lockText.setVisibility(View.GONE);
                    itemViewHolder.unlockText.setVisibility(View.VISIBLE);
                    // Resetting the hidden locked label stops text and colour from a previous
                    // binding carrying over when this holder is reused.
                    itemViewHolder.lockText.setText("暂未解锁");
                    itemViewHolder.lockText.setTextColor(context.getResources().getColor(R.color.color_888888));

                    itemViewHolder.unlockText.setText(roleData.getName());
                    itemViewHolder.unlockText.setTextColor(
                            roleData.isSelect()
                                    ? context.getResources().getColor(R.color.color_white)
                                    : context.getResources().getColor(R.color.color_888888));
                    // The bottom area is clickable only while this role is selected, so only a
                    // selected role can be applied through it.
                    itemViewHolder.bottomLayout.setEnabled(roleData.isSelect());
                    // A role without a preview URL falls back to the default background.
                    if (TextUtils.isEmpty(roleData.getPreview())) {
                        ImageLoader.with(context).load(R.mipmap.ic_role_default_bg).into(itemViewHolder.previewImage);
                    } else {
                        ImageLoader.with(context)
                                .load(roleData.getPreview())
                                .into(itemViewHolder.previewImage);
                    }
                }
                // Both areas mirror the role's selection flag.
                itemViewHolder.topLayout.setSelected(roleData.isSelect());
                itemViewHolder.bottomLayout.setSelected(roleData.isSelect());
                // position is captured when the item is bound, so the reported index goes stale if
                // items move without being rebound.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRoleSelected(position);
                    }
                });
                itemViewHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRoleApplied(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    /**
     * Holds the views looked up once per inflated item, so binding does not repeat findViewById.
     */
    class RoleViewHolder extends RecyclerView.ViewHolder {
        public ImageView lockIcon;
        public TextView lockText;
        public TextView unlockText;

        public ImageView previewImage;
        public RelativeLayout topLayout;
        public RelativeLayout bottomLayout;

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
     * Callbacks the hosting screen implements; positions are indices into the list passed to
     * setRoles.
     */
    public interface OnRoleClickListener {
        void onLockedClick();
        void onRoleSelected(int position);
        void onRoleApplied(int position);
    }

}
