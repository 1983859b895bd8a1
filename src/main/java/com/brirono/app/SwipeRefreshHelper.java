package com.brirono.app;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sakuragamer.jxly.R;

/**
 * Gives a pull-to-refresh layout the app's spinner colours and size.
 */
public final class SwipeRefreshHelper {

    private SwipeRefreshHelper() {
    }

    public static void setup(Context context, SwipeRefreshLayout refreshLayout) {
        if (context == null || refreshLayout == null) {
            return;
        }
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.color_f6afc8),
                context.getResources().getColor(R.color.color_FF6F00));
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setDistanceToTriggerSync(DensityUtil.dpToPx(context, 64));
    }
}
