/*
 * Wraps the save-result layout. initViews finds the views and wires the close button and the share
 * buttons; the host then fills the dialog through the setters. setImagePath hides the avatar and
 * loads the saved picture, and a later setAvatarPath shows the avatar. Share taps pass through a
 * fixed relay to whichever listener is set at that moment, so the listener can be set or replaced
 * at any time.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sakuragamer.jxly.R;

import java.io.File;

/**
 * Shown after the picture is saved to the album: the picture, "set as wallpaper", "save as
 * avatar" (then the square avatar shows too) and the five share buttons.
 */
public class SaveDialog extends BaseDialog {

    private ImageView previewImage;
    private ImageView avatarImage;
    private View wallpaperButton;
    private View avatarButton;
    private ShareDialog.OnShareItemListener shareListener;

    public SaveDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_save;
    }

    @Override
    protected void initViews() {
        previewImage = findView(R.id.iv_preview);
        avatarImage = findView(R.id.iv_avatar);
        wallpaperButton = findView(R.id.btn_wallpaper);
        avatarButton = findView(R.id.btn_avatar);
        ImageButton closeButton = findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The relay reads shareListener when a button is tapped, so share taps do nothing while no
        // listener is set.
        ShareDialog.bindShareButtons(contentView, new ShareDialog.OnShareItemListener() {
            @Override
            public void onShareType(int type) {
                if (shareListener != null) {
                    shareListener.onShareType(type);
                }
            }
        });
    }

    public void setImagePath(String path) {
        // Hides any avatar left from an earlier picture; call setAvatarPath after this to show
        // one.
        avatarImage.setVisibility(View.GONE);
        if (path != null) {
            ImageLoader.with(context).load(new File(path)).into(previewImage);
        }
    }

    /** Shows the square avatar made from the picture. */
    public void setAvatarPath(String path) {
        // A null path leaves the avatar as it is, which is hidden after setImagePath.
        if (path == null) return;
        avatarImage.setVisibility(View.VISIBLE);
        ImageLoader.with(context).load(new File(path)).into(avatarImage);
    }

    public void setOnShareItemListener(ShareDialog.OnShareItemListener listener) {
        this.shareListener = listener;
    }

    public void setWallpaperClickListener(View.OnClickListener listener) {
        wallpaperButton.setOnClickListener(listener);
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarButton.setOnClickListener(listener);
    }
}
