// Stand-in for the OpenMediation ad SDK (com.openmediation.sdk.OmAds), which is not served here.
// It shows no ads; it logs the lifecycle calls the app makes.
package com.openmediation.sdk;

import android.app.Activity;
import android.util.Log;

public final class OmAds {
    private OmAds() {}

    public static void onPause(Activity activity) {
        Log.d("OmAds", "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.d("OmAds", "onResume " + activity.getClass().getSimpleName());
    }
}
