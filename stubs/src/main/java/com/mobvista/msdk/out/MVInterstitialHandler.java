package com.mobvista.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the ad SDK's interstitial handler (no network): preload answers with success; show
 * puts the ad on screen as a full-screen dialog, where a tap is an ad click and closing it is the
 * close.
 */
public class MVInterstitialHandler {
    private final Context context;
    private InterstitialListener listener;

    /**
     * The properties are ignored here, whereas the real handler reads its unit id from them.
     */
    public MVInterstitialHandler(Context context, Map properties) {
        this.context = context;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        listener.onInterstitialLoadSuccess();
    }

    public void show() {
        Dialog screen = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        View ad = new View(context);
        ad.setOnClickListener(v -> listener.onInterstitialAdClick());
        screen.setContentView(ad);
        screen.setOnDismissListener(d -> listener.onInterstitialClosed());
        screen.show();
        listener.onInterstitialShowSuccess();
    }
}
