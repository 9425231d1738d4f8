/*
 * Reads and writes LiveOps notification options, push state and user identifiers in one private
 * preferences file, through a single stateless instance. Each setter goes through put, which picks
 * the typed preference call from the value's runtime type and commits at once. Getters supply a
 * default for each key, and some setters store several keys in turn. The user id alone comes from
 * a different preferences file.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.igaworks.core.RequestParameter;

/**
 * LiveOps settings and state, in the preferences file that android8 also reads.
 */
public class LiveOpsCommonDAO {
    /**
     * Public because other code opens this same file by name; the key constants below are visible
     * only within the package.
     */
    public static final String PREFERENCES = "Igaworks_Liveops_Common_SharePrefs";
    static final String PRIORITY = "noti_priority";
    static final String VISIBILITY = "noti_visibility";
    static final String ICON_NAME = "noti_icon_name";
    static final String LARGE_ICON_NAME = "noti_large_icon_name";
    static final String ICON_BACKGROUND = "noti_icon_background";
    static final String LOCAL_PUSH_ENABLE = "local_push_enable";
    static final String TEMPORARY_PUSH_ENABLE = "temporary_gcm_push_enable";
    static final String CUSTOM_NOTIFICATION = "use_custom_notification";
    static final String STACKING = "use_stacking";
    static final String TITLE_FOR_STACKING = "title_for_stacking";
    static final String STACKING_CONTENT_TITLE = "stacking_content_title";
    static final String STACKING_CONTENT_TEXT = "stacking_content_text";
    static final String STACKING_BIG_CONTENT_TITLE = "stacking_big_content_title";
    static final String STACKING_SUMMARY_TEXT = "stacking_big_content_summary_text";
    static final String ADID = "adid";
    static final String REGISTERED_ON_SERVER = "registered_on_server";
    static final String REGISTRATION_ID = "gcm_registration_id";
    static final String RETRY_REGISTRATION_ID = "3rd_gcm_registration_id";
    static final String APP_VERSION = "app_version";
    static final String EXPIRATION_TIME = "expiration_time";
    /**
     * Holds no fields, so one eager instance is enough; every call opens the preferences again
     * from the given context.
     */
    private static final LiveOpsCommonDAO instance = new LiveOpsCommonDAO();

