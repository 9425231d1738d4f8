/*
 * Shared setup and helpers for the IgawLiveOps tests. restartProcess resets static fields across
 * IgawLiveOps, LiveOpsUser, LiveOpsPushService, PushServiceImpl, PopUpHandler and others, so a
 * test, or a second start inside one test, sees no state from before while preferences stay.
 * loggedIn, push, posted, setOnline and drainQueue drive the library or device state. waitFor
 * polls while idling the main looper, as the app's own main thread would run posted results.
 */
package com.igaworks.liveops;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.igaworks.IgawCommon;
import com.igaworks.dao.CoreIDDAO;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.PushMsgList;
import com.igaworks.liveops.livepopup.PopUpHandler;
import com.igaworks.liveops.net.PopupTrackingHttpManager;
import com.igaworks.liveops.pushservice.LiveOpsPushService;
import com.igaworks.liveops.pushservice.LiveOpsReceiver;
import com.igaworks.liveops.pushservice.PushServiceImpl;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.device.PlayServices;
import stubs.server.ArtServer;
import stubs.server.LiveOpsServer;
import stubs.server.StubServer;

/**
 * Starts the stand-ins and puts LiveOps' process-wide state back to a fresh process start.
 */
public class LiveOpsTestSupport {

    public static Application setUp() throws Exception {
        StubServer.start();
        LiveOpsServer.reset();
        ArtServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Installs PlayServices on the application before restartProcess and before any
        // IgawLiveOps call in a test.
        PlayServices.install(app);
        restartProcess();
        return app;
    }

    /** What a process restart clears: LiveOps' statics; preferences stay. */
    public static void restartProcess() {
        for (String field : new String[] {"isInitialized", "mRetry", "mHandler"}) {
            // mRetry goes back to 0, isInitialized to false and mHandler to null. setStaticField
            // writes these private fields by reflection, unboxing the values for primitive fields.
            ReflectionHelpers.setStaticField(IgawLiveOps.class, field, field.equals("mRetry") ? (Object) 0 : field.equals("isInitialized") ? (Object) false : null);
        }
        for (String field : new String[] {"staticUser", "reflectLiveopsUserOnServer"}) {
            ReflectionHelpers.setStaticField(LiveOpsUser.class, field, null);
        }
        // Both busy flags go to false, so waits such as saveEnded do not see a login or save left
        // running by an earlier test.
        ReflectionHelpers.setStaticField(LiveOpsUser.class, "isOnLogin", false);
        ReflectionHelpers.setStaticField(LiveOpsUser.class, "isOnsaveTargetData", false);
        for (String field : new String[] {"appContext", "lifecycleWatched", "registrationIdEventListener"}) {
            ReflectionHelpers.setStaticField(LiveOpsPushService.class, field, null);
        }
        ReflectionHelpers.setStaticField(PushServiceImpl.class, "notificationCallback", null);
        // Public static payloads, lists and flags are cleared directly, since they outlive a test
        // within the same JVM.
        PushServiceImpl.jsonPayload = null;
        PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity = null;
        PopupTrackingHttpManager.TempProcessedConversionList.clear();
        PushMsgList.setLastConversion(null);
        LiveOpsReceiver.isAppForeground = false;
        CoreIDDAO.getInstance().setGoogleAdId("");
        PopUpHandler.currentPopupCpList = null;
        PopUpHandler.currentPopupCp = null;
        PopUpHandler.popupDialog = null;
        PopUpHandler.dialogOpenner = null;
        PopUpHandler.mLiveOpsPopupEventListener = null;
    }

    /** Initializes LiveOps and logs user u1 in; returns once the server has the user and the data login saves. */
    public static JSONObject loggedIn(Application app) throws Exception {
        // initialize comes first and setUserId then starts the login, which completes in the
        // background.
        IgawLiveOps.initialize(app);
        IgawCommon.setUserId("u1");
        // The wait needs the local user object, the user on the server, and the gp7 key on that
        // server record.
        waitFor("login and its targeting data", () -> LiveOpsUser.getLiveOpsUser() != null
                && LiveOpsServer.user("uid", "u1") != null && LiveOpsServer.user("uid", "u1").has("gp7"));
        // A save can still be in flight when gp7 appears, so saveEnded waits for it before the
        // record is read and returned.
        saveEnded();
        return LiveOpsServer.user("uid", "u1");
    }

    /** Waits for the targeting-data save in flight to end. */
    public static void saveEnded() throws Exception {
        // Reads LiveOpsUser's private flag by reflection; the wait ends when it is false.
        waitFor("the save to end", () -> !ReflectionHelpers.<Boolean>getStaticField(LiveOpsUser.class, "isOnsaveTargetData"));
    }

    /** A push message from the device, with extras given as key, value, key, value... */
    public static void push(Application app, String... extras) throws Exception {
        Bundle payload = new Bundle();
        // Extras come in pairs: push(app, "ck", "11") gives a bundle with ck=11. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < extras.length; i += 2) payload.putString(extras[i], extras[i + 1]);
        PlayServices.deliver(app, "111", payload);
    }

    public static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification posted with this id; waits for it. */
    public static Notification posted(Context context, int id) throws Exception {
        // Polls the shadow NotificationManager until a notification with this id exists, within
        // waitFor's fifteen seconds.
        waitFor("notification " + id, () -> shadowOf(notifications(context)).getNotification(id) != null);
        return shadowOf(notifications(context)).getNotification(id);
    }

    /** The app's launcher activity: the manifest's, else a plain Activity made the launcher. */
    public static ComponentName launcher(Context context) {
        PackageManager pm = context.getPackageManager();
        // When the manifest declares no launcher, a plain Activity is registered with a MAIN and
        // LAUNCHER intent filter so the launch intent can resolve.
        if (pm.getLaunchIntentForPackage(context.getPackageName()) == null) {
            ComponentName activity = new ComponentName(context, Activity.class);
            shadowOf(pm).addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(activity, filter);
        }
        // Asked again after any registration, so the launch intent is non-null in both branches.
        return pm.getLaunchIntentForPackage(context.getPackageName()).getComponent();
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi network. Offline sets no active network, so
        // getActiveNetworkInfo returns null.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Waits until the tasks queued on igawPubQueue so far have run. */
    public static void drainQueue() throws Exception {
        // The one-element array gives the lambda a flag it can set from the queue's thread.
        final boolean[] done = {false};
        // The marker task goes in behind every task already on igawPubQueue.
        IgawCommon.igawPubQueue.execute(() -> done[0] = true);
        waitFor("igawPubQueue", () -> done[0]);
    }

    /** Runs the main looper while waiting, as the app's main thread would, for at most fifteen seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Example: a wait started at time t fails with "timed out waiting for" plus what, on the
        // first false check after t + 15000 ms. Each loop idles the main looper and then sleeps 20
        // ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
