package com.mobvista.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Stand-in for the ad SDK's reward video handler (no network): load answers with success and
 * makes the video ready; show plays it as a full-screen dialog, and closing it closes the video
 * with the unit's reward (MobVistaSDK.REWARDS). Without a ready video, show fails.
 */
public class MVRewardVideoHandler {
    private final Context context;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onVideoLoadSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    public void clearVideoCache() {
        ready = false;
    }

    public void show(String userId) {
        show(userId, null);
    }

    public void show(String userId, String placementId) {
        if (!ready) {
            listener.onShowFail("no video loaded for " + unitId);
            return;
        }
        ready = false;
        OfferWallRewardInfo reward = MobVistaSDK.REWARDS.get(unitId);
        Dialog screen = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        screen.setContentView(new View(context));
        // Always reports a complete view, whereas the real SDK passes false to onAdClose when the
        // video was closed before it finished.
        screen.setOnDismissListener(d -> listener.onAdClose(true, reward.getRewardName(), reward.getRewardAmount()));
        screen.show();
        listener.onAdShow();
    }
}
