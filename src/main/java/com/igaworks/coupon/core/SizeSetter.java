/*
 * Turns design pixel sizes into this screen's pixels with calNormPixel. The other two methods,
 * including the text sizes the coupon dialogs set, go through it.
 */
package com.igaworks.coupon.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Scales the coupon dialog's design sizes, given in pixels of a 1080-pixel-wide portrait screen,
 * to this screen: by its shorter side, so the dialog keeps its proportions in both orientations.
 */
public class SizeSetter {
	static final int DESIGN_SCREEN_WIDTH = 1080;

	/**
	 * @param atLeastOne true keeps a nonzero size at one pixel or more, so thin borders stay visible
	 */
	public static int calNormPixel(Context context, int px, boolean atLeastOne) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: on a 720x1280 screen, 24 design pixels become round(24*720/1080) = 16. A
		// 1280x720 landscape screen also gives 16, because the shorter side is used.
		int size = Math.round((float) px * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SCREEN_WIDTH);
		// Example: 1 design pixel on a 480-wide screen is round(0.44) = 0, and atLeastOne makes it
		// 1. A px of 0 stays 0 either way.
		return atLeastOne && px > 0 && size < 1 ? 1 : size;
	}

	/** The same scaling as calNormPixel. */
	public static int convertPixelToDP(Context context, int px, boolean atLeastOne) {
		return calNormPixel(context, px, atLeastOne);
	}

	public static void setTextViewSize(Context context, TextView view, int size) {
		// Set in raw pixels, so the user's font-scale setting does not change these text sizes.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, calNormPixel(context, size, true));
	}
}
