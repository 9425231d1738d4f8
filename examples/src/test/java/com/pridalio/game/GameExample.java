package com.pridalio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.UnityAndroidBridge;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.igaworks.coupon.dialog.CouponDialog_v2;
import com.pridalio.android.analytics.GameAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.device.PlayServices;
import stubs.server.CouponServer;
import stubs.server.LogServer;
import stubs.server.StubServer;

/**
 * What a game's scripts do with the back end, run under Robolectric with the stand-ins:
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.install(app);
        UnityAndroidBridge game = Robolectric.buildActivity(UnityAndroidBridge.class).setup().get();

        // analytics: initialize, a session with a campaign event, end of the session
        print("initializeSdk: " + GameAnalytics.getResultMessage(
                GameAnalytics.initializeSdk(app, "game-app", "game-company", "1.0", false)));
        GameAnalytics.traceActivation(game);
        waitFor(() -> !LogServer.events("a").isEmpty());
        print("traceCampaignClick: " + GameAnalytics.getResultMessage(GameAnalytics.traceCampaignClick("spring-sale")));
        GameAnalytics.traceDeactivation(game);
        waitFor(() -> !LogServer.events("d").isEmpty());
        for (JSONObject event : LogServer.events()) {
            print("log server received: t=" + event.getString("t") + " did=" + event.getString("did")
                    + (event.has("cpid") ? " cpid=" + event.getString("cpid") : "")
                    + (event.has("du") ? " du=" + event.getLong("du") : ""));
        }

        // ads: an interstitial, then a reward video whose unit gives 10 Gold (the ad network's setting)
        game.initApplication("ad-app", "ad-key", "");
        game.initInterstitialHandler("interstitial-unit", "game");
        game.preloadInterstitial();
        game.showInterstitial();
        closeAd();
        MobVistaSDK.REWARDS.put("video-unit", new OfferWallRewardInfo("Gold", 10));
        game.initRewardHandler("video-unit");
        game.loadRewardView();
        print("reward video ready: " + game.isReady());
        game.showRewardView("player-1");
        closeAd();
        for (String[] message : UnityPlayer.messages) {
            print("Unity received: " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }

        // coupon: the player opens the coupon dialog, types a code and confirms
        CouponServer.give("WELCOME-100", "100 gems");
        List<String> couponResults = new ArrayList<>();
        CouponDialog_v2 coupon = new CouponDialog_v2(game, "game-app-key",
                (dialog, result) -> couponResults.add(result.getResult() + " " + result.getMessage()), false);
        coupon.show();
        View screen = coupon.getWindow().getDecorView();
        ((EditText) screen.getFocusables(View.FOCUS_DOWN).get(0)).setText("WELCOME-100");
        ArrayList<View> confirm = new ArrayList<>();
        screen.findViewsWithText(confirm, "Confirm", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        waitFor(() -> !couponResults.isEmpty());
        print("coupon WELCOME-100: " + couponResults);
    }

    /** The player closes the ad on screen. */
    static void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println("[GameExample] " + line);
    }

    /** Lets the main looper run, as the app's main thread would, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
