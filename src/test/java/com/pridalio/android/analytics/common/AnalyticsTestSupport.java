/*
 * Gives each test a fresh process. setUp starts StubServer, empties LogServer, installs
 * PlayServices on the Robolectric application and calls restartProcess before handing the
 * application back. restartProcess stops and joins the two worker threads of the current
 * RequestManager before replacing it, then clears the SqlRequestQueue, Settings and Analytics
 * statics. It sits in the library's package so it can write package-private statics, and it uses
 * ReflectionHelpers for private ones. waitFor is how tests observe background delivery, pumping
 * the main looper between polls.
 */
package com.pridalio.android.analytics.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.utils.InformationUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.device.PlayServices;
import stubs.server.LogServer;
import stubs.server.StubServer;

/**
 * Starts the stand-ins, and puts the library's process-wide state back to a fresh process start.
 */
public class AnalyticsTestSupport {

    public static Application setUp() throws Exception {
        StubServer.start();
        LogServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.install(app);
        restartProcess();
        return app;
    }

    /** What a process restart clears: every static of the library; preferences and the database stay. */
    public static void restartProcess() throws Exception {
        RequestManager manager = RequestManager.sInstance;
        // Both threads are stopped before the manager is replaced; otherwise an old thread could
        // keep sending into the next test's server counts.
        for (WorkerThread thread : new WorkerThread[] {manager.mRequestWorkerThread, manager.mRequestRecordThread}) {
            if (thread != null) {
                // Clearing the listener first keeps a job that fires during shutdown from being
                // passed on.
                thread.setScheduledJobListener(null);
                thread.stop();
                // Waits at most five seconds for the thread to end; a thread still running after
                // that is left as it is.
                ReflectionHelpers.<Thread>getField(thread, "mThread").join(5000);
            }
        }
        // The constructor is not callable from here, so the new singleton is built through
        // ReflectionHelpers.
        RequestManager.sInstance = ReflectionHelpers.callConstructor(RequestManager.class);
        RequestManager.sInitialized = false;
        SqlRequestQueue.sInitialized = false;
        SqlRequestQueue.sInstance = null;
        ReflectionHelpers.setStaticField(Settings.class, "sInstance", ReflectionHelpers.callConstructor(Settings.class));
        InformationUtil.setPushUserId(null);
        Analytics.sSessionStarted = false;
        Analytics.sInitialized = false;
        Analytics.sMonitoringActivityCount = 0;
        Analytics.isDebugging = false;
        Analytics.sUseLoggingUserId = false;
        Analytics.sCampginUserIdSetted = false;
        Analytics.sDeviceIdCollected = false;
        Analytics.sLoggingUserIdSetted = false;
        Analytics.sDeliveredPushUserId = false;
        Analytics.sKeepingTraceSended = false;
        // Null, as before the first initializeSdk.
        Analytics.sApplicationContext = null;
    }

    /** Runs the main looper while waiting, as the app's main thread would, for at most ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs due main-looper tasks; without this, anything posted to the main thread would
            // never run during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to work between polls.
            Thread.sleep(20);
        }
    }
}
