/*
 * Callback that receives the back end's popup answer as JSON text. It is called only when the
 * request succeeds.
 */
package com.igaworks.liveops.livepopup;

/**
 * Receives the user's popup campaigns as the back end returned them: a JSON object of campaign
 * arrays by space key.
 */
public interface LiveOpsPopupResourceEventListener {
    void onReceivePopupResource(String popups);
}
