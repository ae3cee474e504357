// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). Nothing is
// sent anywhere: logEvent keeps each event (name + Bundle) in a static list tests read with
// loggedEvents() and empty with clearLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEMS = "items";
        private Param() {}
    }

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) { this.name = name; this.params = params; }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<LoggedEvent> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    /**
     * The context is ignored; every call returns the one static instance.
     */
    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    /**
     * Any name is kept, and the Bundle is stored uncopied, so later caller changes show in
     * loggedEvents().
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) { events.add(new LoggedEvent(name, params)); }
    }

    public static List<LoggedEvent> loggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    public static void clearLoggedEvents() {
        synchronized (events) { events.clear(); }
    }
}
