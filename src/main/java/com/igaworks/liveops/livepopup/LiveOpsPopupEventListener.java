/*
 * Callback for popup lifecycle events. The event string is one of the constants here, with the
 * campaign's space and campaign id.
 */
package com.igaworks.liveops.livepopup;

/**
 * Told when a popup is shown, clicked ("Go") and closed.
 */
public interface LiveOpsPopupEventListener {
    String SHOWN = "shown";
    String CLICKED = "clicked";
    String CLOSED = "closed";

    void onPopupEvent(String event, String spaceId, String campaignId);
}
