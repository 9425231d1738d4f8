/*
 * Static entry point for LiveOps push. It holds the application context and listeners, starts
 * login and registration once the ad id is read, and passes a registration id from
 * LiveOpsGCMBroadcastReceiver to LiveOpsFcmIIDManager. Client push events are intents aimed at
 * LiveOpsReceiver: clientPush builds one, and schedule turns it into an RTC_WAKEUP alarm keyed by
 * request code. cancelClientPushEvent finds that alarm again by action, receiver and request code.
 * getContext returns null until initialize has run.
 */
package com.igaworks.liveops.pushservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.dao.CoreIDDAO;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.net.BackendRequestManager;
import com.igaworks.liveops.net.ILiveOpsHTTPSCallback;
import com.igaworks.liveops.pushservice.fcm.LiveOpsFcmIIDManager;

import org.json.JSONObject;

/**
 * LiveOps push: registration with Play services, the push-enable value, conversions of pushes
 * that open the app, and local (client) push events.
 */
public class LiveOpsPushService {
    /**
     * Action of the registration request started in initialize; LiveOpsGCMBroadcastReceiver
     * handles the REGISTRATION answer.
     */
    static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    /**
     * Action shared by every client push alarm; LiveOpsReceiver ignores broadcasts with any other
     * action, and cancelClientPushEvent rebuilds this action to find an alarm.
     */
    static final String CLIENT_PUSH = "com.igaworks.liveops.CLIENT_PUSH_EVENT";
    private static final PushServiceImpl framework = new PushServiceImpl();
    private static Context appContext;
    /**
     * The Application that already has a LiveOpsReceiver registered, so a second initialize with
     * the same application does not add the lifecycle callbacks twice.
     */
    private static Application lifecycleWatched;
    private static RegistrationIdEventListener registrationIdEventListener;

    public static PushServiceImpl framework() {
        return framework;
    }

