/*
 * Draws a sign-in progress bar: a rounded pink gradient track, a fill view animated over a range,
 * and day markers with labels placed along it. The constructors inflate the track; setDays then
 * fixes the number of segments and, on its first call only, adds one marker and label per given
 * day. animateToDay moves the fill across one segment, and setAcceptPrizeDay switches markers up
 * to a given day to image level 1. Positions come from fixed dp widths (260 for markers, 254 for
 * the fill), not the measured width.
 */
package com.brirono.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class SignSeekBar extends ConstraintLayout {
    /**
     * Number of slots along the bar; setDays sets it to maxDay + 1, and it must stay above 1 for
     * the division in animateToDay.
     */
    private int dayCount = 7;
    private Context context;
    private int width;
    private ConstraintLayout bgLayout;
    private RepeatBgView repeatBgView;
    private List<ImageView> dayMarks;
    private int markWidth;
    private int markHeight;
    private int[] dayTypes;

    public SignSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SignSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        dayMarks = new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(R.layout.sign_seek_bar, null);
        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Before layout getTop() and the others return 0, which ConstraintLayout reads as
        // PARENT_ID, so the inflated track is pinned to this view's edges.
        params.topToTop = getTop();
        params.bottomToBottom = getBottom();
        params.leftToLeft = getLeft();
        params.rightToRight = getRight();
        params.height = DensityUtil.dpToPx(context, 28);
        addView(view, params);
        repeatBgView = (RepeatBgView) view.findViewById(R.id.seek_bar_font);
        bgLayout = (ConstraintLayout) view.findViewById(R.id.seek_bar_bg);
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setGradientColors(GradientDrawable.Orientation.TOP_BOTTOM, "#FECAE2", "#FFE5F1");
        builder.setCornerRadius(context, (float) DensityUtil.dpToPx(context, 18));
        builder.applyTo(bgLayout);
        markWidth = DensityUtil.dpToPx(context, 44);
        markHeight = DensityUtil.dpToPx(context, 44);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // addDayMark overwrites this, so the measured width does not affect marker positions.
        width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setDays(int maxDay, int... dayType) {
        dayCount = maxDay + 1;
        dayTypes = dayType;
        // Markers are added only once; later calls still replace dayCount and dayTypes but keep
        // the existing markers and labels.
        if (dayMarks.size() > 0) {
            return;
        }
        for (int aDayType : dayType) {
            addDayMark(aDayType + 1);
        }
    }

    public void animateToDay(int day, boolean isAnimation, long duration) {
        int totalWidth = DensityUtil.dpToPx(context, 254);
        // Each step spans totalWidth / (dayCount - 1), rounded down: with dayCount 8 at density 1,
        // 254 / 7 = 36, so day 3 animates from 72 to 108 px.
        int start = totalWidth / (dayCount - 1) * (day - 1);
        int end = totalWidth / (dayCount - 1) * day;
        repeatBgView.animateRange(start, end, isAnimation, duration);
    }

    public void setAcceptPrizeDay(int day) {
        if (dayTypes == null || dayTypes.length <= 0) {
            return;
        }
        for (int i = 0; i < dayTypes.length; i++) {
            // Index i of dayTypes matches index i of dayMarks because setDays adds markers in
            // array order; marks already at level 1 are never set back.
            if (dayTypes[i] <= day && dayMarks.size() > i && dayMarks.get(i) != null) {
                dayMarks.get(i).setImageLevel(1);
            }
        }
    }

    private void addDayMark(int type) {
        width = DensityUtil.dpToPx(context, 260);
        // The marker's left edge sits 44 dp, its own width, before the slot position: at density 1
        // with dayCount 8 and type 4, 260 / 8 = 32, 32 * 4 = 128, 128 - 44 = 84 px.
        int marg = width / dayCount * type - DensityUtil.dpToPx(context, 44);
        ImageView imageView = new ImageView(context);
        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(markWidth, markHeight);
        // These constraints use bgLayout's pixel positions as ids, which mean the parent only
        // while those positions are still 0.
        params.leftToLeft = bgLayout.getLeft();
        params.topToTop = bgLayout.getTop();
        params.bottomToBottom = bgLayout.getBottom();
        params.setMargins(marg, 0, 0, 9);
        imageView.setLayoutParams(params);
        imageView.setImageLevel(0);
        addView(imageView);
        dayMarks.add(imageView);

        TextView textView = new TextView(context);
        ConstraintLayout.LayoutParams params_txt = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params_txt.topToTop = bgLayout.getTop();
        params_txt.leftToLeft = bgLayout.getLeft();
        int marg_top = DensityUtil.dpToPx(context, 64);
        // The label sits 11 dp right of the marker's left edge (44 - 33) and 64 dp below the top;
        // in the example above that is 95 px.
        int marg_left = width / dayCount * type - DensityUtil.dpToPx(context, 33);
        params_txt.setMargins(marg_left, marg_top, 0, 0);
        textView.setLayoutParams(params_txt);
        // type - 1 restores the day value passed to setDays.
        textView.setText(type - 1 + "天");
        textView.setTextColor(0xFFEA85AC);
        textView.setTextSize(14);
        addView(textView);
    }
}
