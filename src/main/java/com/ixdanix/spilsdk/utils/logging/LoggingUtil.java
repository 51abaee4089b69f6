/*
 * Writes SDK log lines at verbose or debug level, all under the "SpilSDK" tag.
 */
package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

public class LoggingUtil {

    private static final String TAG = "SpilSDK";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
