/*
 * Builds a non-cancelable dialog that lays out prize thumbnails in one row, with a props line and
 * a share row that both start hidden. setItems stores the list and rebuilds the row through
 * refreshItems. The close, confirm and share clicks are bound once in initViews to handlers that
 * read listener fields at click time, so listeners may be set before or after binding. The setters
 * that touch views use fields assigned in initViews, so they work only after it has run.
 */
package com.brirono.app.ui2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.BaseDialog;
import com.brirono.app.DensityUtil;
import com.brirono.app.ImageLoader;
import com.brirono.app.ShareDialog;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the prizes a reward call returned (a challenge, a lottery draw, an invitation, an unlock),
 * one thumbnail each, with an optional props count and share row. The confirm button hands over
 * to its listener, or just closes the dialog when none is set.
 */
public class AwardDialog extends BaseDialog {

    /** One prize shown by the dialog. */
    public interface AwardDialogItem {
        String getThumb();
    }

    private LinearLayout itemsLayout;
    private View propsLayout;
    private TextView propsText;
    private View shareLayout;
    private Button confirmButton;

    /**
     * Starts as an empty list, so refreshItems draws nothing instead of failing when it runs
     * before setItems.
     */
    private List<AwardDialogItem> items = new ArrayList<>();
    /**
     * Once set, this replaces the default close: the confirm button no longer dismisses the dialog
     * unless the listener does so itself.
     */
    private View.OnClickListener confirmListener;
    private ShareDialog.OnShareItemListener shareListener;

    public AwardDialog(Context context) {
        super(context);
        initDialog();
        // Not cancelable, so the back key and touches outside do not close it; it closes through
        // the close button, the default confirm action or a listener that dismisses it.
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_award_dialog;
    }

    @Override
    protected void initViews() {
        itemsLayout = findView(R.id.layout_items);
        propsLayout = findView(R.id.ll_props);
        propsText = findView(R.id.tv_props);
        shareLayout = findView(R.id.layout_share);
        confirmButton = findView(R.id.btn_confirm);
        ImageButton closeButton = findView(R.id.btn_close);

        // Both optional rows start hidden; setPropsVisible and setShareEnabled or
        // setOnShareItemListener show them.
        propsLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // The forwarding listener reads shareListener only when a button is clicked, so a listener
        // set later still receives the share type; with none set, clicks do nothing.
        ShareDialog.bindShareButtons(shareLayout, new ShareDialog.OnShareItemListener() {
            @Override
            public void onShareType(int type) {
                if (shareListener != null) {
                    shareListener.onShareType(type);
                }
            }
        });
    }

    /**
     * The prizes to show; a null list shows none. Read again each time the dialog shows.
     */
    public void setItems(List<AwardDialogItem> list) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show at the
        // next refreshItems.
        items = list != null ? list : new ArrayList<AwardDialogItem>();
        refreshItems();
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // Old thumbnails are removed first, so repeated calls replace the row instead of appending
        // to it.
        itemsLayout.removeAllViews();
        // Each thumbnail is a 72dp square and each one after the first gets an 8dp left margin, so
        // n items span 72n + 8(n-1) dp; e.g. three items take 216 + 16 = 232dp.
        int size = DensityUtil.dpToPx(getContext(), 72.0F);
        int gap = DensityUtil.dpToPx(getContext(), 8.0F);
        for (int i = 0; i < items.size(); i++) {
            AwardDialogItem item = items.get(i);
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = gap;
            }
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A null item, or one whose thumb is null or empty, still adds an empty ImageView and
            // keeps its slot in the row.
            if (item != null && item.getThumb() != null && item.getThumb().length() > 0) {
                ImageLoader.with(getContext()).load(item.getThumb()).into(iv);
            }
            itemsLayout.addView(iv);
        }
    }

    public void setShareEnabled(boolean enabled) {
        shareLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setPropsVisible(boolean visible) {
        propsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPropsText(String text) {
        propsText.setText(text);
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Also shows the share row, whose buttons report their share type to listener.
     */
    public void setOnShareItemListener(ShareDialog.OnShareItemListener listener) {
        shareListener = listener;
        // A null listener hides the share row again; any other listener shows it.
        setShareEnabled(listener != null);
    }
}
