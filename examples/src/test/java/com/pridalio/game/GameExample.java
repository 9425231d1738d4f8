/*
 * Runs one game session through the SDKs in a single Robolectric test and prints what each server
 * and the Unity player received. The order is setup, analytics, ads, coupon, then LiveOps.
 * StubServer and PlayServices are set up before any SDK call. IgawLiveOps.initialize comes before
 * IgawCommon.setUserId, because the queued setUserId task does nothing without the context that
 * initialize provides. Work the libraries post to the main looper runs only when that looper is
 * idled. So after each asynchronous step, waitFor pumps the looper and polls the server or a local
 * list until the result appears.
 */
package com.pridalio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.UnityAndroidBridge;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.igaworks.coupon.dialog.CouponDialog_v2;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.PopUpHandler;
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
import stubs.server.LiveOpsServer;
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
        // PlayServices.install comes before any SDK call, because AdvertisingIdClient throws when
        // the Play services package is missing or its advertising-id service does not bind.
        PlayServices.install(app);
        // setup() takes the activity through create, start and resume, so it can host the ad
        // dialogs, coupon dialog and popup shown later.
        UnityAndroidBridge game = Robolectric.buildActivity(UnityAndroidBridge.class).setup().get();

        // analytics: initialize, a session with a campaign event, end of the session
        print("initializeSdk: " + GameAnalytics.getResultMessage(
                GameAnalytics.initializeSdk(app, "game-app", "game-company", "1.0", false)));
        GameAnalytics.traceActivation(game);
        // Blocks until the log server has an event with t "a". The campaign click and the
        // deactivation therefore reach it in that order.
        waitFor(() -> !LogServer.events("a").isEmpty());
        print("traceCampaignClick: " + GameAnalytics.getResultMessage(GameAnalytics.traceCampaignClick("spring-sale")));
        GameAnalytics.traceDeactivation(game);
        // Waits again, this time for the "d" event, before the printout reads every event the log
        // server holds.
        waitFor(() -> !LogServer.events("d").isEmpty());
        // cpid and du are printed only for events that carry them, so a plain activation line
        // shows just t and did.
        for (JSONObject event : LogServer.events()) {
            print("log server received: t=" + event.getString("t") + " did=" + event.getString("did")
                    + (event.has("cpid") ? " cpid=" + event.getString("cpid") : "")
                    + (event.has("du") ? " du=" + event.getLong("du") : ""));
        }

        // ads: an interstitial, then a reward video whose unit gives 10 Gold (the ad network's setting)
        game.initApplication("ad-app", "ad-key", "");
        // The interstitial must be preloaded before it is shown. closeAd then dismisses whatever
        // dialog the show opened.
        game.initInterstitialHandler("interstitial-unit", "game");
        game.preloadInterstitial();
        game.showInterstitial();
        closeAd();
        // The reward is registered under "video-unit" before initRewardHandler uses that unit, so
        // closing the video can report 10 Gold.
        MobVistaSDK.REWARDS.put("video-unit", new OfferWallRewardInfo("Gold", 10));
        game.initRewardHandler("video-unit");
        game.loadRewardView();
        print("reward video ready: " + game.isReady());
        game.showRewardView("player-1");
        closeAd();
        // Each entry is printed as its first element, a dot, its second, and its third in
        // parentheses, like a call made from Java into Unity.
        for (String[] message : UnityPlayer.messages) {
            print("Unity received: " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }

        // coupon: the player opens the coupon dialog, types a code and confirms
        CouponServer.give("WELCOME-100", "100 gems");
        // The callback fills this list. waitFor polls it because the answer arrives only after the
        // request thread finishes and the main looper runs.
        List<String> couponResults = new ArrayList<>();
        CouponDialog_v2 coupon = new CouponDialog_v2(game, "game-app-key",
                (dialog, result) -> couponResults.add(result.getResult() + " " + result.getMessage()), false);
        coupon.show();
        // The code field is taken as the first focusable view, and the button is found by its text
        // "Confirm". That text is CouponLanguage's English one, so these lookups fail if the
        // default locale is Korean, Japanese or Chinese.
        View screen = coupon.getWindow().getDecorView();
        ((EditText) screen.getFocusables(View.FOCUS_DOWN).get(0)).setText("WELCOME-100");
        ArrayList<View> confirm = new ArrayList<>();
        screen.findViewsWithText(confirm, "Confirm", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        // The coupon callback is delivered on the UI thread, so the looper must be idled before
        // couponResults gets its entry.
        waitFor(() -> !couponResults.isEmpty());
        print("coupon WELCOME-100: " + couponResults);

        // LiveOps: initialize (with a push sender), a targeting value, the player's id (its login sends the data)
        IgawLiveOps.initialize(app, "111");
        IgawLiveOps.setTargetingData(app, "level", 7);
        // The login is queued on igawPubQueue after initialize. The wait below needs both the user
        // and its "level" property on the server, proving the targeting data went with the login.
        IgawCommon.setUserId("player-1");
        waitFor(() -> LiveOpsServer.user("uid", "player-1") != null && LiveOpsServer.user("uid", "player-1").has("level"));
        print("LiveOps server has user: " + LiveOpsServer.user("uid", "player-1"));
        // LiveOps push: Play services delivers a message to the app; the notification posted
        Bundle message = new Bundle();
        message.putString("ck", "1001");
        message.putString("title", "Daily reward");
        message.putString("msg", "Your gems are waiting");
        // The sender "111" matches the one given to IgawLiveOps.initialize.
        PlayServices.deliver(app, "111", message);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under 1001, the message's "ck" value.
        waitFor(() -> shadowOf(notifications).getNotification(1001) != null);
        Notification posted = shadowOf(notifications).getNotification(1001);
        print("notification posted: id=1001 channel=" + posted.getChannelId() + " title="
                + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " text=" + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        // LiveOps popup: the back end's campaign for space "lobby", shown over the game
        LiveOpsServer.addCampaign("lobby", new JSONObject().put("campaignId", "spring").put("ck", "5001")
                .put("image", "http://static.coupon-res.example/push/sale.png").put("deepLink", "game://shop/spring"));
        IgawLiveOps.showPopUp(game, "lobby", deepLink -> print("popup deep link: " + deepLink));
        waitFor(() -> PopUpHandler.popupDialog != null && PopUpHandler.popupDialog.isShowing());
        print("popup shown: campaign " + PopUpHandler.currentPopupCp.campaignId + " of space " + PopUpHandler.currentSpaceId);
        // Closes the popup so no dialog stays open when the test ends.
        IgawLiveOps.destroyAllPopups();
    }

    /** The player closes the ad on screen. */
    static void closeAd() {
        // Dismisses the newest dialog, which is the ad just shown. Idling then lets the dismiss
        // callbacks run before the next ad call.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println("[GameExample] " + line);
    }

    /** Lets the main looper run, as the app's main thread would, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline ends the loop without an exception. The prints that follow then
        // show whatever state was reached.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles gives background threads, such as the network pool and
            // igawPubQueue, time to finish and post their results.
            Thread.sleep(20);
        }
    }
}
