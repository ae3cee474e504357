// Stand-in for the OpenMediation ad SDK (com.openmediation.sdk.OmAds), which is not served here.
// It shows no ads; it only records the last lifecycle call ("onPause"/"onResume") for tests.
package com.openmediation.sdk;

import android.app.Activity;

public final class OmAds {
    private static volatile String lastLifecycleCall;

    private OmAds() {}

    public static void onPause(Activity activity) { lastLifecycleCall = "onPause"; }

    public static void onResume(Activity activity) { lastLifecycleCall = "onResume"; }

    /** For tests: "onPause", "onResume" or null. */
    public static String lastLifecycleCall() { return lastLifecycleCall; }

    /** For tests. */
    public static void reset() { lastLifecycleCall = null; }
}
