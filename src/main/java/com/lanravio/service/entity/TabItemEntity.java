/*
 * Holds a tab's title and its selected and unselected icon values, fixed at construction, and
 * returns them through the TabEntity getters that the tab layout reads; MainActivity builds these
 * with both icons set to 0.
 */
package com.lanravio.service.entity;

import com.lanravio.service.widget.flycotab.listener.TabEntity;

public class TabItemEntity implements TabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unselectedIcon;

    public TabItemEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
