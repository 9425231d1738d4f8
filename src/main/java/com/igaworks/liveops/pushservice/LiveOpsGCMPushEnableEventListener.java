/*
 * Callback type for LiveOpsPushService.enableService, which always calls it on the main thread.
 */
package com.igaworks.liveops.pushservice;

/**
 * Told whether the server took the push-enable value.
 */
public interface LiveOpsGCMPushEnableEventListener {
    void onEnableService(boolean isSuccess);
}