    public static LiveOpsCommonDAO getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Maps the value's type to a preference type: Boolean, Integer and Long are stored as such,
     * and anything else is stored as its toString. For example, a Float 1.5 is stored as the
     * string "1.5", and a later getInt on that key would throw ClassCastException.
     */
    private void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value removes the key, so the getter falls back to its default. For example,
        // setStackingNotificationOption with a null contentTitle makes getStackingContenTitle
        // return null again.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes on the calling thread before returning, and each put is its own commit.
        editor.commit();
    }

    /** PRIORITY_DEFAULT until set. */
    public int getPriorityNotiOption(Context context) {
        return prefs(context).getInt(PRIORITY, NotificationCompat.PRIORITY_DEFAULT);
    }

    public void setPriorityNotiOption(Context context, int priority) {
        put(context, PRIORITY, priority);
    }

    /** VISIBILITY_PRIVATE until set. */
    public int getVisibilityNotiOption(Context context) {
        return prefs(context).getInt(VISIBILITY, NotificationCompat.VISIBILITY_PRIVATE);
    }

    public void setVisibilityNotiOption(Context context, int visibility) {
        put(context, VISIBILITY, visibility);
    }

    public String getNotificationIconName(Context context) {
        return prefs(context).getString(ICON_NAME, "");
    }

    public void setNotificationIconName(Context context, String smallIconName) {
        put(context, ICON_NAME, smallIconName);
    }

    public void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int iconBackgroundArgb) {
        // Three separate commits, so a reader running between them can see the new small icon
        // alongside the previous large icon.
        put(context, ICON_NAME, smallIcon);
        put(context, LARGE_ICON_NAME, largeIcon);
        put(context, ICON_BACKGROUND, iconBackgroundArgb);
    }

    /** -1 when not set. */
    public int getNotificationIconBackgroundColor(Context context) {
        // An ARGB value of -1 is opaque white, so storing white reads back the same as never
        // having set a colour.
        return prefs(context).getInt(ICON_BACKGROUND, -1);
    }

    /** "" when there is no large icon. */
    public String getLargeIconName(Context context) {
        return prefs(context).getString(LARGE_ICON_NAME, "");
    }

    /** On until the app turns it off. */
    public boolean getLocalPushEnable(Context context) {
        // Because the default is true, this cannot tell "never set" from "set to true";
        // hasLocalPushEnable makes that distinction.
        return prefs(context).getBoolean(LOCAL_PUSH_ENABLE, true);
    }

    public boolean hasLocalPushEnable(Context context) {
        return prefs(context).contains(LOCAL_PUSH_ENABLE);
    }

    public void setLocalPushEnable(Context context, boolean enable) {
        put(context, LOCAL_PUSH_ENABLE, enable);
    }

    /** Whether a push-enable value is waiting to be confirmed by the server. */
    public boolean hasTemporaryGcmPushEnable(Context context) {
        // Only the key's presence is tested here; the stored boolean is not read in this class.
        return prefs(context).contains(TEMPORARY_PUSH_ENABLE);
    }

    public void setTemporaryGcmPushEnable(Context context, boolean enable) {
        put(context, TEMPORARY_PUSH_ENABLE, enable);
    }

    public void clearTemportyGcmPushEnable(Context context) {
        // Passing null makes put remove the key, so after this call hasTemporaryGcmPushEnable
        // returns false.
        put(context, TEMPORARY_PUSH_ENABLE, null);
    }

    public boolean getUseCustomNotificationFlag(Context context) {
        return prefs(context).getBoolean(CUSTOM_NOTIFICATION, false);
    }

    public void setUseCustomNotificationFlag(Context context, boolean isCustomNotification) {
        put(context, CUSTOM_NOTIFICATION, isCustomNotification);
    }

    public boolean getUseStackingNotiOption(Context context) {
        return prefs(context).getBoolean(STACKING, false);
    }

    public boolean getTitleForStackingOption(Context context) {
        return prefs(context).getBoolean(TITLE_FOR_STACKING, false);
    }

    public String getStackingContenTitle(Context context) {
        // This getter and the next two default to null, while the summary text defaults to "", so
        // callers must handle both.
        return prefs(context).getString(STACKING_CONTENT_TITLE, null);
    }

    public String getStackingContenText(Context context) {
        return prefs(context).getString(STACKING_CONTENT_TEXT, null);
    }

    public String getStackingBigContentTitle(Context context) {
        return prefs(context).getString(STACKING_BIG_CONTENT_TITLE, null);
    }

    /** "" when not set. */
    public String getStackingBigContentSummaryText(Context context) {
        return prefs(context).getString(STACKING_SUMMARY_TEXT, "");
    }

    public void setStackingNotificationOption(Context context, boolean useStacking, boolean useTitleForStacking, String contentTitle, String contentText, String bigContentTitle, String bigContentSummaryText) {
        // Six separate commits; on failure partway the earlier stacking keys keep their new
        // values.
        put(context, STACKING, useStacking);
        put(context, TITLE_FOR_STACKING, useTitleForStacking);
        put(context, STACKING_CONTENT_TITLE, contentTitle);
        put(context, STACKING_CONTENT_TEXT, contentText);
        put(context, STACKING_BIG_CONTENT_TITLE, bigContentTitle);
        put(context, STACKING_SUMMARY_TEXT, bigContentSummaryText);
    }

    /**
     * Writes what android8.initDefaultLiveOpsChannels reads; the channel keeps its fixed id
     * (android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL), so channelId is not kept.
     */
    public void setNotificationChannel(Context context, String channelId, String channelName, boolean enableVibration, boolean enableLights) {
        // These literal key names must match the ones the reader looks up; renaming one here alone
        // would leave the channel with its defaults.
        put(context, "android_o_channel_name", channelName);
        put(context, "android_o_channel_light", enableLights);
        put(context, "android_o_channel_vibrate", enableVibration);
    }

    /** The ad id the server knows this user by; "" until known. */
    public String getAdid(Context context) {
        return prefs(context).getString(ADID, "");
    }

    public void setAdid(Context context, String adid) {
        put(context, ADID, adid);
    }

    /** The game's user id, as IgawCommon.setUserId stored it; "" when none. */
    public String getUserId(Context context) {
        // No setter exists here because this value lives in another preferences file,
        // RequestParameter.DEMO_PREFERENCES.
        return context.getSharedPreferences(RequestParameter.DEMO_PREFERENCES, Context.MODE_PRIVATE).getString("userId", "");
    }

    public void setRegisteredOnServer(Context context, boolean registered) {
        put(context, REGISTERED_ON_SERVER, registered);
    }

    /** The push token the server has accepted; "" when none. */
    public String getGCMRegistrationId(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    public void setGCMRegistrationId(Context context, String regId) {
        put(context, REGISTRATION_ID, regId);
    }

    /** A push token still to be sent to the server; "" when none. */
    public String get3rdGCMRegistrationId(Context context) {
        return prefs(context).getString(RETRY_REGISTRATION_ID, "");
    }

    public void set3rdGCMRegistrationId(Context context, String regId) {
        put(context, RETRY_REGISTRATION_ID, regId);
    }

    public void setAppVersion(Context context, int appVersion) {
        put(context, APP_VERSION, appVersion);
    }

    public void setExpirationTime(Context context, long expirationMillis) {
        put(context, EXPIRATION_TIME, expirationMillis);
    }
}
