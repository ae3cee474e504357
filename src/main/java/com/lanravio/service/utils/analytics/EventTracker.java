/*
 * Reports analytics events to the repository's reportEvent call on a background thread and only
 * logs the outcome. trackClick and trackPageView fix the type. logEvent builds a purchase-style
 * JSON body with four fields.
 */
package com.lanravio.service.utils.analytics;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.utils.AppExecutors;
import com.lanravio.service.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * Sends each event, with its type, to the backend's event call, off the main thread.
 */
public class EventTracker {
    /**
     * Created eagerly; the field and getInstance return the same object.
     */
    public static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void trackEvent(final EventType type, final JSONObject data) {
        // The enum name is the type string, so CLICK is sent as "CLICK". The call is started from
        // the background pool, not the caller's thread.
        AppExecutors.INSTANCE.runInBackground(() -> RepositoryNewNew.getInstance().reportEvent(type.name(), data, new Observer<BaseBean<String>>() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnSuccess(BaseBean<String> bean) {
                // A success or failure is logged once and never retried.
                Logger.logDebug("EventTracker", type + " sent");
            }

            @Override
            public void OnFail(String errorMsg) {
                Logger.logInfo("EventTracker", type + " not sent: " + errorMsg);
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        }));
    }

    public void trackClick(JSONObject data) {
        trackEvent(EventType.CLICK, data);
    }

    public void trackPageView(JSONObject data) {
        trackEvent(EventType.PAGE_VIEW, data);
    }

    public void logEvent(EventType type, String sku, boolean isError, int code, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("sku", sku);
            data.put("isError", isError);
            data.put("code", code);
            // A null sku or msg leaves that field out, since JSONObject.put with a null value
            // removes the key.
            data.put("msg", msg);
            trackEvent(type, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
