/*
 * Measures elapsed wall-clock time between a start and a stop that share a string key. One
 * process-wide instance holds the start times in a map. Both methods are synchronized on that
 * instance, so calls from several threads never interleave on the map.
 */
package com.pridalio.android.analytics.common.utils;

import java.util.HashMap;

/**
 * Named timers, in milliseconds.
 */
public class TimeLapseRecorder {
    static TimeLapseRecorder sInstance = new TimeLapseRecorder();
    final HashMap<String, Long> mStartTimes = new HashMap<String, Long>();

    public static TimeLapseRecorder getIntance() {
        return sInstance;
    }

    /**
     * @param restart whether a timer already running under this key starts again from now
     */
    public synchronized void startTimer(String key, boolean restart) {
        // Without restart, a second start keeps the first start time, so the measured lapse covers
        // the earliest start.
        if (restart || !mStartTimes.containsKey(key)) {
            mStartTimes.put(key, System.currentTimeMillis());
        }
    }

    /**
     * @return the milliseconds since the timer started, or -1 when it is not running
     */
    public synchronized long stopTimer(String key) {
        // Removing the entry pairs each start with one stop, so a second stop for the same key
        // returns -1. Example: a start at 1000 and a stop at 1250 return 250.
        Long start = mStartTimes.remove(key);
        if (start == null) {
            return -1;
        }
        return System.currentTimeMillis() - start;
    }
}
