/*
 * Lets the user pick a role for the outfit from a horizontal list. setRoles filters the given
 * roles into shownRoles and hands that list to the RoleAdapter, whose click positions index back
 * into shownRoles. Picks and unlock requests go to a single OnItemClickListener; while none is
 * set, clicks do nothing. The close button fades the dialog out through dismiss().
 */
package com.brirono.app;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.brirono.app.models.RoleResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the role to save the outfit to. Lists the server roles (not the local 自由装扮 entry,
 * roleId "-1"); an unlocked one is chosen by its productId, a locked one or the unlock button asks
 * to unlock. dismiss() fades the dialog out; closeNow() closes it at once.
 */
public class MakeUpDialog extends BaseDialog {

    private RecyclerView roleList;
    private RoleAdapter adapter;
    /**
     * These are the roles actually shown, and adapter positions are indexes into this list, so it
     * must not change without being handed to the adapter again.
     */
    private final List<RoleResponse.RoleData> shownRoles = new ArrayList<>();
    private OnItemClickListener listener;

    public MakeUpDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_make_up;
    }

    @Override
    protected void initViews() {
        roleList = findView(R.id.rv_role);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roleList.setLayoutManager(layoutManager);
        adapter = new RoleAdapter(context);
        adapter.setClickListener(new RoleAdapter.OnRoleClickListener() {
            @Override
            public void onItemSelected(int position) {
                if (listener != null) {
                    // With server roles [-1, A, B], shownRoles is [A, B], so position 0 reports
                    // A's productId.
                    listener.onItemSelected(shownRoles.get(position).getProductId());
                }
            }

            @Override
            public void onLockedItemClick(int position) {
                // A locked role takes the same path as the confirm button, and the listener
                // decides how to unlock.
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        roleList.setAdapter(adapter);
        View confirmButton = findView(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        ImageButton closeButton = findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRoles(List<RoleResponse.RoleData> roles) {
        shownRoles.clear();
        // A null list leaves no roles shown. A role with a null roleId is kept, because equals is
        // called on the literal.
        if (roles != null) {
            for (RoleResponse.RoleData role : roles) {
                if (!"-1".equals(role.getRoleId())) {
                    shownRoles.add(role);
                }
            }
        }
        // This needs the adapter that initViews creates. The second argument is 84 dp converted to
        // pixels.
        adapter.setRoles(shownRoles, DensityUtil.dpToPx(context, 84));
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Returning early on a hidden dialog keeps a second dismiss from starting another fade.
        if (!isShowing()) return;
        contentView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                closeNow();
            }
        }).start();
    }

    public void closeNow() {
        // Cancelling stops a running fade, whose end action then does not fire. Resetting alpha
        // makes the next show start fully opaque.
        contentView.animate().cancel();
        contentView.setAlpha(1f);
        super.dismiss();
    }

    public interface OnItemClickListener {
        void onItemSelected(String productId);

        void onConfirmClick();
    }
}
