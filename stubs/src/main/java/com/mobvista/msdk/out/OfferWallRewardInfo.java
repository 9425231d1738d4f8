package com.mobvista.msdk.out;

/**
 * Stand-in for the ad SDK's reward: its name and amount.
 */
public class OfferWallRewardInfo {
    private final String rewardName;
    private final int rewardAmount;

    public OfferWallRewardInfo(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
