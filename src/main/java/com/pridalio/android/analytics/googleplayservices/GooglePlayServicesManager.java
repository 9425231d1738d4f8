/*
 * Reads the device's advertising id and its limit-ad-tracking flag from Google Play services and
 * stores them in Settings, where the rest of the library reads them. collectDeviceInformation runs
 * the blocking getAdvertiseID on a new named thread, then marks device-id collection done in
 * InformationUtil and calls the listener. keepGoing decides whether to proceed when the Play
 * services package is absent. The getters only read Settings, so they return whatever the last
 * successful read stored.
 */
package com.pridalio.android.analytics.googleplayservices;

import android.content.Context;
import android.content.pm.PackageManager;

import com.igaworks.core.AdvertisingIdClient;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.ManifestUtil;
import com.pridalio.android.analytics.common.utils.Tracer;

/**
 * The advertising id and its limit-tracking flag, read from Google Play services.
 */
public class GooglePlayServicesManager {
    static final String TAG = "GooglePlayServicesManager";
    static GooglePlayServicesManager sInstance = new GooglePlayServicesManager();

    public static GooglePlayServicesManager getInstance() {
        return sInstance;
    }

    /**
     * @return whether Play services is installed, or the manifest says to go on without it
     */
    public static boolean keepGoing(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; the
            // flags value 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(AdvertisingIdClient.PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Tracer.error(TAG, "Google Play services is missing");
        }
        // This line is reached only when the package is missing, and that is logged as an error
        // even when the manifest flag lets the caller go on.
        return ManifestUtil.getMetaBoolValue(context, ManifestUtil.META_IGNORE_GOOGLEPLAYSERVICE_MISSION);
    }

    /**
     * Reads the advertising id off the calling thread, stores it in Settings, marks the collection
     * complete and tells the listener; a failed read leaves the stored id as it was.
     */
    public static void collectDeviceInformation(final Context context, final InformationUtil.IOnLoadInformation listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A caught failure inside getAdvertiseID does not stop the next two steps, so
                // completion is marked and the listener still hears back.
                getInstance().getAdvertiseID(context);
                InformationUtil.setDeviceIdCollectionComplete();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }, TAG).start();
    }

    /**
     * Blocking; not for the main thread.
     *
     * @return the advertising id, or the one stored before when Play services does not answer
     */
    public String getAdvertiseID(Context context) {
        try {
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // The stored flag is the inverse of isLimitAdTrackingEnabled: a user who limits ad
            // tracking is stored with false.
            Settings.getInstance().updateUserAdvertisingId(context, info.getId(), !info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            Tracer.error(TAG, "advertising id: " + e.getMessage());
        }
        // The value comes from Settings rather than from info, so it is whatever
        // updateUserAdvertisingId last kept.
        return Settings.getInstance().getDeviceId();
    }

    public Object getTrackId(Context context) {
        return Settings.getInstance().getDeviceId();
    }

    public Object getTrackEnable(Context context) {
        return Settings.getInstance().isPromotionEnabled();
    }
}
