/*
 * Set through LiveOpsPushService.setLiveOpsNotificationCallback; PushServiceImpl.setTrackingInfo
 * calls it for each tracked push.
 */
package com.igaworks.liveops.pushservice;

/**
 * Told of each push message received.
 */
public interface LiveOpsNotificationCallback {
    void onReceiveNotification(String ck, String title, String msg);
}
