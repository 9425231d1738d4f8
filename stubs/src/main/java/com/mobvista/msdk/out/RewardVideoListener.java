package com.mobvista.msdk.out;

/**
 * Stand-in for the ad SDK's reward video callbacks.
 */
public interface RewardVideoListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail();

    void onShowFail(String message);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
