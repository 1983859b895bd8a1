/*
 * Shows a challenge explanation dialog with a title, a description, a confirm button and a
 * horizontal row of prize thumbnails. Callers chain setTitle, setDesc, setPrizes and
 * setConfirmListener, and each returns the dialog. The prize row is rebuilt from the stored list
 * whenever refreshItems runs.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.ui2.entity.ChallengeChapterInfo;
import com.sakuragamer.jxly.R;

import java.util.List;

/**
 * 挑战说明弹窗
 */

public class ChallengeDescDialog extends BaseDialog {

    private ImageButton closeButton;
    private TextView titleView;
    private TextView descView;
    private Button confirmButton;
    private LinearLayout itemsLayout;

    /**
     * Stays null until setPrizes is called, and while it is null refreshItems leaves the prize row
     * empty.
     */
    private List<ChallengeChapterInfo.ChapterBean.LevelBean.PrizeBean> prizes = null;
    public ChallengeDescDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_challenge_desc_dialog;
    }

    @Override
    protected void initViews() {
        // These lookups must run before any setter, because the setters write straight into the
        // views found here.
        closeButton = (ImageButton) findView(R.id.btn_close);
        titleView = (TextView) findView(R.id.tv_title);
        descView = (TextView) findView(R.id.tv_desc);
        confirmButton = (Button) findView(R.id.btn_confirm);
        itemsLayout = (LinearLayout) findView(R.id.layout_items);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // Clearing first lets refreshItems run repeatedly without stacking duplicate icons.
        itemsLayout.removeAllViews();
        if (prizes != null) {

            for (int i = 0; i < prizes.size(); i++) {
                ImageView iv = new ImageView(getContext());
                // Each icon is a fixed 58dp square, converted to pixels for the current screen
                // density.
                int size = DensityUtil.dpToPx(getContext(),58.0f);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
                // Only icons after the first get a 10dp left margin, so three prizes get two 10dp
                // gaps between them and none before the first.
                if (i > 0) {
                    param.leftMargin = DensityUtil.dpToPx(getContext(),10.0f);
                }
                iv.setLayoutParams(param);
                iv.setBackgroundResource(R.mipmap.challenge_dialog_item_bg);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = DensityUtil.dpToPx(getContext(),8.0f);
                iv.setPadding(padding, padding, padding, padding);
                ImageLoader.with(getContext()).load(prizes.get(i).getThumb()).withDefaultOptions().into(iv);

                itemsLayout.addView(iv);
            }
        }
    }

    public ChallengeDescDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ChallengeDescDialog setDesc(String desc) {
        descView.setText(desc);
        return this;
    }

    public ChallengeDescDialog setPrizes(List<ChallengeChapterInfo.ChapterBean.LevelBean.PrizeBean> list) {
        // Only stores the list; the icons appear the next time refreshItems runs.
        this.prizes = list;
        return this;
    }

    public ChallengeDescDialog setConfirmListener(View.OnClickListener listener) {
        // Only this listener decides what confirm does; nothing in this class dismisses the dialog
        // on confirm.
        confirmButton.setOnClickListener(listener);
        return this;
    }
}
