package com.lanravio.service.entity;

/**
 * Asks the main screen to show the tab named tabName, its second-level tab secondIndex and its
 * comment tab commentIndex.
 */
public class TabJumpEvent {
    public String tabName;
    public int secondIndex;
    public int commentIndex;

    public TabJumpEvent(String tabName, int secondIndex, int commentIndex) {
        this.tabName = tabName;
        this.secondIndex = secondIndex;
        this.commentIndex = commentIndex;
    }
}
