package com.lanravio.service.entity;

/**
 * Asks the main screen to show the tab named tabName at its second-level tab index, where a
 * coupon can be used.
 */
public class CouponUseEvent {
    public String tabName;
    public int index;

    public CouponUseEvent(String tabName, int index) {
        this.tabName = tabName;
        this.index = index;
    }
}
