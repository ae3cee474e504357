/*
 * Supplies a tab's title and its selected and unselected icon values.
 */
package com.lanravio.service.widget.flycotab.listener;

public interface TabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
