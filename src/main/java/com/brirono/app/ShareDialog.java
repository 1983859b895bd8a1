/*
 * Shows a share dialog that closes from its close button and reports taps on five share buttons to
 * a listener as the type numbers 1 to 5. The constructor calls initDialog from BaseDialog.
 * initViews wires the buttons through the static bindShareButtons, and its forwarding callback
 * reads the listener field on every tap, so the listener can be set at any time after
 * construction.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class ShareDialog extends BaseDialog {

    private ImageButton closeButton;
    private TextView titleText;

    public interface OnShareItemListener{
        public void onShareType(int type);
    }

    /**
     * Taps are dropped while this is null, until setOnShareItemListener supplies a listener.
     */
    private OnShareItemListener listener = null;

    public ShareDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_share_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        titleText = (TextView) findView(R.id.tv_share_title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The field is read at click time, so a listener set after construction still receives
        // taps.
        bindShareButtons(contentView, new OnShareItemListener() {
            @Override
            public void onShareType(int type) {
                if(listener!=null){
                    listener.onShareType(type);
                }
            }
        });
    }

    /**
     * Returns the dialog so calls can be chained.
     */
    public ShareDialog setOnShareItemListener(OnShareItemListener l){
        listener = l;
        return ShareDialog.this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static void bindShareButtons(View view, final OnShareItemListener listener){
        // button id and the share type it reports
        int[][] btnIds = {
                {R.id.btn_share_to_qq, 1},
                {R.id.btn_share_to_qzone, 2},
                {R.id.btn_share_to_wx, 3},
                {R.id.btn_share_to_timeline, 4},
                {R.id.btn_share_to_weibo, 5}
        };
        // Each iteration captures its own row, so each button reports its own type:
        // btn_share_to_qq reports 1 and btn_share_to_weibo reports 5.
        for(final int[] id: btnIds){
            view.findViewById(id[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onShareType(id[1]);
                    }
                }
            });
        }
    }

    public void setTitle(String title){
        titleText.setText(title);
    }
}
