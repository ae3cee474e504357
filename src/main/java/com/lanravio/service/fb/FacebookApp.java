/*
 * Reports whether a non-empty Facebook access token is stored under one SharedPreferences key, and
 * clears it. Only the application context is held, so an instance does not keep an activity alive.
 */
package com.lanravio.service.fb;

import android.content.Context;
import android.text.TextUtils;

import com.lanravio.common.utils.SpUtils;

/**
 * The Facebook access token, kept in SharedPreferences.
 */
public class FacebookApp {
    private static final String KEY_TOKEN = "SP_FB_ACCESS_TOKEN";
    private final Context context;

    public FacebookApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(SpUtils.getString(context, KEY_TOKEN, ""));
    }

    public void resetAccessToken() {
        // Writing the empty string makes hasAccessToken return false, just as a missing key does.
        SpUtils.put(context, KEY_TOKEN, "");
    }
}
