/*
 * Repeats a "hb" trace on a main-thread Handler. mBeat queues the event and then reposts itself,
 * so once start posts it, it recurs until stop removes the pending post.
 */
package com.pridalio.android.analytics.heartbeat;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.analytics.common.Analytics;

/**
 * Sends a heartbeat event ("hb") every INTERVAL_MILLIS while a session is open. It extends
 * Analytics only to queue through the protected traceAction, which drops the event once the
 * session has closed.
 */
public class HeartBeatManager extends Analytics {
    static final long INTERVAL_MILLIS = 60 * 1000;
    static HeartBeatManager sInstance = new HeartBeatManager();

    /**
     * Bound to the main looper, so beats always run on the UI thread, whichever thread calls start
     * or stop.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            traceAction(traceCommonInformation("hb"));
            // Reposting after the trace keeps one full interval between runs. Example: start at 0
            // gives beats at 60000, 120000 and so on.
            mHandler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public static HeartBeatManager getInstance() {
        return sInstance;
    }

    private HeartBeatManager() {
    }

    /**
     * A call while running starts the interval again rather than adding a second beat.
     */
    public void start() {
        mHandler.removeCallbacks(mBeat);
        // The first beat comes a full interval after start, not at once.
        mHandler.postDelayed(mBeat, INTERVAL_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mBeat);
    }
}
