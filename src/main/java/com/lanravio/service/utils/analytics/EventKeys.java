/*
 * Returns fixed JSON field names for event data.
 */
package com.lanravio.service.utils.analytics;

/**
 * Key names of the click event fields.
 */
public class EventKeys {
    public static String getEventTypeKey() {
        return "event_type";
    }

    public static String getEventIdKey() {
        return "event_id";
    }

    public static String getEventNameKey() {
        return "event_name";
    }

    public static String getOfferIdKey() {
        return "offer_id";
    }
}
