/*
 * Routes Play services broadcasts by action. A push message is copied into an intent for
 * GCMIntentService, with the sender moved to a LiveOps key, and is started under a wake lock. A
 * registration answer hands its id to LiveOpsPushService.onRegistration or logs the error.
 */
package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receives what Play services delivers: a push message, handed to GCMIntentService under a wake
 * lock with the sender's id, or the answer to a registration request.
 */
public class LiveOpsGCMBroadcastReceiver extends WakefulBroadcastReceiver {
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RECEIVE.equals(intent.getAction())) {
            Intent message = new Intent(context, GCMIntentService.class);
            if (intent.getExtras() != null) {
                message.putExtras(intent.getExtras());
            }
            // The generic "from" extra is dropped and its value is put back under the LiveOps key,
            // so the service finds the sender only there.
            message.removeExtra("from");
            message.putExtra("com.igaworks.liveops.sender.id", intent.getStringExtra("from"));
            startWakefulService(context, message);
        } else if (REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            // A missing id means Play services answered with an error extra instead; nothing is
            // forwarded then.
            if (registrationId != null) {
                LiveOpsPushService.onRegistration(context.getApplicationContext(), registrationId);
            } else {
                Log.e("LiveOps", "push registration failed: " + intent.getStringExtra("error"));
            }
        }
    }
}
