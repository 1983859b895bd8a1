/*
 * Lays out four fixed-size children in a FlowLayout measured at exactly 100px wide and checks
 * where they land, which pins down its row-wrapping rule, its use of left margins and how it adds
 * row heights.
 */
package com.brirono.app.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * Gives each child MarginLayoutParams with zero margins, the type FlowLayout reads margins
     * from.
     */
    private static View box(Context ctx, int w, int h) {
        View v = new View(ctx);
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(w, h));
        return v;
    }

    @Test
    public void childThatDoesNotFitStartsASecondRow() {
        Context ctx = RuntimeEnvironment.getApplication();
        FlowLayout flow = new FlowLayout(ctx);
        flow.addView(box(ctx, 40, 20));
        flow.addView(box(ctx, 40, 30));
        // 40 + 40 + 40 = 120 exceeds 100, so this third child must wrap.
        flow.addView(box(ctx, 40, 25));
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(30, 10);
        margins.leftMargin = 5;
        View fourth = new View(ctx);
        flow.addView(fourth, margins);

        // An UNSPECIFIED height lets the measured height come only from the rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // Two 40px children fill the first row of 100px; the third wraps under them.
        assertEquals(0, flow.getChildAt(0).getTop());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        // The second row starts at 30, the taller of the first row's 20 and 30.
        assertEquals(30, flow.getChildAt(2).getTop());
        // The fourth fits beside it, after its left margin.
        assertEquals(45, fourth.getLeft());
        assertEquals(30, fourth.getTop());
        // Height is the first row's tallest child plus the second row's.
        assertEquals(55, flow.getMeasuredHeight());
    }
}
