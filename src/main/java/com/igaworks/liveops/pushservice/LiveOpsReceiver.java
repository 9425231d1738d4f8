/*
 * Handles CLIENT_PUSH alarms by reading the extras written by LiveOpsPushService.clientPush and
 * calling the matching LiveOpsClientPushCommonUtilities builder. It also serves as the activity
 * lifecycle listener that LiveOpsPushService.initialize registers. The bigPicture style downloads
 * its image off the main thread while goAsync keeps the broadcast open.
 */
package com.igaworks.liveops.pushservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.igaworks.liveops.utils.LiveOpsUtils;

/**
 * Posts a local (client) push event when its alarm fires, and schedules it for the next day when it
 * repeats. Registered by LiveOpsPushService.initialize, it also keeps isAppForeground: true while
 * one of the app's activities is resumed.
 */
public class LiveOpsReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and shared by every instance: initialize sets it from the process state, then resume
     * and pause callbacks keep it current.
     */
    public static boolean isAppForeground = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!LiveOpsPushService.CLIENT_PUSH.equals(intent.getAction())) return;
        final int requestCode = intent.getIntExtra("requestCode", 0);
        final String type = intent.getStringExtra("type");
        final String msg = text(intent, "msg");
        if ("bigPicture".equals(type)) {
            // goAsync keeps the broadcast open after onReceive returns, so the download thread can
            // post the notification; the thread calls finish after posting it.
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = LiveOpsUtils.getBitmapFromURL(intent.getStringExtra("bigPictureUrl"));
                    LiveOpsClientPushCommonUtilities.generateBigPictureStyleNotification(context, msg, picture, text(intent, "bigTitle"), text(intent, "title"), requestCode);
                    result.finish();
                }
            }).start();
        } else if ("bigText".equals(type)) {
            LiveOpsClientPushCommonUtilities.generateBigTextStyleNotification(context, msg, text(intent, "bigTitle"), text(intent, "bigText"), text(intent, "title"), requestCode);
        } else {
            LiveOpsClientPushCommonUtilities.generateBasicNotification(context, msg, requestCode);
        }
        // The next alarm adds one day to the stored eventTime rather than to the current time, so
        // a daily event keeps its time of day: 1,000,000 ms becomes 87,400,000 ms. For bigPicture
        // this runs before the download ends.
        if (intent.getBooleanExtra("repeat", false)) {
            LiveOpsPushService.schedule(context, new Intent(intent).putExtra("eventTime", intent.getLongExtra("eventTime", 0) + AlarmManager.INTERVAL_DAY));
        }
    }

    /**
     * Missing string extras become "", so the text arguments passed through here are never null.
     */
    static String text(Intent intent, String key) {
        String text = intent.getStringExtra(key);
        return text == null ? "" : text;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isAppForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Switching activities pauses the old one before the new one resumes, so the flag turns
        // false briefly and ends true.
        isAppForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
