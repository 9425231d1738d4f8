/*
 * Set through LiveOpsPushService.setLiveOpsJsonDeeplinkPayloadForUnity; the payload is a JSON deep
 * link's text.
 */
package com.igaworks.liveops.pushservice;

/**
 * Receives a push's JSON deep link.
 */
public interface LiveOpsJsonDeeplinkCb {
    void onPushReceived(String payload);
}