    /** The application context handed to initialize; null before. */
    public static Context getContext() {
        return appContext;
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * Reads the ad id, logs in with the user id stored before, if any, and asks Play services for
     * a push registration for the given senders (comma-separated), if any.
     */
    public static void initialize(Context context, final String senderIds) {
        final Context application = context.getApplicationContext();
        appContext = application;
        // Registers only once per Application and only when the context really is one; otherwise
        // isAppForeground is left as it was.
        if (lifecycleWatched != application && application instanceof Application) {
            lifecycleWatched = (Application) application;
            lifecycleWatched.registerActivityLifecycleCallbacks(new LiveOpsReceiver());
            // an activity resumed before this is not heard of: the flag starts from the process's state
            ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(state);
            // Any importance lower than IMPORTANCE_FOREGROUND starts the flag at false until the
            // next onActivityResumed.
            LiveOpsReceiver.isAppForeground = state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        // Read before the ad id request, so the callback logs in with the id stored at call time;
        // an empty id skips login.
        final String userId = LiveOpsCommonDAO.getInstance().getUserId(application);
        DeviceIDManger.getInstance(application).getAndroidADID(application, new AdvertisingIdClient.ADIDCallbackListener() {
            @Override
            public void onResult(AdvertisingIdClient.AdInfo adInfo) {
                // Login and registration both wait for the ad id callback, so neither runs before
                // the ad id lookup has answered.
                if (!userId.equals("")) {
                    LiveOpsUser.login(application, userId, null);
                }
                if (senderIds != null) {
                    Intent register = new Intent(REGISTER).setPackage(AdvertisingIdClient.PLAY_SERVICES_PACKAGE);
                    // The "app" extra is a PendingIntent created by this app, which carries the
                    // app's identity to Play services; its empty intent only serves as that
                    // carrier.
                    register.putExtra("app", PendingIntent.getBroadcast(application, 0, new Intent(), 0));
                    register.putExtra("sender", senderIds);
                    application.startService(register);
                }
            }
        });
    }

    /** Play services gave the registration id: it goes to the server and the listener. */
    static void onRegistration(Context context, String registrationId) {
        // From LiveOpsGCMBroadcastReceiver this runs in the receiver's onReceive; the listener
        // hears the id only after it has been handed to LiveOpsFcmIIDManager.
        new LiveOpsFcmIIDManager().updateFcmToken(context, registrationId);
        if (registrationIdEventListener != null) {
            registrationIdEventListener.onReceiveRegistrationId(registrationId);
        }
    }

    public static void setRegistrationIdEventListener(RegistrationIdEventListener listener) {
        registrationIdEventListener = listener;
    }

    /** Sends again a push token that could not be sent before; a send that fails keeps it again. */
    public static void resume(Context context) {
        LiveOpsCommonDAO dao = LiveOpsCommonDAO.getInstance();
        String pending = dao.get3rdGCMRegistrationId(context);
        // Resends only a non-empty pending token that differs from the one already recorded;
        // clearing it first means a failed send must store it again to be retried.
        if (!pending.equals("") && !pending.equals(dao.getGCMRegistrationId(context))) {
            dao.set3rdGCMRegistrationId(context, "");
            new LiveOpsFcmIIDManager().updateFcmToken(context, pending);
        }
    }

    /**
     * Sends the push-enable value to the server; the listener hears on the main thread whether it
     * was taken.
     *
     * @throws IllegalStateException while the ad id is not known
     */
    public static void enableService(final Context context, boolean enable, final LiveOpsGCMPushEnableEventListener listener) {
        String adid = LiveOpsCommonDAO.getInstance().getAdid(context);
        // The ad id is looked up in the LiveOps store, then in the core store; if both are empty
        // the call throws before any request is sent.
        if (adid.equals("")) adid = CoreIDDAO.getInstance().getGoogleAdId(context);
        if (adid.equals("")) throw new IllegalStateException("adid is not available yet");
        BackendRequestManager.getBackendRequestManager().updatePushEnable(context, adid, enable, new ILiveOpsHTTPSCallback() {
            @Override
            public void callback(String response, Exception exception) {
                boolean success = false;
                try {
                    // Success needs no exception and a JSON body whose code is 0; unparsable text
                    // or a missing code throws into the catch and counts as failure.
                    success = exception == null && new JSONObject(response).getInt("code") == 0;
                } catch (Exception e) {
                    Log.e("LiveOps", "enableService >> " + e.getMessage());
                }
                final boolean isSuccess = success;
                // The result is posted to the main looper whatever thread the back-end callback
                // used, and the listener's null check also runs there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onEnableService(isSuccess);
                    }
                });
            }
        });
    }

    /** An intent from a push notification's tap sends that push's conversion. */
    public static void onNewIntent(Context context, Intent intent) {
        // Either deep-link extra marks the intent as a push tap; sendConversion does nothing when
        // no push is stored, so calls after the first send nothing.
        if (intent != null && (intent.hasExtra(IgawLiveOps.LIVEOPS_DEEPLINK_JSON_KEY) || intent.hasExtra(IgawLiveOps.LIVEOPS_DEEPLINK_URL_KEY))) {
            framework.sendConversion(context.getApplicationContext());
        }
    }

    public static void setLiveOpsJsonDeeplinkPayloadForUnity(LiveOpsJsonDeeplinkCb callback) {
        // Only stores the listener; PushServiceImpl.jsonPayload is not read here.
        PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity = callback;
    }

    public static void setLiveOpsNotificationCallback(LiveOpsNotificationCallback listener) {
        PushServiceImpl.notificationCallback = listener;
    }

    public static void setNormalClientPushEvent(Context context, long eventTime, String message, int requestCode, boolean repeat) {
        // The type string picks the notification style in LiveOpsReceiver, where "normal" falls to
        // the basic branch; each extra added here uses a key LiveOpsReceiver reads.
        schedule(context, clientPush(context, "normal", eventTime, requestCode, repeat).putExtra("msg", message));
    }

    public static void setBigTextClientPushEvent(Context context, long eventTime, String contentTitle, String contentText, String bigTitle, String bigText, int requestCode, boolean repeat) {
        schedule(context, clientPush(context, "bigText", eventTime, requestCode, repeat).putExtra("title", contentTitle)
                .putExtra("msg", contentText).putExtra("bigTitle", bigTitle).putExtra("bigText", bigText));
    }

    public static void setBigPictureClientPushEvent(Context context, long eventTime, String contentTitle, String contentText, String bigTitle, String bigPictureUrl, int requestCode, boolean repeat) {
        schedule(context, clientPush(context, "bigPicture", eventTime, requestCode, repeat).putExtra("title", contentTitle)
                .putExtra("msg", contentText).putExtra("bigTitle", bigTitle).putExtra("bigPictureUrl", bigPictureUrl));
    }

    public static void cancelClientPushEvent(Context context, int requestCode) {
        // PendingIntent matching compares action, component and request code but not extras, so
        // this finds the alarm that schedule set for the same request code; FLAG_NO_CREATE gives
        // null when there is none, and then nothing is done.
        PendingIntent alarm = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, LiveOpsReceiver.class).setAction(CLIENT_PUSH), PendingIntent.FLAG_NO_CREATE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup for it
            // return null.
            alarm.cancel();
        }
    }

    /**
     * eventTime is wall-clock milliseconds, since RTC_WAKEUP compares it with
     * System.currentTimeMillis; repeat makes LiveOpsReceiver schedule the same event one day later
     * once it fires.
     */
    static Intent clientPush(Context context, String type, long eventTime, int requestCode, boolean repeat) {
        return new Intent(context, LiveOpsReceiver.class).setAction(CLIENT_PUSH).putExtra("type", type)
                .putExtra("eventTime", eventTime).putExtra("requestCode", requestCode).putExtra("repeat", repeat);
    }

    /** One alarm per request code, at the event's time, that fires LiveOpsReceiver. */
    static void schedule(Context context, Intent event) {
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and replaces its
        // extras, and set with an equal PendingIntent replaces the earlier alarm. Scheduling
        // request code 7 twice leaves only the second time and message; a missing request code
        // counts as 0.
        PendingIntent alarm = PendingIntent.getBroadcast(context, event.getIntExtra("requestCode", 0), event, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, event.getLongExtra("eventTime", 0), alarm);
    }
}
