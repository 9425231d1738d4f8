/*
 * Stores the last received push's tracking keys in the LiveOpsPushTracking preferences and reports
 * their conversion when the app is opened from a push. setTrackingInfo writes ck, sub_ck and the
 * receive time, replacing any earlier push. sendConversion reads and clears them, then reports on
 * the shared network executor. The listener fields are static and are set through
 * LiveOpsPushService.
 */
package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.PushMsgList;

/**
 * The push service's state: the last push received, whose conversion is sent when it opens the
 * app, and where JSON deep links go.
 */
public class PushServiceImpl {
    static final String PREFERENCES = "LiveOpsPushTracking";
    /** A JSON deep link kept until a Unity listener is set. */
    public static String jsonPayload;
    public static LiveOpsJsonDeeplinkCb mLiveOpsJsonDeeplinkPayloadForUnity;
    static LiveOpsNotificationCallback notificationCallback;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Keeps the push just received and tells the notification callback of it. */
    public void setTrackingInfo(Context context, String ck, String subCk, long receiveTimeMillis, String title, String msg) {
        // commit writes synchronously, so a conversion read right after sees this push; a later
        // push overwrites this one, so only the last push received can be converted.
        prefs(context).edit().putString("ck", ck).putString("sub_ck", subCk).putLong("receive_time", receiveTimeMillis).commit();
        if (notificationCallback != null) {
            notificationCallback.onReceiveNotification(ck, title, msg);
        }
    }

    /** Sends the conversion of the last push received, once. */
    void sendConversion(final Context context) {
        SharedPreferences prefs = prefs(context);
        final String ck = prefs.getString("ck", null);
        final String subCk = prefs.getString("sub_ck", null);
        if (ck == null) return;
        // Clearing before the network call makes the conversion one-shot, even when the send later
        // fails.
        prefs.edit().clear().commit();
        PushMsgList.setLastConversion(ck);
        InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both keys must parse as longs; a missing sub_ck is sent as 0, and a
                    // non-numeric key ends in the catch with nothing sent.
                    LiveOpsUser.updateConversion(context, Long.parseLong(ck), subCk == null ? 0 : Long.parseLong(subCk));
                } catch (Exception e) {
                    Log.e("LiveOps", "updateConversion >> " + e.getMessage());
                }
            }
        });
    }
}
