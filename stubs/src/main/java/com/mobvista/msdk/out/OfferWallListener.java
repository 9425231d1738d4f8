package com.mobvista.msdk.out;

/**
 * Stand-in for the ad SDK's offer wall callbacks.
 */
public interface OfferWallListener {
    void onOfferWallLoadSuccess();

    void onOfferWallLoadFail(String message);

    void onOfferWallOpen();

    void onOfferWallShowFail(String message);

    void onOfferWallClose();

    void onOfferWallCreditsEarned(String rewardName, int rewardAmount);

    void onOfferWallAdClick();
}
