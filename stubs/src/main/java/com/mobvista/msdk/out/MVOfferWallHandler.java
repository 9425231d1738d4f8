package com.mobvista.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's offer wall handler (no network): load answers with success; show puts
 * the wall on screen as a full-screen dialog, where a tap completes an offer, crediting the unit's
 * reward (MobVistaSDK.REWARDS) to the wall's user, and closing it is the close. A rewards query
 * answers with what the user was credited.
 */
public class MVOfferWallHandler {
    static final Map<String, List<OfferWallRewardInfo>> CREDITS = new HashMap<String, List<OfferWallRewardInfo>>();
    private final Context context;
    private final Map properties;
    private OfferWallListener listener;

    public MVOfferWallHandler(Context context, Map properties) {
        this.context = context;
        this.properties = properties;
    }

    public void setOfferWallListener(OfferWallListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onOfferWallLoadSuccess();
    }

    public void show() {
        Dialog screen = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        View offer = new View(context);
        offer.setOnClickListener(v -> {
            OfferWallRewardInfo reward = MobVistaSDK.REWARDS.get(properties.get("unit_id"));
            credits().add(reward);
            listener.onOfferWallCreditsEarned(reward.getRewardName(), reward.getRewardAmount());
        });
        screen.setContentView(offer);
        screen.setOnDismissListener(d -> listener.onOfferWallClose());
        screen.show();
        listener.onOfferWallOpen();
    }

    public void queryOfferWallRewards(MVOfferWallRewardListener rewardListener) {
        // Answers at once from the in-memory credits, whereas the real SDK asks its server and
        // answers through the listener later.
        rewardListener.responseRewardInfo(credits());
    }

    private List<OfferWallRewardInfo> credits() {
        String user = (String) properties.get("offerwall_user_id");
        if (!CREDITS.containsKey(user)) CREDITS.put(user, new ArrayList<OfferWallRewardInfo>());
        return CREDITS.get(user);
    }
}
