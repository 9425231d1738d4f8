/*
 * Reads values from the app's own manifest. Each method swaps the passed context for the
 * application context, asks the PackageManager for this package's ApplicationInfo with
 * GET_META_DATA, and then reads one meta-data entry or the app label. A NameNotFoundException is
 * printed and replaced by a fallback: null for strings and the label, false for booleans. No state
 * is kept between calls, so every call repeats the package lookup.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class ManifestUtil {

    static final String TAG = "MetaUtil";

    public static final String META_APPSTORE_NAME = "com.pridalio.android.analytics.appstore";                 // appStore type

    /**
     * Ignore Google Play Service Missing Exception
     */
    public static final String META_IGNORE_GOOGLEPLAYSERVICE_MISSION = "com.pridalio.android.analytics.ignoreGooglePlayServiceMissing";

    private static final String DEFAULT_APP_NAME ="Analytics";

    //--------------------------------------------------------------------------------------
    // Android Manifest MetaData Parsing
    //--------------------------------------------------------------------------------------
    //AndroidManifest.xml 에서 metaData 를 가지고오는 함수
    public static String getMetaValue(Context aContext, String aKey) {

        try {
            Context context = aContext.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required here, because without it the returned ApplicationInfo
            // carries no metaData bundle to read from.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent or when the entry holds a value
            // that is not a string, so callers must handle null as well as the empty case.
            final String value = appInfo.metaData.getString(aKey);
            Tracer.debug(TAG, "Manifest MetatData - Key:" + aKey + " / Value:" + value);
            return value;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Boolean getMetaBoolValue(Context aContext, String aKey) {

        try {
            Context context = aContext.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent or not a boolean, so a
            // missing entry reads the same as one set to false.
            final Boolean value = appInfo.metaData.getBoolean(aKey);
            Tracer.debug(TAG, "Manifest MetatData - Key:" + aKey + " / Value:" + value);
            return value;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, and the caller then gets false, just as for
        // an absent key.
        return false;
    }

    public static String getDefaultAppName(Context aContext){
        Context context = aContext.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo ai;
        try {
            ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The label comes from the application's manifest entry, not from any meta-data key.
            return packageManager.getApplicationLabel(ai).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
