/*
 * Shows the given roles in a three-column grid through RoleAdapter and passes the chosen role's
 * preview url to OnPictureChosenListener. A tap on an unlocked role that has a preview marks it as
 * the only selected role, redraws the grid and hands the url on. A tap on a role without a
 * preview, or on a locked role, only shows a toast.
 */
package com.brirono.app;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.brirono.app.models.RoleResponse;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the own roles' pictures (its dressed preview) for a post. Locked
 * roles and roles without a picture can't be picked.
 */
public class RolePickerDialog extends BaseDialog {

    private RecyclerView roleList;
    private RoleAdapter adapter;
    /**
     * This must be the same list the adapter shows, because a tap's position is used as an index
     * into it.
     */
    private List<RoleResponse.RoleData> roles = new ArrayList<>();
    private OnPictureChosenListener onPictureChosenListener;

    public RolePickerDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_role_picker;
    }

    @Override
    protected void initViews() {
        findView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        roleList = findView(R.id.rv_role);
        roleList.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new RoleAdapter(context);
        adapter.setClickListener(new RoleAdapter.OnRoleClickListener() {
            @Override
            public void onItemSelected(int position) {
                RoleResponse.RoleData role = roles.get(position);
                // The check comes before any flag changes, so a role without a preview leaves the
                // current selection as it was.
                if (TextUtils.isEmpty(role.getPreview())) {
                    ToastUtil.showToast(context, "该角色还没有装扮图片");
                    return;
                }
                // Every other role's flag is cleared, so at most one role is selected; e.g. a tap
                // on position 2 leaves only that role set to true.
                for (RoleResponse.RoleData r : roles) {
                    r.setSelect(r == role);
                }
                // The whole grid is redrawn because any cell may have lost its selection.
                adapter.notifyDataSetChanged();
                if (onPictureChosenListener != null) {
                    onPictureChosenListener.onPictureChosen(role.getPreview());
                }
            }

            @Override
            public void onLockedItemClick(int position) {
                // Locked roles never reach onItemSelected, so they cannot change the selection.
                ToastUtil.showToast(context, "该角色还未解锁");
            }
        });
        roleList.setAdapter(adapter);
    }

    /** The list is shown as given (not copied); show() redraws it. */
    public void setRoles(List<RoleResponse.RoleData> roles) {
        // Selection flags set by later taps change the caller's own RoleData objects.
        this.roles = roles;
        adapter.setRoles(roles, 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItems() {
        // This only redraws; the list and its flags stay as they are.
        adapter.notifyDataSetChanged();
    }

    public void setOnPictureChosenListener(OnPictureChosenListener listener) {
        this.onPictureChosenListener = listener;
    }

    public interface OnPictureChosenListener {
        void onPictureChosen(String imageUrl);
    }
}
