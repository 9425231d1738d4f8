/*
 * Callback through which the app receives a popup's deep link when the user taps "Go".
 */
package com.igaworks.liveops.livepopup;

/**
 * Receives the deep link of the popup campaign the user chose to open.
 */
public interface LiveOpsDeepLinkEventListener {
    void onReceiveDeeplinkData(String deepLink);
}
