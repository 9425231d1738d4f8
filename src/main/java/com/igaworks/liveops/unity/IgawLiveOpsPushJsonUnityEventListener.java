/*
 * Receives a push message's JSON payload as a string, forwarded for Unity.
 */
package com.igaworks.liveops.unity;

public interface IgawLiveOpsPushJsonUnityEventListener {
    public void onPushReceived(String payload);
}
