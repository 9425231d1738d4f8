package com.pridalio.android.analytics;

import com.pridalio.android.analytics.common.Analytics;

/**
 * Public entry point of the analytics library; every call is the one declared in Analytics.
 */
public class GameAnalytics extends Analytics {
}
