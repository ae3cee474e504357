package com.lanravio.service.utils.analytics;

/**
 * Event types sent to the backend's event call.
 */
public enum EventType {
    PAGE_VIEW, CLICK, GOOGLE_BUY_CODE, DEBUY_PURCHASE, PAY_START, PAY_END, EXPEND_START, EXPEND_END,
    GOOGLE_PAY_STATUS, BUY_SUCCESS, BUY_STATUS, GET_COIN_SUCCESS
}
