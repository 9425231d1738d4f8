/*
 * Checks the sender's retry back-off while every request fails, by reading the worker's
 * package-visible fields. The observed numbers fit a wait of retry count × 10 s, after which the
 * count doubles up to 3600. Count 1 gives 10000 ms and then 2; count 2 gives 20000 ms and then 4;
 * count 2048 gives 20480000 ms and then 3600 instead of 4096. Interrupting the worker's thread
 * cuts a wait short so the next failure comes at once, and awake() brings the count back to 1.
 */
package com.pridalio.android.analytics.job;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.AnalyticsTestSupport;
import com.pridalio.android.analytics.common.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.LogServer;

@RunWith(RobolectricTestRunner.class)
public class RequestWorkerThreadTest {

    @Test
    public void failuresDoubleTheWaitUpToTheCapAndAwakeResetsIt() throws Exception {
        Application app = AnalyticsTestSupport.setUp();
        LogServer.failNext(1000);
        Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", false);
        Analytics.traceActivation(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor("the sender", () -> ReflectionHelpers.getField(RequestManager.getInstance(), "mRequestWorkerThread") != null);
        final RequestWorkerThread worker = ReflectionHelpers.getField(RequestManager.getInstance(), "mRequestWorkerThread");

        waitFor("first failure", () -> worker.mWaitingForRetryMilliSecond == 10000);
        ReflectionHelpers.<Thread>getField(worker, "mThread").interrupt();
        waitFor("second failure", () -> worker.mWaitingForRetryMilliSecond == 20000);
        assertEquals(4, worker.mRetryCount);
        // Set just past half the cap, so the next doubling to 4096 would overshoot 3600.
        worker.mRetryCount = 2048;
        ReflectionHelpers.<Thread>getField(worker, "mThread").interrupt();
        waitFor("capped failure", () -> worker.mWaitingForRetryMilliSecond == 20480000);
        assertEquals(3600, worker.mRetryCount);

        LogServer.failNext(0);
        worker.awake();
        waitFor("delivery after awake", () -> !LogServer.events("a").isEmpty() && !worker.mShouldWaitForFail);
        assertEquals(1, worker.mRetryCount);
    }
}
