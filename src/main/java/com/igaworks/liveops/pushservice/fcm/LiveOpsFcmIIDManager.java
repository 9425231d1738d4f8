/*
 * Registers an FCM token with the LiveOps backend once the device's advertising id is settled. The
 * stored adid is first compared with the Google ad id. A mismatch triggers an adid update, and a
 * missing id defers the work; in both cases the token is parked through saveForRetry. Otherwise,
 * after a 3-second delay on the network executor, updateRegistration sends the puid, adid and
 * token. A reply with code 0 stores the token, the app version, a one-week expiry and the
 * registered flag; a failed request or an unparsable reply parks the token for a later retry.
 */
package com.igaworks.liveops.pushservice.fcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.core.IgawLogger;
import com.igaworks.dao.CoreIDDAO;
import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.net.BackendRequestManager;
import com.igaworks.liveops.net.ILiveOpsHTTPSCallback;
import bolts.Continuation;
import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOpsFcmIIDManager {

    public void updateFcmToken(final Context context, final String token) {
        Log.d("LiveOps", "LiveOpsFcmIIDManager call updateFcmToken()");
        IgawLogger.Logging(context, "LiveOps", "FCM Token: "+token, Log.DEBUG, true);

        // A null or empty token returns here, with nothing sent and nothing saved.
        if (token == null || token.equals("")) {
            Log.d("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken: token is empty");
            return;
        }

        String puid = DeviceIDManger.getInstance(context).getAESPuid(context);
        String adid = LiveOpsCommonDAO.getInstance().getAdid(context);
        String googleAdId = CoreIDDAO.getInstance().getGoogleAdId(context);

        // When both ids are known and differ, the adid update goes out first. The token is kept
        // for retry instead of being registered against the stored adid.
        if (!adid.equals(googleAdId) && !adid.equals("") && !googleAdId.equals("")) {
            BackendRequestManager.getBackendRequestManager().updateAdId(context, adid, googleAdId, null);
            Log.i("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken fail because of updating adid. Retry later ");
            saveForRetry(context, token);
            return;
        }

        // No adid is stored yet but the Google ad id is known, so it is adopted and persisted
        // before registration.
        if (adid.equals("") && !googleAdId.equals("")) {
            adid = googleAdId;
            LiveOpsCommonDAO.getInstance().setAdid(context, adid);
        }
        // Neither id is available yet, so registration cannot proceed; the token is kept so a
        // later attempt can send it.
        if (adid.equals("") && googleAdId.equals("")) {
            Log.i("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken: waiting for adid... Retry to send Token later ");
            saveForRetry(context, token);
            return;
        }

        if (adid == null || adid.equals("")) return;

        // Final copy so the anonymous continuation below can capture the possibly reassigned adid.
        final String _adid = adid;
        // Task.delay(3000) completes after 3 seconds, and the continuation then runs on
        // InternalAction.NETWORK_EXECUTOR. This method returns before the request is made.
        Task.delay(3000).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                BackendRequestManager.getBackendRequestManager().updateRegistration(context, puid, _adid, token, new ILiveOpsHTTPSCallback() {
                    @Override
                    public void callback(String result, Exception e) {
                        // A transport error or a null body is treated as failure, and the token is
                        // parked for retry.
                        if (e != null || result == null) {
                            Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later");
                            saveForRetry(context, token);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code 0 counts as success. Any other code leaves both the stored
                            // token and the retry slot unchanged.
                            if (jsonObject.getInt("code") == 0) {
                                storeFCMToken(context, token);
                                LiveOpsCommonDAO.getInstance().setRegisteredOnServer(context, true);
                                Log.i("LiveOps", "LiveOpsFcmIIDManager successfully registered FCM Token with LiveOps server");
                            }
                        } catch (JSONException jsons) {
                            // This also catches an unparsable body or a reply without a "code"
                            // key, since getInt throws JSONException for a missing key.
                            Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later. Error: " + jsons.getMessage().toString());
                            saveForRetry(context, token);
                        }
                    }
                });
                return null;
            }
        }, InternalAction.NETWORK_EXECUTOR);
    }

    /**
     * Parks a token in the separate retry slot only when it differs from the registered id
     * returned by getGCMRegistrationId. A token that is already registered is therefore not queued
     * again.
     */
    private void saveForRetry(Context context, String regId) {
        String currRegId = LiveOpsCommonDAO.getInstance().getGCMRegistrationId(context);
        if (regId != null && !regId.equals(currRegId)) {
            IgawLogger.Logging(context, "LiveOps", "Saved FCM Token for retrying successfully", Log.DEBUG, true);
            LiveOpsCommonDAO.getInstance().set3rdGCMRegistrationId(context, regId);
        }
    }

    private void storeFCMToken(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Log.i("LiveOps", "Stored FCM Token in local storage");
        LiveOpsCommonDAO.getInstance().setAppVersion(context, appVersion);
        LiveOpsCommonDAO.getInstance().setGCMRegistrationId(context, regId);

        // The stored token expires one week from now
        long current = System.currentTimeMillis();
        // 7*24*60*60*1000 = 604,800,000 ms, which is within int range, so the int product added to
        // the long current time does not overflow.
        long expirationTime = current + (7 * 24 * 60 * 60 * 1000);
        LiveOpsCommonDAO.getInstance().setExpirationTime(context, expirationTime);
    }

    /**
     * Reads this app's versionCode; a NameNotFoundException for its own package is rethrown
     * unchecked.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
