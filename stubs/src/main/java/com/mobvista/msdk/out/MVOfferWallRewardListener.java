package com.mobvista.msdk.out;

import java.util.List;

/**
 * Stand-in for the ad SDK's answer to an offer wall rewards query.
 */
public interface MVOfferWallRewardListener {
    void responseRewardInfo(List<OfferWallRewardInfo> rewards);
}
