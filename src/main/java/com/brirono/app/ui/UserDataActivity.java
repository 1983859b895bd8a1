/*
 * Shows the user's current name and avatar and lets them pick a new avatar from two grids or
 * rename themselves on another screen. onCreate binds the views through initScreenSize, sizes the
 * confirm button and calls initDialog, which gets a token, fetches the user data and builds both
 * grids. The two selected-index fields are shared by both grids' tap handlers, so a tap in one
 * grid clears any selection in the other. Confirm sends the chosen avatar URL. A name tap starts
 * UpdateRoleNameActivity with request code 1, and its result sends the new name. Back and confirm
 * both return the trimmed name to the caller.
 */
package com.brirono.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.JxlyApplication;
import com.brirono.app.DensityUtil;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.StringCallback;
import com.brirono.app.ToastUtil;
import com.brirono.app.models.UserDataResponse;
import com.brirono.app.widget.CircleImageView;
import com.brirono.app.widget.FlowLayout;
import com.brirono.app.widget.LoadingView;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private FlowLayout roleLayout, officialLayout;
    /**
     * Replaced by the server's list on each successful load; tap handlers read this field when
     * tapped, so they index into the latest list.
     */
    private List<UserDataResponse.UserData.Avatar> userAvatars = new ArrayList<>();
    private List<UserDataResponse.UserData.Avatar> defaultAvatars = new ArrayList<>();
    /**
     * Index into userAvatars of the tile the user tapped, or -1. These indices start at -1 even
     * when the server marks a tile as selected, so confirm accepts only a tile tapped on this
     * screen. After any tap, at most one of the two indices is not -1.
     */
    private int selectedUserAvatarIndex = -1;
    private int selectedDefaultAvatarIndex = -1;

    private LoadingView loadingView;

    /**
     * Created again on every initDialog call, including retries. Later name and avatar updates use
     * the most recent instance.
     */
    private ChallengeApi userDataRequest;

    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        initScreenSize();
        // Needs confirmButton, which initScreenSize assigns just above, so the order of these two
        // calls matters.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
        // Width is screen width minus 60dp, and height keeps a 956:189 ratio. At 1080 px and
        // density 3, width is 1080 - 180 = 900 and height is 900 * 189 / 956 = 177 after integer
        // division.
        params.width = JxlyApplication.screenWidth - DensityUtil.dpToPx(this, 60.0F);
        params.height = params.width * 189 / 956;
        initDialog();
    }

    /**
     * Binds the views and wires the clicks. It must run before anything that touches the bound
     * fields.
     */
    protected void initScreenSize() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loadingView);
        avatarView = findViewById(R.id.civ_avatar);
        nameView = findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);
        roleLayout = findViewById(R.id.fl_role);
        officialLayout = findViewById(R.id.fl_official);

        // Status 0 is set before each load, and status 1 is set when the load or token step fails.
        loadingView.setLoadingStatus(0);
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry resets the status and runs the whole token and fetch sequence again.
                // Status click closes the screen instead.
                loadingView.setLoadingStatus(0);
                initDialog();
            }

            @Override
            public void onStatusClick() {
                finish();
            }
        });
    }

    protected void initDialog() {
        userDataRequest = new ChallengeApi(this);
        // The user-info request runs only after the token step reports success. If it fails, the
        // screen closes without fetching.
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                userDataRequest.getUserInfo(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingView.setLoadingStatus(1);
                        NetErrorHandler.handle(UserDataActivity.this,e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Hidden before parsing, so it goes away even when the server returns a
                        // non-"0" code.
                        loadingView.hide();
                        UserDataResponse userDataResponse = new JsonParser().fromJson(response, UserDataResponse.class);
                        // Only code "0" fills the screen. Any other code shows the server message
                        // and leaves the grids as they were.
                        if (userDataResponse.getCode().equals("0")) {
                            ImageLoader.with(UserDataActivity.this).load(userDataResponse.getData().getAvatar()).into(avatarView);
                            nameView.setText(userDataResponse.getData().getName());
                            userAvatars = userDataResponse.getData().getUserAvatarList();
                            defaultAvatars = userDataResponse.getData().getDefaultAvatarList();
                            // Clears old tiles so a reload does not duplicate them. Child position
                            // must equal list position, because the tap handlers find tiles with
                            // getChildAt(index).
                            roleLayout.removeAllViews();
                            for (int i = 0; i < userAvatars.size(); i++) {
                                RelativeLayout rl_item = (RelativeLayout) LayoutInflater.from(UserDataActivity.this).inflate(R.layout.item_avatar, null);
                                // Three columns share the screen width minus 100dp. At 1080 px and
                                // density 3: (1080 - 300) / 3 = 260 px wide, 260 * 45 / 48 = 243
                                // px tall.
                                int avatarW = (JxlyApplication.screenWidth - DensityUtil.dpToPx(UserDataActivity.this, 100.0F)) / 3;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarW, avatarW * 45 / 48);
                                // Every tile gets a 20dp left margin except the first in each row
                                // of three (i % 3 == 0). Every tile gets a 20dp top margin except
                                // those in the first row (i < 3).
                                params.setMargins(i % 3 == 0 ? 0 : DensityUtil.dpToPx(UserDataActivity.this, 20.0F), i < 3 ? 0 : DensityUtil.dpToPx(UserDataActivity.this, 20.0F), 0, 0);
                                CircleImageView role_avatar = rl_item.findViewById(R.id.civ_avatar);
                                ImageLoader.with(UserDataActivity.this).load(userAvatars.get(i).getAvatar()).into(role_avatar);
                                // The round image takes 80/96 of the tile width, so 260 becomes
                                // 216 px.
                                role_avatar.getLayoutParams().width = avatarW * 80 / 96;
                                role_avatar.getLayoutParams().height = avatarW * 80 / 96;
                                ImageView iv_select = rl_item.findViewById(R.id.iv_select);
                                // The initial mark comes from the server's flag for this entry.
                                iv_select.setVisibility(userAvatars.get(i).isSelected() ? View.VISIBLE : View.GONE);
                                // A final copy lets the anonymous listener capture this loop's
                                // index.
                                final int finalI = i;
                                rl_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap on a different tile marks it and hides every other
                                        // mark in this grid. A tap on the same tile flips its
                                        // flag. The index stays on the tapped tile only while it
                                        // is marked.
                                        if (selectedUserAvatarIndex != finalI) {
                                            userAvatars.get(finalI).setSelected(true);
                                            roleLayout.getChildAt(finalI).findViewById(R.id.iv_select).setVisibility(userAvatars.get(finalI).isSelected() ? View.VISIBLE : View.GONE);
                                            for (int j = 0; j < userAvatars.size(); j++) {
                                                if (j == finalI || !userAvatars.get(j).isSelected()) continue;
                                                userAvatars.get(j).setSelected(false);
                                                roleLayout.getChildAt(j).findViewById(R.id.iv_select).setVisibility(View.GONE);
                                            }
                                            selectedUserAvatarIndex = finalI;
                                        } else {
                                            userAvatars.get(finalI).setSelected(!userAvatars.get(finalI).isSelected());
                                            roleLayout.getChildAt(finalI).findViewById(R.id.iv_select).setVisibility(userAvatars.get(finalI).isSelected() ? View.VISIBLE : View.GONE);
                                            selectedUserAvatarIndex = userAvatars.get(finalI).isSelected() ? finalI : -1;
                                        }
                                        // Choosing from this grid cancels any choice in the
                                        // default grid, so at most one avatar is pending.
                                        if (selectedDefaultAvatarIndex != -1) {
                                            defaultAvatars.get(selectedDefaultAvatarIndex).setSelected(false);
                                            officialLayout.getChildAt(selectedDefaultAvatarIndex).findViewById(R.id.iv_select).setVisibility(View.GONE);
                                            selectedDefaultAvatarIndex = -1;
                                        }
                                        // The preview changes only while a tile is marked.
                                        // Unmarking a tile leaves the last previewed image in
                                        // avatarView.
                                        if (selectedUserAvatarIndex != -1) {
                                            ImageLoader.with(UserDataActivity.this).load(userAvatars.get(selectedUserAvatarIndex).getAvatar()).into(avatarView);
                                        }
                                    }
                                });
                                roleLayout.addView(rl_item, params);
                            }
                            officialLayout.removeAllViews();
                            for (int i = 0; i < defaultAvatars.size(); i++) {
                                RelativeLayout rl_item = (RelativeLayout) LayoutInflater.from(UserDataActivity.this).inflate(R.layout.item_avatar, null);
                                int avatarW = (JxlyApplication.screenWidth - DensityUtil.dpToPx(UserDataActivity.this, 100.0F)) / 3;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarW, avatarW * 45 / 48);
                                params.setMargins(i % 3 == 0 ? 0 : DensityUtil.dpToPx(UserDataActivity.this, 20.0F), i < 3 ? 0 : DensityUtil.dpToPx(UserDataActivity.this, 20.0F), 0, 0);
                                CircleImageView official_avatar = rl_item.findViewById(R.id.civ_avatar);
                                ImageLoader.with(UserDataActivity.this).load(defaultAvatars.get(i).getAvatar()).into(official_avatar);
                                official_avatar.getLayoutParams().width = avatarW * 80 / 96;
                                official_avatar.getLayoutParams().height = avatarW * 80 / 96;
                                ImageView iv_select = rl_item.findViewById(R.id.iv_select);
                                iv_select.setVisibility(defaultAvatars.get(i).isSelected() ? View.VISIBLE : View.GONE);
                                final int finalI = i;
                                rl_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Mirrors the user grid's tap logic for the default grid.
                                        // A tap on a new tile marks it and clears other marks
                                        // here. A tap on the same tile flips its flag.
                                        if (selectedDefaultAvatarIndex != finalI) {
                                            defaultAvatars.get(finalI).setSelected(true);
                                            officialLayout.getChildAt(finalI).findViewById(R.id.iv_select).setVisibility(defaultAvatars.get(finalI).isSelected() ? View.VISIBLE : View.GONE);
                                            for (int j = 0; j < defaultAvatars.size(); j++) {
                                                if (j == finalI || !defaultAvatars.get(j).isSelected()) continue;
                                                defaultAvatars.get(j).setSelected(false);
                                                officialLayout.getChildAt(j).findViewById(R.id.iv_select).setVisibility(View.GONE);
                                            }
                                            selectedDefaultAvatarIndex = finalI;
                                        } else {
                                            defaultAvatars.get(finalI).setSelected(!defaultAvatars.get(finalI).isSelected());
                                            officialLayout.getChildAt(finalI).findViewById(R.id.iv_select).setVisibility(defaultAvatars.get(finalI).isSelected() ? View.VISIBLE : View.GONE);
                                            selectedDefaultAvatarIndex = defaultAvatars.get(finalI).isSelected() ? finalI : -1;
                                        }
                                        // Choosing from this grid clears any pending user-grid
                                        // choice, keeping the two indices exclusive.
                                        if (selectedUserAvatarIndex != -1) {
                                            userAvatars.get(selectedUserAvatarIndex).setSelected(false);
                                            roleLayout.getChildAt(selectedUserAvatarIndex).findViewById(R.id.iv_select).setVisibility(View.GONE);
                                            selectedUserAvatarIndex = -1;
                                        }
                                        // The main avatar is updated only when a default tile ends
                                        // up marked.
                                        if (selectedDefaultAvatarIndex != -1) {
                                            ImageLoader.with(UserDataActivity.this).load(defaultAvatars.get(selectedDefaultAvatarIndex).getAvatar()).into(avatarView);
                                        }
                                    }
                                });
                                officialLayout.addView(rl_item, params);
                            }

                        } else {
                            ToastUtil.showToast(UserDataActivity.this, userDataResponse.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // A token failure shows a toast and closes the screen, so the retry view is not
                // offered here.
                loadingView.setLoadingStatus(1);
                ToastUtil.showToast(UserDataActivity.this, "获取个人token失败");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when the name view starts the rename screen. Other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            showDialog(false);
            // Sends the new name with an empty avatar value. The shown name changes only after the
            // server answers with code "0".
            userDataRequest.updateUserInfo(data.getStringExtra("dataName"), "", new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissDialog();
                    NetErrorHandler.handle(UserDataActivity.this,e);
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // The dialog is dismissed before parsing, so a malformed response still
                        // closes it. The parse error is only printed.
                        dismissDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optString("code").equals("0")) {
                            nameView.setText(data.getStringExtra("dataName"));
                        } else {
                            ToastUtil.showToast(UserDataActivity.this, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press sets the result and finishes. The event is still
        // handed to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK, new Intent().putExtra("Name",nameView.getText().toString().trim()));
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back from the toolbar returns the same trimmed-name result as the hardware back
                // key.
                setResult(RESULT_OK, new Intent().putExtra("Name",nameView.getText().toString().trim()));
                finish();
                break;
            case R.id.tv_confirm:
                // Nothing is sent unless a tile was tapped in one of the grids during this visit.
                if (selectedUserAvatarIndex == -1 && selectedDefaultAvatarIndex == -1) {
                    ToastUtil.showToast(this, "请选择头像！！");
                    return;
                }
                showDialog(false);
                // A user-grid choice takes precedence over a default-grid choice. The guard above
                // ensures one index is set, so the empty-string branch is not reached.
                final String selectedUrl = selectedUserAvatarIndex == -1 ? selectedDefaultAvatarIndex == -1 ? "" : defaultAvatars.get(selectedDefaultAvatarIndex).getAvatar() : userAvatars.get(selectedUserAvatarIndex).getAvatar();
                // Sends the chosen URL with an empty name value.
                userDataRequest.updateUserInfo("", selectedUrl, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        NetErrorHandler.handle(UserDataActivity.this,e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("code").equals("0")) {
                                ToastUtil.showToast(UserDataActivity.this, "更改信息成功！！");
                                // On success, the result carries both the current name and the
                                // chosen avatar URL, then the screen closes. On failure, it stays
                                // open with the server message.
                                setResult(RESULT_OK, new Intent().putExtra("Name",nameView.getText().toString().trim()).putExtra("avatarUrl",selectedUrl));
                                finish();
                            } else {
                                ToastUtil.showToast(UserDataActivity.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_name:
                // The rename screen's result comes back to onActivityResult with request code 1.
                startActivityForResult(new Intent(this, UpdateRoleNameActivity.class).putExtra("source", "UserDataActivity"),1);
                overridePendingTransition(R.anim.scale_out, R.anim.scale_out);
                break;
        }
    }
}
