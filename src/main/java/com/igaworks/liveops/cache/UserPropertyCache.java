/*
 * Stores three items in the LiveOpsUser.LIVEOPS_USER_PROPERTY_CACHE preferences: the user JSON
 * under "user_" plus its ad id, the last login time and the device's puid.
 * getUserpUserPropertyCacheModel always returns the stored JSON. It marks that JSON valid only
 * when it exists, the login is under an hour old and the stored puid matches this device's. The
 * setters each write one item asynchronously with apply.
 */
package com.igaworks.liveops.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.liveops.core.LiveOpsUser;

import org.json.JSONObject;

/**
 * The LiveOps user as the server last confirmed it, by ad id, with the time of the last login;
 * valid for this device for a while after that login, so a restart need not log in again.
 */
public class UserPropertyCache {
    /**
     * One hour, which is 3,600,000 ms.
     */
    static final long VALID_MILLIS = 60 * 60 * 1000L;
    static final String LAST_LOGIN_TIME = "lastLoginTime";
    static final String DEVICE_ID = "deviceId";
    static final String USER_PREFIX = "user_";
    private static final UserPropertyCache instance = new UserPropertyCache();

    public static class UserPropertyCacheModel {
        public boolean isValidCache;
        public String userJsonStr;
    }

    public static UserPropertyCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LiveOpsUser.LIVEOPS_USER_PROPERTY_CACHE, Context.MODE_PRIVATE);
    }

    public UserPropertyCacheModel getUserpUserPropertyCacheModel(Context context, String adid) {
        SharedPreferences prefs = prefs(context);
        UserPropertyCacheModel model = new UserPropertyCacheModel();
        model.userJsonStr = prefs.getString(USER_PREFIX + adid, null);
        // With no stored login time the default is 0, so the age is the whole current epoch time,
        // far over an hour. If the clock has moved back, the age is negative; both cases are
        // invalid.
        long age = System.currentTimeMillis() - prefs.getLong(LAST_LOGIN_TIME, 0);
        model.isValidCache = model.userJsonStr != null && age >= 0 && age < VALID_MILLIS
                && DeviceIDManger.getInstance(context).getAESPuid(context).equals(prefs.getString(DEVICE_ID, null));
        return model;
    }

    public void setLastLoginTime(Context context) {
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        prefs(context).edit().putLong(LAST_LOGIN_TIME, System.currentTimeMillis()).apply();
    }

    public void setDeviceId(Context context, String puid) {
        prefs(context).edit().putString(DEVICE_ID, puid).apply();
    }

    /** Kept under the user's ad id. */
    public void setUserPropertiesCache(Context context, JSONObject user) {
        // The key comes from the JSON's own "adid" field, so a lookup must pass that same ad id to
        // find it.
        prefs(context).edit().putString(USER_PREFIX + user.optString("adid"), user.toString()).apply();
    }
}
