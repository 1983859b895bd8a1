/*
 * Builds a guide dialog from a fixed layout and lets callers fill its title, description, image,
 * count and tip texts through chained setters, each returning the same dialog. The constructor
 * runs initDialog. The view fields are assigned only in initViews, which also wires the close
 * button to dismiss the dialog. The setters then change only text, images, listeners or visibility
 * on those views, so they can be called in any order once the dialog is constructed.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

public class ChallengeGuideDialog extends BaseDialog {
    private ImageButton btnClose;
    private ImageButton btnAdd;

    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView imageView;
    private Button btnConfirm;
    private TextView tvNum;
    private TextView tvTipBottom;
    private TextView tvTipMid;
    private TextView tvImgRight;

    public ChallengeGuideDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_challenge_guide_dialog;
    }

    @Override
    protected void initViews() {
        // Each cast assumes the view type the layout holds for that id, and a view of another type
        // makes the cast throw here instead of in a later setter.
        btnClose = (ImageButton) findView(R.id.btn_close);
        tvTitle = (TextView) findView(R.id.tv_title);
        tvDesc = (TextView) findView(R.id.tv_desc);
        imageView = (ImageView) findView(R.id.img);
        btnConfirm = (Button) findView(R.id.btn_confirm);
        tvNum = (TextView) findView(R.id.tv_num);
        tvTipBottom = (TextView) findView(R.id.tv_tip_bottom);
        tvTipMid = (TextView) findView(R.id.tv_tip_mid);
        tvImgRight = (TextView) findView(R.id.tv_img_right);
        btnAdd = (ImageButton) findView(R.id.btn_add);

        // Only the close button gets a listener here; confirm and add do nothing on click until
        // setConfirmListener or setAddListener supplies one.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeGuideDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public ChallengeGuideDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public ChallengeGuideDialog setDesc(String desc) {
        // A null description becomes empty text, while setTitle and the other text setters pass
        // their argument to the view unchanged.
        tvDesc.setText(desc == null ? "" : desc);
        return this;
    }

    public ChallengeGuideDialog setImage(int resId) {
        // Any id of zero or below clears the picture, so setImage(0) removes an image set earlier
        // instead of keeping it.
        if (resId <= 0) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(resId);
        }
        return this;
    }

    public ChallengeGuideDialog setConfirmText(String text) {
        btnConfirm.setText(text);
        return this;
    }

    public ChallengeGuideDialog setConfirmListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
        return this;
    }
    public ChallengeGuideDialog setAddListener(View.OnClickListener listener) {
        btnAdd.setOnClickListener(listener);
        return this;
    }

    public ChallengeGuideDialog setNum(String num) {
        tvNum.setText(num);
        return this;
    }

    public ChallengeGuideDialog setDescVisible(boolean isShow){
        // GONE rather than INVISIBLE, so a hidden view takes no layout space; the other visibility
        // setters behave the same way.
        tvDesc.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setTipMidVisible(boolean isShow){
        tvTipMid.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setTipBottomVisible(boolean isShow){
        tvTipBottom.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setImageVisible(boolean isShow){
        imageView.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setTipRightVisible(boolean isShow){
        tvImgRight.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setTipRight(String text){
        tvImgRight.setText(text);
        return this;
    }
    /**
     * The bamboo count and its add button show and hide together.
     */
    public ChallengeGuideDialog setFishCountVisible(boolean isShow){
        tvNum.setVisibility(isShow?View.VISIBLE:View.GONE);
        btnAdd.setVisibility(isShow?View.VISIBLE:View.GONE);
        return this;
    }
    public ChallengeGuideDialog setButtonIconVisible(boolean isShow){
        // A 0 for a side means no drawable, so false strips the left icon and true puts the bamboo
        // image left of the button text at its natural size.
        btnConfirm.setCompoundDrawablesWithIntrinsicBounds(isShow ? R.mipmap.challenge_guide_dialog_img_bamboo : 0, 0, 0, 0);
        return this;
    }
    /**
     * A price button shows its text in bold.
     */
    public ChallengeGuideDialog setPriceStyle(boolean isPrice){
        // With a null typeface the style is applied to the default font; false sets NORMAL, so it
        // undoes an earlier bold setting.
        btnConfirm.setTypeface(null, isPrice ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        return this;
    }

}
