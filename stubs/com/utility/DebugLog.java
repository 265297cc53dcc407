// Local stand-in for the private com.utility library (not served by any registry);
// written from this project's calls: loge(Object) and logd(String).
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    /** Logs at error level; a Throwable is logged with its stack trace, anything else by String.valueOf. */
    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /** Logs at debug level. */
    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
