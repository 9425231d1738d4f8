/*
 * Writes the library's log lines under tags prefixed "Analytics/". debug, info, notice and error
 * map to Android's d, i, w and e levels, and only debug depends on Analytics' debug mode.
 */
package com.pridalio.android.analytics.common.utils;

import android.util.Log;

import com.pridalio.android.analytics.common.Analytics;

/**
 * Logging of the analytics library. Debug lines are written only in debug mode.
 */
public class Tracer {
    static final String PREFIX = "Analytics/";

    public static void debug(String tag, String msg) {
        if (Analytics.getDebugMode()) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * notice is written at warning level.
     */
    public static void notice(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
