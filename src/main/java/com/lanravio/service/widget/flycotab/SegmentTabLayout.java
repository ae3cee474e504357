/*
 * Builds tab entries from plain titles for CommonTabLayout and colours each tab by whether it is
 * selected. It can also put a small oval at the right of a tab's text, or remove it.
 */
package com.lanravio.service.widget.flycotab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanravio.service.entity.TabItemEntity;
import com.lanravio.service.widget.flycotab.listener.TabEntity;

import java.util.ArrayList;

/**
 * A row of text segments; the selected one is filled. A tab can carry a small red dot.
 */
public class SegmentTabLayout extends CommonTabLayout {

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each title becomes a TabItemEntity with 0 for both icons, and the whole list goes to the
     * list overload.
     */
    public void setTabData(String[] titles) {
        ArrayList<TabEntity> tabs = new ArrayList<>();
        for (String title : titles) {
            tabs.add(new TabItemEntity(title, 0, 0));
        }
        setTabData(tabs);
    }

    @Override
    protected void styleTab(TextView tab, TabEntity entity, boolean selected) {
        // Selected tabs get a solid fill and white text; the rest are transparent with grey text.
        tab.setBackgroundColor(selected ? Color.parseColor("#FE2C55") : Color.TRANSPARENT);
        tab.setTextColor(selected ? Color.WHITE : Color.GRAY);
    }

    public void showDot(int position) {
        // Positions at or past the child count are ignored.
        if (position >= getChildCount()) return;
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        // setCompoundDrawablesWithIntrinsicBounds sizes the dot from the intrinsic size set here;
        // it also replaces any other compound drawables on the tab.
        dot.setSize(size, size);
        ((TextView) getChildAt(position)).setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
    }

    /**
     * Clears all four compound drawables of the tab, not only the dot on the right.
     */
    public void hideDot(int position) {
        if (position >= getChildCount()) return;
        ((TextView) getChildAt(position)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
