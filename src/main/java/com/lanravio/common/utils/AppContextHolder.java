package com.lanravio.common.utils;

import android.content.Context;

/**
 * Holds the application context, set once by the Application.
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
