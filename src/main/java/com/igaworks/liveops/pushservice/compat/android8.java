/*
 * Creates the default LiveOps notification channel on Android O (API 26) and later. Its name,
 * description, light and vibration settings come from a private SharedPreferences store, and each
 * setting has a fallback value. The method returns the same manager it was given, so a caller can
 * use the result in place of its argument.
 */
package com.igaworks.liveops.pushservice.compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class android8 {
    /**
     * Channel id under which the channel is registered; notifications posted with this id take the
     * channel's light and vibration settings.
     */
    public static String LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL = "com.igaworks.liveops";

    public static NotificationManager initDefaultLiveOpsChannels(Context context, NotificationManager mNotificationManager) {
        // NotificationChannel exists only from API 26, so on older devices, or with no manager,
        // the argument is handed back untouched.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mNotificationManager == null) return mNotificationManager;
        SharedPreferences pref = context.getSharedPreferences("Igaworks_Liveops_Common_SharePrefs", Context.MODE_PRIVATE);

        String channel_name = pref.getString("android_o_channel_name","miscellaneous");
        String channel_desription =pref.getString("android_o_channel_desription","Default Channel Notification");
        boolean android_o_channel_light =pref.getBoolean("android_o_channel_light",true);
        boolean android_o_channel_vibrate =pref.getBoolean("android_o_channel_vibrate",true);
        NotificationChannel channel = new NotificationChannel(LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channel_desription);
        channel.enableLights(android_o_channel_light);
        channel.enableVibration(android_o_channel_vibrate);
        // Calling this again with the same id keeps the existing channel, and the platform only
        // updates its name and description.
        mNotificationManager.createNotificationChannel(channel);
        return mNotificationManager;
    }


}
