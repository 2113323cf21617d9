/*
 * Sends error, warn and debug messages under the fixed tag VeltevioSDK at their matching levels;
 * log takes the caller's tag and always logs at info level.
 */
package com.veltevio.sdkf.log;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public final class Logger2 {
    private static final String TAG = "VeltevioSDK";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
