package com.mobvista.msdk.videocommon.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the ad SDK's network-state receiver, which resumes video downloads; the stand-in
 * downloads nothing, so it only logs the change.
 */
public class NetStateOnReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetStateOnReceive", String.valueOf(intent.getAction()));
    }
}
