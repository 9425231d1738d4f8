/*
 * Thin static wrapper that forwards each log call unchanged to IgawLogger.Logging.
 */
package com.igaworks.liveops.utils;

import android.content.Context;

import com.igaworks.core.IgawLogger;

/**
 * LiveOps logging; writes through IgawLogger.
 */
public class LiveOpsLogger {

    public static void logging(Context context, String tag, String message, int level) {
        IgawLogger.Logging(context, tag, message, level);
    }

    /**
     * Passes the extra flag through to IgawLogger's five-argument overload.
     */
    public static void logging(Context context, String tag, String message, int level, boolean always) {
        IgawLogger.Logging(context, tag, message, level, always);
    }
}
