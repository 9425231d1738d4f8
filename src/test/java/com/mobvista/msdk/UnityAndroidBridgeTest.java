/*
 * Drives UnityAndroidBridge, an activity built fresh for each test, with the calls a game script
 * makes, then reads the messages UnityPlayer recorded as arrays of game object, method and
 * payload. The shared MobVistaSDK from the factory records configuration and preload calls. The
 * static REWARDS map supplies reward info per unit id before a handler is set up. Ad screens
 * appear as dialogs, and tapAndClose clicks the first content view of the latest one and dismisses
 * it. Each ad kind must be initialised before its load or show calls have any effect.
 */
package com.mobvista.msdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;

import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.mobvista.msdk.videocommon.download.NetStateOnReceive;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Each test makes the calls a Unity script makes on the running activity, and reads what Unity received. */
@RunWith(RobolectricTestRunner.class)
public class UnityAndroidBridgeTest {
    ActivityController<UnityAndroidBridge> controller;
    UnityAndroidBridge bridge;
    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();

    @Before
    public void setUp() {
        // messages is a static list; clearing it before the activity is built keeps earlier tests'
        // messages out of the checks.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityAndroidBridge.class).setup();
        bridge = controller.get();
    }

    /** The methods called on the game object, in order. */
    static List<String> received(String gameObject) {
        List<String> methods = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Element 0 of a message is the game object and element 1 the method, so this keeps
            // method names in the order they were sent.
            if (message[0].equals(gameObject)) methods.add(message[1]);
        }
        return methods;
    }

    /** The messages sent to the game object's method, in order. */
    static List<String> payloads(String gameObject, String method) {
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Element 2 is the payload, kept only when both the game object and the method match.
            if (message[0].equals(gameObject) && message[1].equals(method)) found.add(message[2]);
        }
        return found;
    }

    /** The player taps the ad on screen, then closes it. */
    static void tapAndClose() {
        // Uses the most recently shown dialog: the first child of its content view stands in as
        // the ad the player taps, and idling after dismiss lets close callbacks reach Unity.
        Dialog screen = ShadowDialog.getLatestDialog();
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        screen.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initApplicationHandsTheSdkItsConfigurationWithTheFacebookIdOnlyWhenGiven() {
        // A non-empty third argument adds applicationID to the configuration; the empty one below
        // leaves the map exactly as getMVConfigurationMap builds it.
        bridge.initApplication("app-1", "key-1", "fb-1");
        Map<String, String> expected = sdk.getMVConfigurationMap("app-1", "key-1");
        expected.put("applicationID", "fb-1");
        assertEquals(expected, sdk.configuration);

        bridge.initApplication("app-2", "key-2", "");
        assertEquals(sdk.getMVConfigurationMap("app-2", "key-2"), sdk.configuration);
    }

    @Test
    public void interstitialReportsLoadShowClickAndCloseAndDoesNothingWithoutInit() {
        // Before initInterstitialHandler, preload and show send no message and open no dialog.
        bridge.preloadInterstitial();
        bridge.showInterstitial();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // The messages go to interstitialBridge, not to the game object passed here.
        bridge.initInterstitialHandler("inter-1", "game");
        bridge.preloadInterstitial();
        bridge.showInterstitial();
        tapAndClose();
        assertEquals(asList("onInterstitialLoadSuccess", "onInterstitialShowSuccess", "onInterstitialAdClick",
                "onInterstitialClosed"), received("interstitialBridge"));
    }

    @Test
    public void offerwallCreditsItsUserAndReportsTheRewardsEvenWithMalformedTexts() throws Exception {
        // Reward info for wall-1 is added before the handler is created; it comes back as Gold|50
        // in the credits message and in the reward data.
        MobVistaSDK.REWARDS.put("wall-1", new OfferWallRewardInfo("Gold", 50));
        // The last argument is not valid JSON, yet loading, showing and reward reporting must
        // still work.
        bridge.initOfferwallHandler("wall-1", "user-1", "game", "{not json");
        bridge.loadOfferwall();
        bridge.showOfferwall();
        tapAndClose();
        bridge.queryOfferwallRewards();

        assertEquals(asList("onOfferWallLoadSuccess", "onOfferWallOpen", "onOfferWallCreditsEarned", "onOfferWallClose",
                "callback_android_reward_data"), received("offerwallBridge"));
        assertEquals(asList("Gold|50"), payloads("offerwallBridge", "onOfferWallCreditsEarned"));
        JSONObject reward = new JSONObject(payloads("offerwallBridge", "callback_android_reward_data").get(0))
                .getJSONArray("objects").getJSONObject(0);
        assertEquals("Gold", reward.getString("rewardName"));
        assertEquals("50", reward.getString("rewardAmount"));
    }

    @Test
    public void rewardVideoClosesWithItsRewardAndTheNetworkReceiverIsRegisteredOnceUntilDestroy() {
        MobVistaSDK.REWARDS.put("video-1", new OfferWallRewardInfo("Gem", 5));
        bridge.initRewardHandler("video-1");
        // Initialising twice must still leave exactly one NetStateOnReceive registered.
        bridge.initRewardHandler("video-1");
        assertEquals(1, networkReceivers());
        // isReady is false until loadRewardView and becomes false again once the video closes.
        assertFalse(bridge.isReady());
        bridge.loadRewardView();
        assertTrue(bridge.isReady());
        bridge.showRewardView("user-1", "placement-1");
        tapAndClose();
        assertFalse(bridge.isReady());

        assertEquals(asList("onVideoLoadSuccess", "onAdShow", "onAdClose"), received("rewardwallBridge"));
        // The close payload carries the reward as JSON, with the amount 5 sent as the string 5.0.
        assertEquals(asList("{\"rewardName\":\"Gem\",\"rewardAmount\":\"5.0\"}"),
                payloads("rewardwallBridge", "onAdClose"));
        // Destroying the activity must unregister the network receiver.
        controller.pause().stop().destroy();
        assertEquals(0, networkReceivers());
    }

    static int networkReceivers() {
        int count = 0;
        // Counts NetStateOnReceive instances among all receivers registered on the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof NetStateOnReceive) count++;
        }
        return count;
    }

    @Test
    public void appWallIsPreloadedAndOpenedThroughTheSdk() {
        // Without initAppwallHandler, openWall starts no activity.
        bridge.openWall("app-wall-1");
        assertNull(shadowOf(bridge).getNextStartedActivity());

        bridge.initAppwallHandler("app-wall-1");
        bridge.preloadWall("app-wall-1");
        bridge.openWall("app-wall-1");
        // The latest preload must carry the unit id and layout_type 3.
        Map<String, Object> preload = sdk.preloads.get(sdk.preloads.size() - 1);
        assertEquals("app-wall-1", preload.get("unit_id"));
        assertEquals(3, preload.get("layout_type"));
        assertEquals("app-wall-1", shadowOf(bridge).getNextStartedActivity().getStringExtra("unit_id"));
    }

    @Test
    public void nativeAdsAreIndexedAcrossLoadsAndAClickOnTheirOverlayReachesUnity() throws Exception {
        // One template of type 2 with 2 ads; preloadNative passes it on as native_info 2:2.
        String pn = "{\"objects\":[{\"templateType\":2,\"adsNum\":2}]}";
        bridge.preloadNative("native-1", "fb-1", "game", pn);
        assertEquals("2:2", sdk.preloads.get(sdk.preloads.size() - 1).get("native_info"));
        bridge.initNative("native-1", "fb-1", "game", pn);
        bridge.loadNative();
        // Each load sends one callback_android_data message, and ad indices keep counting across
        // loads: the first load gives 0 and 1, the second 2 and 3, so its second ad has index 3.
        bridge.loadNative();
        List<String> loads = payloads("nativeBridge", "callback_android_data");
        assertEquals(2, loads.size());
        JSONObject fourth = new JSONObject(loads.get(1)).getJSONArray("objects").getJSONObject(1);
        assertEquals("3", fourth.getString("index"));
        assertEquals("2", fourth.getString("dataTemplate"));

        // The first child of the content view is the Unity player view, where registerView adds
        // its overlays.
        ViewGroup unity = (ViewGroup) ((ViewGroup) bridge.findViewById(android.R.id.content)).getChildAt(0);
        bridge.registerView(10, 20, 300, 200, "3");
        // Registering the same index twice must leave a single overlay.
        bridge.registerView(10, 20, 300, 200, "3");
        assertEquals(1, unity.getChildCount());
        // Cleared so that only the click's messages are checked.
        UnityPlayer.messages.clear();
        unity.getChildAt(0).performClick();
        assertEquals(asList("onAdLoadClick", "onStartRedirection", "onRedirectionFinished", "onDownloadStart",
                "onDownloadProgress", "onDownloadFinish"), received("nativeBridge"));
        // The click payload names the same adId as the ad loaded with index 3.
        assertEquals(fourth.getString("adId"),
                new JSONObject(payloads("nativeBridge", "onAdLoadClick").get(0)).getString("adId"));

        bridge.unRegisterView("3");
        // Unregistering index 3 removes its overlay from the player view.
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void showsAToastAndUpdatesTheBaseResourcesOnAConfigurationChange() {
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Configuration changed = new Configuration(bridge.getResources().getConfiguration());
        // The orientation is flipped so the change can be seen after onConfigurationChanged.
        changed.orientation = changed.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        bridge.onConfigurationChanged(changed);
        // The base context's resources must take on the new orientation.
        assertEquals(changed.orientation, bridge.getBaseContext().getResources().getConfiguration().orientation);
    }
}
