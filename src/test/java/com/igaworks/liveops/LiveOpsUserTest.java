/*
 * Robolectric tests of IgawLiveOps and LiveOpsUser against LiveOpsServer and PlayServices, each
 * starting from LiveOpsTestSupport.setUp. Most tests log in with loggedIn and act through the
 * public IgawLiveOps calls. They then poll server records, request counts and LiveOpsCommonDAO
 * preferences, which background work updates. restartProcess inside a test stands for a second app
 * start with preferences kept. Fixed sleeps appear only where a test must show that a request did
 * not happen.
 */
package com.igaworks.liveops;

import static com.igaworks.liveops.LiveOpsTestSupport.loggedIn;
import static com.igaworks.liveops.LiveOpsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igaworks.IgawCommon;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.liveops.cache.UserPropertyCache;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.dao.PopupClickRestoreDAO;
import com.igaworks.liveops.dao.RestoreUpdateConversionDAO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.PlayServices;
import stubs.server.LiveOpsServer;

/**
 * LiveOps: initialize and login, targeting data, push enable, FCM token, resume, conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOpsUserTest {
    Application app;
    /**
     * The shared DAO, used both to seed and to read the stored push flags, ad id and tokens.
     */
    LiveOpsCommonDAO dao = LiveOpsCommonDAO.getInstance();

    @Before
    public void setUp() throws Exception {
        app = LiveOpsTestSupport.setUp();
    }

    /**
     * Opens a private preferences file by name, to inspect what the library stored.
     */
    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void initializeLogsInAndRegistersForPush() throws Exception {
        final String[] registered = {null};
        // The listener keeps the registration id it is handed, so the test can compare it with
        // PlayServices.
        IgawLiveOps.setRegistrationIdEventListener(id -> registered[0] = id);
        IgawLiveOps.initialize(app, "111,222");
        // serve is called on every poll so PlayServices answers while the test waits; its result
        // is only checked to be non-negative.
        waitFor("registration", () -> PlayServices.serve(app) >= 0 && registered[0] != null);
        assertEquals(PlayServices.registrationId("111,222"), registered[0]);
        // the player signs in only after the device's registration reached the server
        waitFor("the registration sent", () -> LiveOpsServer.requests("/push/registration") == 1);
        IgawCommon.setUserId("u1");
        waitFor("login", () -> LiveOpsUser.getLiveOpsUser() != null);
        JSONObject user = LiveOpsServer.user("uid", "u1");
        assertEquals(PlayServices.advertisingId(), user.getString("adid"));
        // The server's puid must equal the value DeviceIDManger's getAESPuid gives for this app.
        assertEquals(DeviceIDManger.getInstance(app).getAESPuid(app), user.getString("puid"));
        assertEquals(user.getString("objectId"), LiveOpsUser.getLiveOpsUser().getString("objectId"));
        waitFor("the token on the server", () -> registered[0].equals(LiveOpsServer.user("uid", "u1").optString("token")));
        // The restart below depends on this valid cache entry, keyed by the user's adid.
        waitFor("the login cached", () -> UserPropertyCache.getInstance().getUserpUserPropertyCacheModel(app, user.getString("adid")).isValidCache);

        // next start: the stored user id logs in again, from the cache while it is fresh
        LiveOpsTestSupport.restartProcess();
        IgawLiveOps.initialize(app);
        waitFor("login from the cache", () -> LiveOpsUser.getLiveOpsUser() != null);
        assertEquals(user.getString("objectId"), LiveOpsUser.getLiveOpsUser().getString("objectId"));
        // Still one login request in total, because the second start logged in from the cache and
        // not through the server.
        assertEquals(1, LiveOpsServer.requests("/users/login"));
    }

    @Test
    public void loginAfterAnAdIdChangeMovesTheUserFirst() throws Exception {
        loggedIn(app);
        LiveOpsTestSupport.restartProcess();
        // Clearing the property cache forces a server login, and the stored adid old-adid now
        // differs from PlayServices' id.
        app.getSharedPreferences(LiveOpsUser.LIVEOPS_USER_PROPERTY_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
        dao.setAdid(app, "old-adid");
        IgawLiveOps.initialize(app);
        waitFor("login", () -> LiveOpsUser.getLiveOpsUser() != null);
        // Exactly one adid move is recorded, from old-adid to the current id, and login runs after
        // it for two logins in all.
        assertEquals("[old-adid -> " + PlayServices.advertisingId() + "]", LiveOpsServer.adidChanges().toString());
        assertEquals(PlayServices.advertisingId(), dao.getAdid(app));
        assertEquals(2, LiveOpsServer.requests("/users/login"));
    }

    @Test
    public void aRefusedLoginIsReportedToTheListener() throws Exception {
        LiveOpsServer.failNext(1);
        final Boolean[] result = {null};
        // Calls LiveOpsUser.login directly; failNext(1) makes the server refuse it, and the
        // listener must get false.
        LiveOpsUser.login(app, "u1", isSuccess -> result[0] = isSuccess);
        waitFor("the login result", () -> result[0] != null);
        assertFalse(result[0]);
    }

    @Test
    public void targetingDataIsSentWhenChanged() throws Exception {
        loggedIn(app);
        // One key is set per value type: String, int, long, float and boolean.
        IgawLiveOps.setTargetingData(app, "s", "v");
        IgawLiveOps.setTargetingData(app, "i", 1);
        IgawLiveOps.setTargetingData(app, "l", 2L);
        IgawLiveOps.setTargetingData(app, "f", 0.1f);
        IgawLiveOps.setTargetingData(app, "b", true);
        // The empty key is expected never to reach the server, as checked below.
        IgawLiveOps.setTargetingData(app, "", "ignored");
        // flush sends the pending data; the wait keys on b, the last value set.
        IgawLiveOps.flush(app);
        waitFor("the saved data", () -> LiveOpsServer.user("uid", "u1").has("b"));
        LiveOpsTestSupport.saveEnded();
        JSONObject user = LiveOpsServer.user("uid", "u1");
        assertEquals("v", user.get("s"));
        assertEquals(1, user.get("i"));
        // longValue is compared because the parsed JSON may hold 2 as an Integer rather than a
        // Long.
        assertEquals(2L, ((Number) user.get("l")).longValue());
        // The float reached the server as exactly 0.1, not as its widened double
        // 0.10000000149011612.
        assertEquals(0.1, user.get("f"));
        assertEquals(true, user.get("b"));
        assertFalse(user.has(""));

        // unchanged (0.1f again) sends nothing; a changed value alone goes
        int saves = LiveOpsServer.requests("/users/save");
        IgawLiveOps.setTargetingData(app, "f", 0.1f);
        IgawLiveOps.flush(app);
        IgawLiveOps.setTargetingData(app, "i", 5);
        IgawLiveOps.flush(app);
        waitFor("the changed value", () -> LiveOpsServer.user("uid", "u1").getInt("i") == 5);
        // The sleep leaves time for any extra save to arrive, so the count must show exactly one
        // new /users/save.
        Thread.sleep(300);
        assertEquals(saves + 1, LiveOpsServer.requests("/users/save"));

        // a rejected save drops the keys it sent
        LiveOpsServer.failNext(1);
        IgawLiveOps.setTargetingData(app, "r", "x");
        IgawLiveOps.flush(app);
        // The rejected key is removed from the targeting-data preferences, so it is not resent
        // later.
        waitFor("the rejected key dropped", () -> !prefs(LiveOpsUser.LIVEOPS_TARGET_DATA_SP).contains("r"));
        assertFalse(LiveOpsServer.user("uid", "u1").has("r"));
    }

    @Test
    public void pushEnableReachesTheServerAndOfflineWaitsForResume() throws Exception {
        loggedIn(app);
        // Push off reaches the server as pushEnable false, and the push delivered afterwards posts
        // no notification.
        IgawLiveOps.enableService(app, false);
        waitFor("push off on the server", () -> LiveOpsServer.user("uid", "u1").has("pushEnable"));
        assertFalse(LiveOpsServer.user("uid", "u1").getBoolean("pushEnable"));
        LiveOpsTestSupport.push(app, "ck", "11", "title", "t", "msg", "m");
        assertEquals(0, LiveOpsTestSupport.notifications(app).getActiveNotifications().length);

        // While offline, enableService(true) only changes local state. drainQueue lets the queued
        // work run, after which the local flag is on and a temporary value is left pending.
        LiveOpsTestSupport.setOnline(app, false);
        IgawLiveOps.enableService(app, true);
        LiveOpsTestSupport.drainQueue();
        assertTrue(dao.getLocalPushEnable(app));
        assertTrue(dao.hasTemporaryGcmPushEnable(app));
        LiveOpsTestSupport.setOnline(app, true);
        // Back online, resume sends the pending value and only then clears the temporary flag.
        IgawLiveOps.resume(app);
        waitFor("push on on the server", () -> LiveOpsServer.user("uid", "u1").getBoolean("pushEnable"));
        waitFor("the pending value cleared", () -> !dao.hasTemporaryGcmPushEnable(app));
    }

    @Test
    public void fcmTokenIsRegisteredAndRetriedAfterAnAdIdUpdate() throws Exception {
        loggedIn(app);
        // The empty token is registered before tok1, and the server and stored record below must
        // hold tok1.
        IgawLiveOps.registerFCMToken(app, "");
        IgawLiveOps.registerFCMToken(app, "tok1");
        waitFor("tok1 on the server", () -> "tok1".equals(LiveOpsServer.user("uid", "u1").optString("token")));
        SharedPreferences common = prefs(LiveOpsCommonDAO.PREFERENCES);
        // The wait ends when expiration_time appears in the common preferences.
        waitFor("tok1 stored", () -> common.contains("expiration_time"));
        assertEquals("tok1", dao.getGCMRegistrationId(app));
        assertEquals(1, common.getInt("app_version", 0));
        long week = 7 * 24 * 60 * 60 * 1000L;
        // The expiry is about a week ahead: 7*24*60*60*1000 = 604800000 ms, allowed to differ by
        // up to 60000 ms.
        assertTrue(Math.abs(common.getLong("expiration_time", 0) - (System.currentTimeMillis() + week)) < 60000);
        assertEquals("", dao.get3rdGCMRegistrationId(app));

        // A stale stored adid makes tok2 go to the 3rd registration id while the ad id is updated.
        dao.setAdid(app, "old-adid");
        IgawLiveOps.registerFCMToken(app, "tok2");
        waitFor("the ad id update", () -> dao.getAdid(app).equals(PlayServices.advertisingId()));
        assertEquals("tok2", dao.get3rdGCMRegistrationId(app));
        // The server keeps tok1 until resume sends tok2.
        assertEquals("tok1", LiveOpsServer.user("uid", "u1").optString("token"));
        IgawLiveOps.resume(app);
        waitFor("tok2 on the server", () -> "tok2".equals(LiveOpsServer.user("uid", "u1").optString("token")));

        // a newer token is not undone by a later resume
        IgawLiveOps.registerFCMToken(app, "tok3");
        waitFor("tok3 stored", () -> "tok3".equals(dao.getGCMRegistrationId(app)));
        int sent = LiveOpsServer.requests("/push/registration");
        IgawLiveOps.resume(app);
        Thread.sleep(7000); // resume's 3 s delay, then the token send's own
        // The request count is unchanged and the server still has tok3, so the later resume did
        // not send the older tok2.
        assertEquals(sent, LiveOpsServer.requests("/push/registration"));
        assertEquals("tok3", LiveOpsServer.user("uid", "u1").optString("token"));
    }

    @Test
    public void resumeResendsWhatWasKept() throws Exception {
        loggedIn(app);
        // Seeds four kinds of kept work: a popup click with ck 77, a pending push-enable value, a
        // conversion backup (101, 7), and targeting data level 9.
        PopupClickRestoreDAO.addRestoreConversion(app, "1", "{\"ck\":\"77\",\"spaceId\":\"space1\",\"campaignId\":\"c1\"}");
        dao.setLocalPushEnable(app, false);
        dao.setTemporaryGcmPushEnable(app, false);
        RestoreUpdateConversionDAO.getInstance().backup(app, 101, 7);
        LiveOpsUser.setTargetData2SP(app, "level", 9);
        // One resume must send all four; each wait checks one of them on the server.
        IgawLiveOps.resume(app);
        waitFor("the click", () -> LiveOpsServer.clicks().size() == 1);
        waitFor("the conversion", () -> LiveOpsServer.conversions().size() == 1);
        waitFor("push enable", () -> LiveOpsServer.user("uid", "u1").has("pushEnable"));
        waitFor("the targeting data", () -> LiveOpsServer.user("uid", "u1").optInt("level") == 9);
        assertEquals("77", LiveOpsServer.clicks().get(0).get("ck"));
        assertEquals(101, LiveOpsServer.conversions().get(0).getLong("ck"));
        // The backup is removed once its conversion has been sent.
        waitFor("the conversion cleared", () -> !RestoreUpdateConversionDAO.getInstance().needRestore(app));
    }

    @Test
    public void conversionRetriesStopAfterThree() throws Exception {
        loggedIn(app);
        RestoreUpdateConversionDAO restore = RestoreUpdateConversionDAO.getInstance();
        // Four backups of the same conversion raise the retry count to 4, past the limit of three
        // in the test name.
        for (int i = 0; i < 4; i++) restore.backup(app, 101, 7);
        assertEquals(4, restore.getRetryTime(app));
        IgawLiveOps.resume(app);
        // resume drops the backup instead of sending it, so the server gets no conversion.
        waitFor("the conversion dropped", () -> !restore.needRestore(app));
        assertEquals(0, LiveOpsServer.conversions().size());
    }

    @Test
    public void openingTheAppFromAPushSendsItsConversionOnce() throws Exception {
        loggedIn(app);
        LiveOpsTestSupport.push(app, "ck", "101", "sub_ck", "7", "title", "t", "msg", "m");
        // A tap intent whose deeplink JSON extra is present but null.
        Intent tap = new Intent().putExtra(IgawLiveOps.LIVEOPS_DEEPLINK_JSON_KEY, (String) null);
        // The first conversion send fails and is kept for restore, as the next wait checks.
        LiveOpsServer.failNext(1);
        IgawLiveOps.onNewIntent(app, tap);
        waitFor("the failed conversion kept", () -> RestoreUpdateConversionDAO.getInstance().needRestore(app));
        // A second tap and a resume follow; the server must end with exactly one conversion,
        // carrying ck 101, sub_ck 7, uid, appkey and puid.
        IgawLiveOps.onNewIntent(app, tap);
        IgawLiveOps.resume(app);
        waitFor("the conversion", () -> LiveOpsServer.conversions().size() == 1);
        JSONObject conversion = LiveOpsServer.conversions().get(0);
        assertEquals(101, conversion.getLong("ck"));
        assertEquals(7, conversion.getLong("sub_ck"));
        assertEquals("u1", conversion.getString("uid"));
        assertEquals("game-app-key", conversion.getString("appkey"));
        assertNotNull(conversion.getString("puid"));
        // The short wait lets a duplicate send show in the count before the final check.
        Thread.sleep(300);
        assertEquals(1, LiveOpsServer.conversions().size());
    }
}
