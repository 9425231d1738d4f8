/*
 * Immutable campaign record read from one element of a space's campaign array, with the space id
 * supplied by the caller.
 */
package com.igaworks.liveops.model;

import org.json.JSONObject;

/**
 * One popup campaign of a space, as the back end gives it: its id, its conversion key (ck), the
 * page or the image it shows, and the deep link its "Go" button opens.
 */
public class LiveOpsPopupCampaign {
    public final String spaceId;
    public final String campaignId;
    public final String ck;
    public final String page;
    public final String image;
    public final String deepLink;

    public LiveOpsPopupCampaign(String spaceId, JSONObject json) {
        this.spaceId = spaceId;
        // optString gives "" for a missing key, so callers compare these fields with "" and need
        // no null check.
        campaignId = json.optString("campaignId");
        ck = json.optString("ck");
        page = json.optString("page");
        image = json.optString("image");
        deepLink = json.optString("deepLink");
    }
}
