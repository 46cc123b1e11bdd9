/*
 * Passes error messages to android.util.Log.e unchanged.
 */
package com.bradetro.vp;

import android.util.Log;

public class MLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
