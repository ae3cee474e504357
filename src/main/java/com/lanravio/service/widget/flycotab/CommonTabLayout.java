/*
 * Shows a horizontal row of equal-width tabs. setTabData rebuilds one TextView per entry. A click
 * either reselects the current tab or moves the selection and tells the listener. updateTabs
 * restyles each child from the entry at the same index.
 */
package com.lanravio.service.widget.flycotab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;
import com.lanravio.service.widget.flycotab.listener.TabEntity;

import java.util.ArrayList;

/**
 * A row of tabs, each an icon over its title; the selected tab shows its selected icon.
 */
public class CommonTabLayout extends LinearLayout {
    /**
     * A copy of the entries, whose indexes line up with the child views.
     */
    private final ArrayList<TabEntity> tabs = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * Starts at 0 and is not reset by setTabData, so a new data set keeps the old index.
     */
    private int currentTab;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<TabEntity> tabData) {
        tabs.clear();
        tabs.addAll(tabData);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                // Tapping the current tab fires onTabReselect only. Any other tab first updates
                // the selection, so getCurrentTab already returns the new index inside
                // onTabSelect.
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /**
     * Changes only the styling; the listener is not notified.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // An index past the last tab leaves every tab styled as unselected.
            styleTab((TextView) getChildAt(i), tabs.get(i), i == currentTab);
        }
    }

    /**
     * Protected so a subclass can restyle a tab. The icon is drawn above the title; the selected
     * tab uses the selected icon and #FE2C55, and the others use the unselected icon and gray.
     */
    protected void styleTab(TextView tab, TabEntity entity, boolean selected) {
        tab.setCompoundDrawablesWithIntrinsicBounds(0,
                selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
        tab.setTextColor(selected ? Color.parseColor("#FE2C55") : Color.GRAY);
    }
}
