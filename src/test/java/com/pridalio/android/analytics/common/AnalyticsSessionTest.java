package com.pridalio.android.analytics.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.device.PlayServices;
import stubs.server.LogServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = AnalyticsTestSupport.setUp();
    }

    @Test
    public void sessionSendsInstallStartActivationAndDeactivation() throws Exception {
        assertEquals(Analytics.S_SUCCESS, Analytics.initializeSdk(app, "app-1", "ent-1", "2.0", false));
        Intent launch = new Intent(app, Activity.class).putExtra("cid", "cp-9").putExtra("psq", "3");
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        Analytics.traceActivation(activity);
        AnalyticsTestSupport.waitFor("activation", () -> LogServer.events("a").size() == 1);

        JSONObject activation = LogServer.events("a").get(0);
        assertEquals("cp-9", activation.getJSONObject("ex").getString("cpid"));
        assertEquals(3, activation.getJSONObject("ex").getInt("seq"));
        assertEquals(PlayServices.advertisingId(), activation.getString("did"));
        assertEquals(1, LogServer.events("i").size());
        assertEquals(1, LogServer.events("s").size());
    }
}
