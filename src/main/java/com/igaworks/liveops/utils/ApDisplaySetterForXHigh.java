/*
 * Returns the device's short side divided by 720 as the factor for reference sizes: a 1080×1920
 * screen gives 1.5, so a 100 px reference size becomes 150 px.
 */
package com.igaworks.liveops.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Layout sizes are given in pixels of an extra-high-density reference screen (720 px on its short
 * side); this scales them to the device's screen.
 */
public class ApDisplaySetterForXHigh {
    static final double REFERENCE_SHORT_SIDE = 720.0;

    public static double getInverseOfScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / REFERENCE_SHORT_SIDE;
    }
}
