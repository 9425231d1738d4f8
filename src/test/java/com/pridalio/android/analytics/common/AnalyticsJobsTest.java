/*
 * Drives the public Analytics calls end to end and reads the events LogServer received, keyed by
 * their action string. It covers initialisation results and their messages, the events of one
 * session, and identified events held until a logging user id is set. It also covers campaign
 * events refused outside a session, and referrers and the push user id sent only once. setUp
 * builds an activity whose launch intent carries the extras cid and psq, which reappear as cpid
 * and seq in the event extras. Restarts go through AnalyticsTestSupport.restartProcess, which
 * keeps preferences and the database, so anything that must be sent only once is checked across a
 * restart.
 */
package com.pridalio.android.analytics.common;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pridalio.android.analytics.common.utils.InformationUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubs.device.PlayServices;
import stubs.server.LogServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    Application app;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        app = AnalyticsTestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class,
                new Intent(app, Activity.class).putExtra("cid", "cp-9").putExtra("psq", "3")).setup().get();
    }

    void startSession(boolean useLoggingUserId) throws Exception {
        assertEquals(Analytics.S_SUCCESS, Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", useLoggingUserId));
        Analytics.traceActivation(activity);
        // Waiting here keeps the activation checks from racing the device id lookup; the
        // activation is expected to carry the advertising id in did and track-id.
        waitFor("device id", () -> Analytics.sDeviceIdCollected);
    }

    /**
     * Returns all events of the action, not only new ones, once at least count have arrived; a
     * later call with a higher count therefore waits for new ones.
     */
    List<JSONObject> received(String action, int count) throws Exception {
        waitFor(count + " \"" + action + "\"", () -> LogServer.events(action).size() >= count);
        return LogServer.events(action);
    }

    @Test
    public void initializeReportsEachOutcome() throws Exception {
        // A null app id is rejected without initialising, so the next call still succeeds.
        assertEquals(Analytics.E_APP_ID_IS_EMPTY, Analytics.initializeSdk(app, null, "ent-1", "2.0", false));
        assertEquals(Analytics.S_SUCCESS, Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", false));
        // Any second call answers W_ALREADY_INITIALIZED, even with another app id.
        assertEquals(Analytics.W_ALREADY_INITIALIZED, Analytics.initializeSdk(app, "app-2", "ent-1", "2.0", false));
        assertEquals("Was already Initalized", Analytics.getResultMessage(Analytics.W_ALREADY_INITIALIZED));
        assertEquals("Application id cannot be empty", Analytics.getResultMessage(Analytics.E_APP_ID_IS_EMPTY));
        // Codes without a message share one fixed text.
        assertEquals("Unsupported Error Code", Analytics.getResultMessage(12345));

        AnalyticsTestSupport.restartProcess();
        // After the restart, removing the appstore entry from the package's meta-data makes
        // initialisation fail with E_MANIFEST_APPSTORE_MISSING.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.pridalio.android.analytics.appstore");
        // Both the literal and the constant are checked, so changing the constant's value breaks
        // this test.
        assertEquals(32780, Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", false));
        assertEquals(Analytics.E_MANIFEST_APPSTORE_MISSING, 32780);
        assertEquals("appstore meta tag is missing check AndroidManifest.xml", Analytics.getResultMessage(32780));
    }

    @Test
    public void sessionSendsInstallStartActivationHeartbeatsAndDeactivation() throws Exception {
        // Debug mode shows up in the activation as debug "on".
        Analytics.setDebugMode(true);
        startSession(false);
        JSONObject activation = received("a", 1).get(0);
        assertEquals("cp-9", activation.getJSONObject("ex").getString("cpid"));
        // The psq extra was put as the string "3" but arrives as the number 3.
        assertEquals(3, activation.getJSONObject("ex").getInt("seq"));
        assertEquals(PlayServices.advertisingId(), activation.getString("did"));
        assertEquals(PlayServices.advertisingId(), activation.getJSONObject("ex").getString("track-id"));
        assertEquals("app-1", activation.getString("aid"));
        assertEquals("ent-1", activation.getString("cid"));
        assertEquals("GOOGLE", activation.getString("store"));
        assertEquals("Android", activation.getString("os"));
        assertEquals(Analytics.getVersion(), activation.getString("kv"));
        assertEquals("on", activation.getString("debug"));
        // The first start sends one install event, i.
        assertEquals(1, received("i", 1).size());
        assertEquals("cp-9", received("s", 1).get(0).getJSONObject("ex").getString("cpid"));

        // Advances the main looper's clock by 125 s at once; exactly two heartbeats are expected
        // in that span, since the count is asserted equal, not at least.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(2, received("hb", 2).size());
        Analytics.traceDeactivation(activity);
        assertTrue(received("d", 1).get(0).has("du"));
        assertFalse(Analytics.isActive());
        // Another 125 s after the session ended; the count of two below shows that heartbeats
        // stopped with the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        // With the session closed this call answers E_SESSION_CLOSED, as
        // campaignEventsNeedAnOpenSession checks, so it adds no event.
        Analytics.traceCampaignClick("after-session");
        received("d", 1);
        assertEquals(2, LogServer.events("hb").size());

        // the next start of the app is no new install
        AnalyticsTestSupport.restartProcess();
        startSession(false);
        received("a", 2);
        // Still one install event in total, because the stored state survives restartProcess.
        assertEquals(1, LogServer.events("i").size());
    }

    @Test
    public void loggingUserIdHoldsIdentifiedEventsUntilSet() throws Exception {
        // Rejected before initialisation.
        assertEquals(Analytics.E_NOT_INITIALIZED, Analytics.setUserId("player-7", false));
        // With useLoggingUserId on, events that need a user id are held back.
        startSession(true);
        received("ia", 1);
        // Until the id is set, only ia events reach the server.
        for (JSONObject event : LogServer.events()) {
            assertEquals("ia", event.getString("t"));
        }
        assertEquals(Analytics.S_SUCCESS, Analytics.setUserId("player-7", false));
        // Setting the id releases the held start and activation, both carrying it as uid.
        assertEquals("player-7", received("s", 1).get(0).getString("uid"));
        assertEquals("player-7", received("a", 1).get(0).getString("uid"));
    }

    @Test
    public void campaignEventsNeedAnOpenSession() throws Exception {
        startSession(false);
        received("a", 1);
        Analytics.traceCampaignClick("c1");
        Analytics.traceCampaignAchievement("c2");
        Analytics.traceCampaignReward("c3");
        Analytics.traceCampaignExposure("c4");
        Analytics.traceRewardClick("c5");
        // The order matches the five trace calls above: click c, achievement h, reward w, exposure
        // x, reward click wc.
        String[] actions = {"c", "h", "w", "x", "wc"};
        for (int i = 0; i < actions.length; i++) {
            assertEquals("c" + (i + 1), received(actions[i], 1).get(0).getString("cpid"));
        }
        Analytics.traceDeactivation(activity);
        received("d", 1);
        // After the deactivation the session is closed, so campaign calls answer E_SESSION_CLOSED.
        assertEquals(Analytics.E_SESSION_CLOSED, Analytics.traceCampaignClick("late"));
        Analytics.traceActivation(activity);
        received("a", 2);
        // a second activity that comes and goes leaves the session open
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.traceActivation(second);
        Analytics.traceDeactivation(second);
        assertTrue(Analytics.isActive());
        // Only c1 went out; the late click was not stored for later.
        assertEquals(1, LogServer.events("c").size());
    }

    @Test
    public void referrersAreSentOnceAcrossRestarts() throws Exception {
        // Seeds the preferences as an earlier run would have left them, before the SDK starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("INSTALL_REFERRER_URL", "utm_source=store")
                .putString("FACEBOOK_DEEPLINK_INFO", "fb://campaign/5").commit();
        startSession(false);
        received("a", 1);
        assertEquals(Analytics.S_SUCCESS, Analytics.traceInstallationReferrer("utm_source=direct"));
        // Three ir events: the stored install referrer first, then the stored deep link, then the
        // one traced directly.
        List<JSONObject> referrers = received("ir", 3);
        assertEquals("utm_source=store", referrers.get(0).getString("inpath"));
        assertEquals("fb://campaign/5", referrers.get(1).getString("inpath"));
        assertEquals("utm_source=direct", referrers.get(2).getString("inpath"));
        // The deep link also goes out once as iar.
        assertEquals("fb://campaign/5", received("iar", 1).get(0).getString("inpath"));

        AnalyticsTestSupport.restartProcess();
        startSession(false);
        received("a", 2);
        // After a restart with the same preferences, neither referrer kind is sent again.
        assertEquals(3, LogServer.events("ir").size());
        assertEquals(1, LogServer.events("iar").size());
    }

    @Test
    public void pushUserIdGoesOutOncePerProcess() throws Exception {
        // Set before the session starts; restartProcess clears it along with the other statics.
        InformationUtil.setPushUserId("push-token-1");
        startSession(false);
        assertEquals("push-token-1", received("k", 1).get(0).getString("tk"));
        Analytics.traceDeactivation(activity);
        Analytics.traceActivation(activity);
        received("a", 2);
        // A second activation in the same process does not resend the id; restartProcess clears
        // sDeliveredPushUserId and the id, so each test starts with nothing sent.
        assertEquals(1, LogServer.events("k").size());
    }
}
