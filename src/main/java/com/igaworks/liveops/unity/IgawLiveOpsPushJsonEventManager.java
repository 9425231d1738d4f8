/*
 * Forwards LiveOps JSON push payloads to a Unity listener. The constructor stores the activity and
 * listener, then registers a callback with LiveOpsPushService on the UI thread, and that callback
 * hands each payload string to the listener. Right after registering, any payload already cached
 * in PushServiceImpl.jsonPayload is delivered once and cleared.
 */
package com.igaworks.liveops.unity;

import android.app.Activity;
import android.util.Log;

import com.igaworks.liveops.pushservice.LiveOpsJsonDeeplinkCb;
import com.igaworks.liveops.pushservice.LiveOpsPushService;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.utils.LiveOpsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IgawLiveOpsPushJsonEventManager {
    private Activity activity;
    private IgawLiveOpsPushJsonUnityEventListener listener;

    public IgawLiveOpsPushJsonEventManager(Activity activity, IgawLiveOpsPushJsonUnityEventListener listener) {
        this.activity = activity;
        this.listener = listener;
        setLiveOpsPushJsonEventListener();
    }

    private void setLiveOpsPushJsonEventListener(){
        // Both the registration and the cache flush run on the UI thread, so the constructor
        // returns before either happens.
        this.activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                LiveOpsPushService.setLiveOpsJsonDeeplinkPayloadForUnity(new LiveOpsJsonDeeplinkCb() {
                    @Override
                    public void onPushReceived(String s) {
                        Log.d("Unity", "call onPushJsonPayloadReceived");
                        listener.onPushReceived(s);
                    }
                });

                // Delivers a payload that arrived before this listener existed; an empty or null
                // cache is skipped.
                if (PushServiceImpl.jsonPayload != null && !PushServiceImpl.jsonPayload.equals("")) {
                    try {
                        // Parsing checks that the cache holds valid JSON. If it throws, the catch
                        // leaves jsonPayload set, so the invalid payload stays cached.
                        JSONObject json = new JSONObject(PushServiceImpl.jsonPayload);
                        LiveOpsLogger.logging(activity, "LiveOps", "Send push message json payload cache to Unity >> " + PushServiceImpl.jsonPayload, Log.DEBUG, true);
                        // Goes through the static callback registered just above, which passes the
                        // string on to listener.onPushReceived.
                        PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity.onPushReceived(json.toString());
                        // Cleared only after delivery, so a later listener does not receive the
                        // same payload twice.
                        PushServiceImpl.jsonPayload = null;
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }
}
