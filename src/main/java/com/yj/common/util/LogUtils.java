/*
 * Writes error logs under the single tag LiveStream, so all of the app's messages can be filtered
 * together.
 */
package com.yj.common.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LiveStream";

    public static void e(String msg) {
        // Log.e rejects a null message, and callers pass e.getMessage().
        Log.e(TAG, String.valueOf(msg));
    }
}
