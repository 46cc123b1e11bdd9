/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves: it logs each event to
 * android.util.Log instead of sending it.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i("FlurryAgent", eventName + " " + params);
    }
}
