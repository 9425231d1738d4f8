/*
 * Checks that events the server refuses are kept and sent later, both across a simulated process
 * restart and while the sender is stopped. It also checks that the local log table holds at most a
 * hundred rows and skips expired ones. Each test begins with AnalyticsTestSupport.setUp, which
 * clears LogServer and the library's statics. The delivery test drives everything through the
 * public Analytics calls and polls LogServer with waitFor. The store test works on
 * AnalyticsSQLHelper directly and never initialises the SDK.
 */
package com.pridalio.android.analytics.common;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.model.dao.AnalyticsSQLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LogServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeliveryTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = AnalyticsTestSupport.setUp();
    }

    /**
     * Asserts S_SUCCESS, so it can run only once per simulated process; a second call needs
     * restartProcess first, because initialisation otherwise answers W_ALREADY_INITIALIZED.
     */
    void startSession() throws Exception {
        assertEquals(Analytics.S_SUCCESS, Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", false));
        Analytics.traceActivation(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void refusedEventsAreRetriedAndSurviveARestart() throws Exception {
        // The first request is refused, so the activation stays stored and the sender enters its
        // retry wait.
        LogServer.failNext(1);
        startSession();
        waitFor("a refused request", () -> LogServer.requests() >= 1);
        // Gives the sender time to settle into that wait, so the click below measures a wake-up
        // rather than racing the first retry.
        Thread.sleep(300);
        // a new event wakes the sender out of its 10 s wait
        long woken = System.currentTimeMillis();
        Analytics.traceCampaignClick("soon");
        waitFor("the campaign click", () -> LogServer.events("c").size() == 1);
        // Five seconds is well under the ten-second wait, so passing shows that the click woke the
        // sender early.
        assertTrue(System.currentTimeMillis() - woken < 5000);
        // Exactly one activation: the refused one was resent once, not duplicated.
        assertEquals(1, LogServer.events("a").size());

        // From here every request is refused.
        LogServer.failNext(1000);
        Analytics.traceCampaignClick("kept");
        // Each delivered request carries at least one event, and one refusal is already counted,
        // so requests reach events plus two only after the kept click has been tried and refused
        // at least once.
        waitFor("a refused request", () -> LogServer.requests() >= LogServer.events().size() + 2);
        // Statics are reset but the database stays, so the click can only come back from storage.
        AnalyticsTestSupport.restartProcess();
        LogServer.failNext(0);
        startSession();
        waitFor("the kept click", () -> LogServer.events("c").size() == 2);
        // Index 1 follows the earlier "soon" click, so the stored row kept its payload through the
        // restart.
        assertEquals("kept", LogServer.events("c").get(1).getString("cpid"));
        waitFor("the new activation", () -> LogServer.events("a").size() == 2);

        // an event while the sender is stopped is kept for the next start
        RequestManager.getInstance().stop();
        assertEquals(Analytics.S_SUCCESS, Analytics.traceCampaignClick("while stopped"));
        RequestManager.getInstance().start();
        waitFor("the click kept while stopped", () -> LogServer.events("c").size() == 3);
    }

    @Test
    public void storeKeepsTheNewestHundredAndDropsExpiredRows() throws Exception {
        AnalyticsSQLHelper store = new AnalyticsSQLHelper(app);
        // Five rows more than the cap of a hundred, numbered 0 to 104 in their payload.
        for (int i = 0; i < 105; i++) {
            RequestData data = new RequestData();
            data.setJsonData("{\"n\":" + i + "}");
            store.addLog(data);
        }
        assertEquals(100, store.getLogCount());
        RequestData first = store.getFirstLog();
        // The head is n=5, so the five oldest rows (0 to 4) were the ones dropped.
        assertEquals(5, new JSONObject(first.getJsonData()).getInt("n"));

        // Moves the head's expiry into the past.
        store.getWritableDatabase().execSQL("UPDATE analytics_logs SET expire = ? WHERE seq_id = ?",
                new Object[] {"2000-01-01 00:00:00", first.getId()});
        // An expired head is deleted and reported as null instead of being skipped in the same
        // call: the count drops to 99, and the next call gives n=6.
        assertNull(store.getFirstLog());
        assertEquals(99, store.getLogCount());
        assertEquals(6, new JSONObject(store.getFirstLog().getJsonData()).getInt("n"));

        // a head whose expire value cannot be parsed is still returned, so trimming goes on
        store.getWritableDatabase().execSQL("UPDATE analytics_logs SET expire = ? WHERE seq_id = ?",
                new Object[] {"garbled", store.getFirstLog().getId()});
        assertEquals(6, new JSONObject(store.getFirstLog().getJsonData()).getInt("n"));
        store.addLog(new RequestData());
        store.addLog(new RequestData());
        // 99 plus two is 101, so one row is trimmed back to 100; the head becoming n=7 shows that
        // the row with the garbled expiry was the one dropped.
        assertEquals(100, store.getLogCount());
        assertEquals(7, new JSONObject(store.getFirstLog().getJsonData()).getInt("n"));
    }
}
