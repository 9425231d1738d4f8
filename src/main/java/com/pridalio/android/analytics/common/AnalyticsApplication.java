package com.pridalio.android.analytics.common;

import android.app.Application;

/**
 * Application class
 */
public abstract class AnalyticsApplication extends Application {
}
