/*
 * Sends JSON requests to the LiveOps back end through one shared instance. Each public call builds
 * a body from key/value pairs and hands it to post, which runs the request on
 * InternalAction.NETWORK_EXECUTOR. Callbacks therefore run on that executor's thread, not the
 * caller's. succeeded decides the outcome from the "code" field, and updateAdId and getPopupInfo
 * act on the result before telling their listener.
 */
package com.igaworks.liveops.net;

import android.content.Context;
import android.util.Log;

import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.igaworks.liveops.pushservice.ConnectionEventListener;
import com.igaworks.net.CommonHttpManager;

import org.json.JSONObject;

/**
 * The LiveOps back end's calls: JSON over HTTPS, each sent off the caller's thread. Every answer is
 * a JSON object whose "code" is 0 on success.
 */
public class BackendRequestManager extends CommonHttpManager {
    /**
     * Each call's path is appended to this base, for example BACKEND + "/popups".
     */
    static final String BACKEND = "https://api-liveops.example";
    private static final BackendRequestManager instance = new BackendRequestManager();

    public static BackendRequestManager getBackendRequestManager() {
        return instance;
    }

    /**
     * The callback is called exactly once: with the response and a null exception, or with null
     * and the exception thrown by request.
     */
    void post(final String path, final JSONObject body, final ILiveOpsHTTPSCallback callback) {
        InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request(BACKEND + path, true, "application/json", body.toString(), false);
                } catch (Exception e) {
                    Log.e("LiveOps", path + " >> " + e);
                    callback.callback(null, e);
                    return;
                }
                // A response here can still report an error in its body; callers pass it to
                // succeeded to tell.
                callback.callback(response, null);
            }
        });
    }

    static boolean succeeded(String response, Exception exception) {
        try {
            // False for an exception, a null or unparseable response, a missing "code" or any
            // non-zero code; for example, {"code":3} fails.
            return exception == null && new JSONObject(response).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Arguments alternate between key and value. An odd count such as body("a", 1, "b")
            // reads past the end, and a non-String key fails the cast; both become
            // IllegalArgumentException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // A null value removes the key, so null arguments are left out of the body.
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /** Moves the user to its new ad id; on success the new one is kept as the user's ad id. */
    public void updateAdId(final Context context, String oldAdid, final String newAdid, final ConnectionEventListener listener) {
        post("/users/adid", body("old_adid", oldAdid, "new_adid", newAdid), new ILiveOpsHTTPSCallback() {
            @Override
            public void callback(String response, Exception exception) {
                boolean success = succeeded(response, exception);
                // The new ad id is stored before the listener is told, so getAdid already returns
                // it inside onConnectionResponse.
                if (success) {
                    LiveOpsCommonDAO.getInstance().setAdid(context, newAdid);
                }
                if (listener != null) {
                    listener.onConnectionResponse(success);
                }
            }
        });
    }

    public void updateRegistration(Context context, String puid, String adid, String token, ILiveOpsHTTPSCallback callback) {
        post("/push/registration", body("puid", puid, "adid", adid, "token", token), callback);
    }

    public void updatePushEnable(Context context, String adid, boolean enable, ILiveOpsHTTPSCallback callback) {
        post("/push/enable", body("adid", adid, "enable", enable), callback);
    }

    public void updateConversion(Context context, String appKey, String puid, String adid, String userId, long ck, long subCk, ILiveOpsHTTPSCallback callback) {
        post("/conversions", body("appkey", appKey, "puid", puid, "adid", adid, "uid", userId, "ck", ck, "sub_ck", subCk), callback);
    }

    /** The answer carries the user as "user". */
    public void login(Context context, String puid, String adid, String uid, ILiveOpsHTTPSCallback callback) {
        post("/users/login", body("puid", puid, "adid", adid, "uid", uid), callback);
    }

    /** Saves the user's targeting data. */
    public void saveUser(Context context, String adid, JSONObject data, ILiveOpsHTTPSCallback callback) {
        post("/users/save", body("adid", adid, "data", data), callback);
    }

    /** Hands the listener the popup campaigns of the user, by space key, as JSON text. */
    public void getPopupInfo(Context context, final LiveOpsPopupResourceEventListener listener) {
        // The ad id is read when the call is made and is "" if none has been stored.
        post("/popups", body("adid", LiveOpsCommonDAO.getInstance().getAdid(context)), new ILiveOpsHTTPSCallback() {
            @Override
            public void callback(String response, Exception exception) {
                if (succeeded(response, exception)) {
                    try {
                        // The listener runs inside this try, so an exception thrown by the
                        // listener is logged here along with a missing "popups" object.
                        listener.onReceivePopupResource(new JSONObject(response).getJSONObject("popups").toString());
                    } catch (Exception e) {
                        Log.e("LiveOps", "popups >> " + e);
                    }
                }
            }
        });
    }
}
