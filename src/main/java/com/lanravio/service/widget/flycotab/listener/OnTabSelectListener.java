/*
 * Two callbacks, each given a tab position: one on select, one on reselect.
 */
package com.lanravio.service.widget.flycotab.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
