/*
 * Reads the app's request data from two places: the manifest meta-data and the
 * persistantDemoForTracking preferences, where IgawCommon.setUserId writes "userId".
 * getATRequestParameter makes a new object on every call, holding only the application context, so
 * each read sees the current manifest and preferences.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's request parameters: its app key from the manifest and the demographic pairs stored for
 * tracking (such as "userId").
 */
public class RequestParameter {
    public static final String DEMO_PREFERENCES = "persistantDemoForTracking";
    static final String APP_KEY_META_DATA = "igaworks_app_key";

    private final Context context;

    private RequestParameter(Context context) {
        // The application context is kept, so a RequestParameter built from an activity does not
        // hold that activity.
        this.context = context.getApplicationContext();
    }

    public static RequestParameter getATRequestParameter(Context context) {
        return new RequestParameter(context);
    }

    /**
     * @return the manifest's igaworks_app_key meta-data, or null when it is missing
     */
    public String getAppkey() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares no meta-data at all. toString also covers a
            // key Android parsed as a number, so a numeric key 12345 becomes "12345".
            Object appKey = metaData == null ? null : metaData.get(APP_KEY_META_DATA);
            return appKey == null ? null : appKey.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return every stored pair, or null when none is stored
     */
    public List<Pair<String, String>> getPersistantDemoInfo_v2() {
        SharedPreferences demo = context.getSharedPreferences(DEMO_PREFERENCES, Context.MODE_PRIVATE);
        Map<String, ?> all = demo.getAll();
        // Callers get null, not an empty list, when nothing is stored and must check for it.
        if (all.isEmpty()) {
            return null;
        }
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // String.valueOf also turns non-string values into text, such as a stored long 7 into
            // "7". The order is the map's, not the order the pairs were written.
            pairs.add(new Pair<String, String>(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return pairs;
    }
}
