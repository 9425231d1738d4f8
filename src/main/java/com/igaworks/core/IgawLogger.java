/*
 * Routes library log lines to android.util.Log. The four-argument form always writes, and the
 * five-argument form can limit a line to debuggable builds.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging of the igaworks libraries. A level below Log.VERBOSE (0) is an error.
 */
public class IgawLogger {

    public static void Logging(Context context, String tag, String message, int level) {
        Logging(context, tag, message, level, true);
    }

    /**
     * @param always false writes the line only in a debuggable build of the app
     */
    public static void Logging(Context context, String tag, String message, int level, boolean always) {
        // With always false, a null context drops the line, since debuggability cannot be checked.
        if (!always && (context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)) {
            return;
        }
        // Example: level -1 is written as ERROR (6), and level 3 is written as DEBUG. A null
        // message is written as the text "null".
        Log.println(level < Log.VERBOSE ? Log.ERROR : level, tag, String.valueOf(message));
    }
}
