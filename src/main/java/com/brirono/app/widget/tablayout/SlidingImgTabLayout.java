/*
 * Keeps a list of tab entities and a row of tab views built from it with matching indexes;
 * setTabData rebuilds both, and every index-based method relies on their lengths being equal.
 * Selection runs through selectTab, which stores the new index, redraws all icons, scrolls the tab
 * toward the centre and only then calls the listener. Page callbacks from a pager only scroll the
 * strip and do not change the current tab. Each tab view is a frame whose tag holds its icon and
 * whose second child is the dot.
 */
package com.brirono.app.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirono.app.ImageLoader;
import com.brirono.app.ItemData;
import com.brirono.app.ItemSelectionListener;
import com.brirono.app.widget.tablayout.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling strip of image tabs. Each tab shows its selected or unselected icon
 * (loaded from its URL) and a red dot that showDot and hideMsg toggle.
 *
 * Tapping another tab, or setCurrentTab with another index, makes it current and reports
 * onTabSelected; tapping the current tab reports onTabReselect. After setTabData no tab is
 * current, so the first setCurrentTab always reports.
 */
public class SlidingImgTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final List<TabEntity> tabs = new ArrayList<>();
    /**
     * -1 means no tab is current; itemAt returns null for it.
     */
    private int currentTab = -1;
    private ItemSelectionListener listener;

    public SlidingImgTabLayout(Context context) {
        this(context, null);
    }

    public SlidingImgTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingImgTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public void setTabData(List<? extends TabEntity> data) {
        tabs.clear();
        if (data != null) {
            tabs.addAll(data);
        }
        currentTab = -1;
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            tabsContainer.addView(createTabView(i));
        }
        // With no current tab, this paints every tab with its unselected icon.
        updateTabSelection(currentTab);
    }

    /**
     * Returns the live list; adding or removing entries without calling setTabData breaks the
     * index match with the tab views.
     */
    public List<TabEntity> getTabs() {
        return tabs;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes are ignored, so calling this before setTabData does nothing.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        // Choosing the current index again only refreshes the icons and never calls the listener.
        if (index == currentTab) {
            updateTabSelection(index);
            return;
        }
        selectTab(index);
    }

    /**
     * Redraws every tab's icon for index as the selected tab, without changing the current tab.
     */
    public void updateTabSelection(int index) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tabView = tabsContainer.getChildAt(i);
            boolean selected = i == index;
            tabView.setSelected(selected);
            // tabs.get(i) assumes there is an entity for each view, which setTabData ensures.
            TabEntity tab = tabs.get(i);
            ImageView icon = (ImageView) tabView.getTag();
            String url = selected ? tab.getTabSelectedIcon() : tab.getTabUnselectedIcon();
            // A null or empty URL leaves whatever image the view already shows.
            if (url != null && url.length() > 0) {
                ImageLoader.with(getContext()).load(url).into(icon);
            }
        }
    }

    public void showDot(int index) {
        MsgView dot = dotAt(index);
        if (dot != null) {
            // Empty text makes the badge render as a dot rather than a count.
            dot.setText("");
            dot.setVisibility(View.VISIBLE);
        }
    }

    public void hideMsg(int index) {
        MsgView dot = dotAt(index);
        if (dot != null) {
            dot.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the strip so the tab of a newly selected page comes into view.
     */
    public void onPageSelected(int position) {
        scrollToTab(position, 0f);
    }

    /**
     * The offset shifts the target by that fraction of the tab's width, so the strip follows a
     * page swipe.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollToTab(position, positionOffset);
    }

    private void selectTab(int index) {
        int previous = currentTab;
        // The index is stored before the listener runs, so getCurrentTab inside the callback
        // already returns the new tab.
        currentTab = index;
        updateTabSelection(index);
        scrollToTab(index, 0f);
        if (listener != null) {
            // On the first selection previous is -1, so the listener receives a null previous
            // item.
            listener.onTabSelected(previous, itemAt(previous), index, itemAt(index));
        }
    }

    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tabView = tabsContainer.getChildAt(position);
        // Example: a tab at left 260 that is 156 wide, with offset 0.5 and a strip 360 wide, gives
        // 260 + 78 = 338, minus (360 - 156) / 2 = 102, so the strip scrolls to 236.
        int target = tabView.getLeft() + (int) (offset * tabView.getWidth());
        // Keeps the tab roughly centred once the strip has been laid out.
        target -= (getWidth() - tabView.getWidth()) / 2;
        // Negative targets for the first tabs are clamped to 0.
        smoothScrollTo(Math.max(0, target), 0);
    }

    private ItemData itemAt(int index) {
        if (index < 0 || index >= tabs.size()) {
            return null;
        }
        TabEntity tab = tabs.get(index);
        // Tabs that are not ItemData report a null item to the listener.
        return tab instanceof ItemData ? (ItemData) tab : null;
    }

    private MsgView dotAt(int index) {
        if (index < 0 || index >= tabsContainer.getChildCount()) {
            return null;
        }
        FrameLayout tabView = (FrameLayout) tabsContainer.getChildAt(index);
        // Index 1 is the dot because createTabView adds the icon first and the dot second.
        return (MsgView) tabView.getChildAt(1);
    }

    private View createTabView(final int position) {
        Context context = getContext();
        FrameLayout tabView = new FrameLayout(context);
        // Each tab is a fixed 52dp wide with 4dp padding, so the row is 52dp times the tab count.
        int size = dp(52);
        int pad = dp(4);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        tabView.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tabView.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        MsgView dot = new MsgView(context);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END);
        dot.setVisibility(View.GONE);
        tabView.addView(dot, dotParams);

        // The icon is stored in the tag so updateTabSelection can reach it without searching the
        // children.
        tabView.setTag(icon);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the view is built; setTabData removes all old views
                // instead of reusing them, so the captured index stays correct.
                if (position == currentTab) {
                    if (listener != null) {
                        listener.onTabReselect(position, itemAt(position));
                    }
                } else {
                    selectTab(position);
                }
            }
        });
        return tabView;
    }

    /**
     * The cast truncates fractions: at density 1.5, 52dp gives 78 pixels and 4dp gives 6.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
