/*
 * Turns this Unity activity into the Java side of an ad bridge: Unity calls its public methods by
 * name to set up, load and show interstitial, offer wall, reward video, app wall and native ads.
 * Each format has an init method that builds a handler and attaches a listener, then load, preload
 * or show methods that act on that stored handler. Listener callbacks forward each event to a
 * Unity game object per format through UnitySendMessage, often as a JSON string. Native campaigns
 * collect in campaignList, whose positions become the index strings Unity later passes to
 * registerView and unRegisterView to place transparent overlay views. Init must run before the
 * matching load or show; most of those methods silently do nothing when the handler is missing.
 */
package com.mobvista.msdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVOfferWallRewardListener;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.MvWallHandler;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.out.NativeListener.Template;
import com.mobvista.msdk.out.OfferWallListener;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.mobvista.msdk.out.RewardVideoListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityAndroidBridge extends UnityPlayerActivity {

    /**
     * Static reference to the activity, set in onCreate; it is null until an instance has been
     * created and then holds the most recently created one.
     */
    public static Context context;
    // MV
    BroadcastReceiver netstateReceiver;

    // inter
    private Object invoke_interstitial = null;
    /**
     * Loaded by name in initInterstitialHandler and paired with invoke_interstitial; the class can
     * be set while the instance is still null if construction failed, which is why callers check
     * both.
     */
    private Class clazz_interstital = null;
    // offerwall
    private Object invoke_offerwall = null;
    /**
     * Same pairing as the interstitial fields, filled by initOfferwallHandler and read by the
     * offer wall show, load and reward query methods.
     */
    private Class clazz_offerwall = null;
    // rewardwall
    private MVRewardVideoHandler mMvRewardVideoHandler;
    // appwall
    private MvWallHandler mvAppwallHandler;
    // native
    MvNativeHandler nativeHandle;
    /**
     * Every native campaign delivered by onAdLoaded is appended here and nothing in this class
     * removes one, so a campaign's position is stable and serves as its index string for Unity.
     */
    private List<Campaign> campaignList = new ArrayList<Campaign>();
    /**
     * Overwritten with each campaign in the onAdLoaded loop, so after a batch it holds that
     * batch's last campaign; onDownloadProgress also reads it.
     */
    private Campaign campaign;

    /**
     * Overlay view per campaign index string; an entry exists from registerView until
     * unRegisterView, and its presence makes a repeated registerView for the same index a no-op.
     */
    private Map<String, View> mapRegisteredView = new HashMap<String, View>();

    // net
    private Class clazz_netstate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Unity player setup in super must come first; context is only published once the
        // activity is initialised.
        super.onCreate(savedInstanceState);
        context = this;
    }

    ////////////////////////////////////////////////
    // common
    ////////////////////////////////////////////////

    public void initApplication(String appid, String appkey,
                                String facebookid) {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        // The base configuration comes from the app id and key; the optional third id is added
        // under "applicationID" only when TextUtils.isEmpty is false, so both null and "" leave it
        // out.
        Map<String, String> map = sdk.getMVConfigurationMap(appid, appkey);
        if (!TextUtils.isEmpty(facebookid))
            map.put("applicationID", facebookid);
        // Initialises the shared SDK object with this activity; the other formats rely on this
        // having been called first.
        sdk.init(map, this);
    }

    ////////////////////////////////////////////////
    // interstitial
    ////////////////////////////////////////////////
    public void initInterstitialHandler(String unit_id, String catetory) {
        // Handler configuration keyed exactly as the handler reads it, including the "catetory"
        // spelling, so keys must not be renamed.
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unit_id);
        properties.put("catetory", catetory);
        try {
            // Loading the handler by name means a missing class throws ClassNotFoundException into
            // the catch below, and the field keeps its previous value, null on a first call.
            clazz_interstital = Class
                    .forName("com.mobvista.msdk.out.MVInterstitialHandler");

            // getConstructor matches the exact parameter types (Context, Map), so the handler must
            // declare that constructor; newInstance then passes this activity and the properties
            // map.
            invoke_interstitial = clazz_interstital.getConstructor(
                    new Class[]{Context.class, Map.class}).newInstance(this,
                    properties);
            Class param[] = new Class[1];
            param[0] = InterstitialListener.class;

            // getMethod resolves by name plus the exact InterstitialListener parameter type before
            // the listener is passed in reflectively.
            Method method_interstitial = clazz_interstital.getMethod(
                    "setInterstitialListener", param);

            // Each callback relays to the "interstitialBridge" object using the callback's own
            // name as the Unity method; success events send that name again as the argument,
            // failures send the SDK's message.
            method_interstitial.invoke(invoke_interstitial,
                    new InterstitialListener() {

                        @Override
                        public void onInterstitialLoadSuccess() {
                            UnityPlayer.UnitySendMessage("interstitialBridge",
                                    "onInterstitialLoadSuccess",
                                    "onInterstitialLoadSuccess");
                        }

                        @Override
                        public void onInterstitialLoadFail(String message) {
                            UnityPlayer.UnitySendMessage("interstitialBridge",
                                    "onInterstitialLoadFail", message);
                        }

                        @Override
                        public void onInterstitialShowSuccess() {
                            UnityPlayer.UnitySendMessage("interstitialBridge",
                                    "onInterstitialShowSuccess",
                                    "onInterstitialShowSuccess");
                        }

                        @Override
                        public void onInterstitialShowFail(String message) {
                            UnityPlayer.UnitySendMessage("interstitialBridge",
                                    "onInterstitialShowFail", message);
                        }

                        @Override
                        public void onInterstitialClosed() {
                            UnityPlayer
                                    .UnitySendMessage("interstitialBridge",
                                            "onInterstitialClosed",
                                            "onInterstitialClosed");
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            UnityPlayer
                                    .UnitySendMessage("interstitialBridge",
                                            "onInterstitialAdClick",
                                            "onInterstitialAdClick");
                        }

                    });

        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the handler, is only
            // printed; the fields keep whatever was assigned before it failed.
            e.printStackTrace();
        }
    }

    public void showInterstitial() {
        // Both fields must be set, so calling before init, or after a failed constructor, does
        // nothing instead of throwing.
        if (clazz_interstital != null && invoke_interstitial != null) {
            try {
                // The no-argument "show" method is looked up again on every call rather than
                // cached.
                Method show = clazz_interstital.getMethod("show");
                show.invoke(invoke_interstitial);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void preloadInterstitial() {
        if (clazz_interstital != null && invoke_interstitial != null) {
            try {
                // Same guard and reflective lookup as showInterstitial, calling the handler's
                // no-argument "preload".
                Method load = clazz_interstital.getMethod("preload");
                load.invoke(invoke_interstitial);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ////////////////////////////////////////////////
    // offerwall
    ////////////////////////////////////////////////
    public void initOfferwallHandler(String unit_id, String userid,
                                     String catetory, String pn) {
        // The offer wall styling values are fixed here; only the unit, user id, category and the
        // three button texts come from the caller.
        HashMap<String, Object> properties_wall = new HashMap<String, Object>();
        properties_wall.put("unit_id", unit_id);
        properties_wall.put("offerwall_user_id", userid);
        properties_wall.put("catetory", catetory);
        // offerwall_backgroud_color
        properties_wall.put("offerwall_backgroud_color",
                Color.parseColor("#ffffff"));
        properties_wall.put("offerwall_text", "MobistaOfferWall");
        properties_wall.put("offerwall_title_font_color",
                Color.parseColor("#00ff00"));
        properties_wall.put("offerwall_font_size", 50);
        properties_wall.put("offerwall_foint_typeface", 2);
        properties_wall.put("open_warn", true);
        try {
            // pn is a JSON object with leftButtonTitle, rightButtonTitle and alertContent;
            // optString returns "" for a missing key, so {"leftButtonTitle":"Stop"} gives stop
            // text "Stop" and empty resume and warning texts. A null or empty pn uses the fixed
            // default texts instead.
            if (!TextUtils.isEmpty(pn)) {
                JSONObject jo = new JSONObject(pn);
                properties_wall.put("offerwall_reward_video_stop_text",
                        jo.optString("leftButtonTitle") + "");
                properties_wall.put("offerwall_reward_video_resume_text",
                        jo.optString("rightButtonTitle") + "");
                properties_wall.put("offerwall_reward_video_wanr_text",
                        jo.optString("alertContent") + "");
            }else {
                properties_wall.put("offerwall_reward_video_stop_text",
                        "关闭" + "");
                properties_wall.put("offerwall_reward_video_resume_text",
                        "继续看" + "");
                properties_wall.put("offerwall_reward_video_wanr_text",
                        "不要关闭好么" + "");
            }
        } catch (JSONException e1) {
            // A pn that is not valid JSON lands here, and none of the three text keys are put, so
            // the handler below is built without them.
            e1.printStackTrace();
        }

        try {
            // Same reflective create-then-set-listener sequence as the interstitial handler, with
            // the matching exact-type constructor and listener lookups.
            clazz_offerwall = Class
                    .forName("com.mobvista.msdk.out.MVOfferWallHandler");

            invoke_offerwall = clazz_offerwall.getConstructor(
                    new Class[]{Context.class, Map.class}).newInstance(this,
                    properties_wall);
            Class param[] = new Class[1];
            param[0] = OfferWallListener.class;

            Method method_offerwall = clazz_offerwall.getMethod(
                    "setOfferWallListener", param);

            // Every callback relays to "offerwallBridge" with its own name as the Unity method,
            // sending either that name again or the SDK's data.
            method_offerwall.invoke(invoke_offerwall, new OfferWallListener() {
                @Override
                public void onOfferWallLoadSuccess() {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallLoadSuccess", "onOfferWallLoadSuccess");
                }

                @Override
                public void onOfferWallLoadFail(String message) {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallLoadFail", message);
                }

                @Override
                public void onOfferWallOpen() {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallOpen", "onOfferWallOpen");
                }

                @Override
                public void onOfferWallShowFail(String message) {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallShowFail", message);
                }

                @Override
                public void onOfferWallClose() {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallClose", "onOfferWallClose");
                }

                @Override
                public void onOfferWallCreditsEarned(String rewardName, int rewardAmount) {
                    // Name and amount are joined with '|', so a reward of 50 "coins" arrives as
                    // "coins|50" and the Unity side must split on that character.
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallCreditsEarned", rewardName + "|" + rewardAmount);
                }

                @Override
                public void onOfferWallAdClick() {
                    UnityPlayer.UnitySendMessage("offerwallBridge",
                            "onOfferWallAdClick", "onOfferWallAdClick");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOfferwall() {
        if (clazz_offerwall != null && invoke_offerwall != null) {
            try {
                Method show_offerwall = clazz_offerwall.getMethod("show");
                show_offerwall.invoke(invoke_offerwall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void queryOfferwallRewards() {
        try {
            Class[] classes = new Class[1];
            classes[0] = MVOfferWallRewardListener.class;
            // Reads the class stored by initOfferwallHandler; if init never set it, the
            // NullPointerException falls into the catch at the end and the query does nothing.
            Method method = clazz_offerwall.getMethod("queryOfferWallRewards",
                    classes);
            method.invoke(invoke_offerwall, new MVOfferWallRewardListener() {
                @Override
                public void responseRewardInfo(
                        List<OfferWallRewardInfo> rewards) {
                    // A null or empty reward list sends nothing, so Unity gets no callback at all
                    // in that case.
                    if (rewards != null && rewards.size() > 0) {
                        JSONObject jo = new JSONObject();
                        JSONArray ja = new JSONArray();
                        try {
                            for (OfferWallRewardInfo info : rewards) {
                                JSONObject jo2 = new JSONObject();
                                jo2.put("rewardName", info.getRewardName());
                                // Each amount goes out as a string, giving payloads such as
                                // {"objects":[{"rewardName":"coins","rewardAmount":"50"}]}.
                                jo2.put("rewardAmount", info.getRewardAmount()
                                        + "");
                                ja.put(jo2);
                            }
                            jo.put("objects", ja);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This is sent even after a JSONException cut the loop short, in which
                        // case "objects" may be partial or absent.
                        UnityPlayer.UnitySendMessage("offerwallBridge",
                                "callback_android_reward_data", jo.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadOfferwall() {
        // Same guard as showOfferwall; the reflective "load" takes no arguments.
        if (clazz_offerwall != null && invoke_offerwall != null) {
            try {
                Method load_offerwall = clazz_offerwall.getMethod("load");
                load_offerwall.invoke(invoke_offerwall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ////////////////////////////////////////////////
    // rewardwall
    ////////////////////////////////////////////////
    public void initRewardHandler(String unit) {
        // The SDK-wide static flag is set before the handler is constructed, on every call to this
        // method.
        MobVistaConstans.IS_DOWANLOAD_FINSH_PLAY = true;
        // Each call builds a new handler for the unit and replaces the previous one along with its
        // listener.
        mMvRewardVideoHandler = new MVRewardVideoHandler(this, unit);
        mMvRewardVideoHandler
                .setRewardVideoListener(new RewardVideoListener() {
                    @Override
                    public void onVideoLoadSuccess() {
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onVideoLoadSuccess", "onVideoLoadSuccess");
                    }

                    @Override
                    public void onVideoLoadFail() {
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onVideoLoadFail", "onVideoLoadFail");
                    }

                    @Override
                    public void onShowFail(String message) {
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onShowFail", message);
                    }

                    @Override
                    public void onAdShow() {
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onAdShow", "onAdShow");

                    }

                    // isCompleteView is not forwarded; name and amount go out as JSON with the
                    // float turned into text, so 10f becomes
                    // {"rewardName":"coins","rewardAmount":"10.0"}.
                    @Override
                    public void onAdClose(boolean isCompleteView, String rewardName,
                                          float rewardAmount) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("rewardName", rewardName);
                            jo.put("rewardAmount", rewardAmount + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onAdClose", jo.toString());
                    }

                    // The clicked campaign string is passed to Unity unchanged.
                    public void onVideoAdClicked(String campaign) {
                        UnityPlayer.UnitySendMessage("rewardwallBridge",
                                "onVideoAdClicked", campaign);
                    }

                });

        // MV 网络监听
        try {
            // The receiver is created and registered only once per activity: after a successful
            // forName the class field stays non-null, so later calls skip this block even if
            // instantiation failed.
            if (clazz_netstate == null) {
                clazz_netstate = Class
                        .forName("com.mobvista.msdk.videocommon.download.NetStateOnReceive");
                // newInstance needs a public no-argument constructor, and the cast requires the
                // loaded class to be a BroadcastReceiver.
                netstateReceiver = (BroadcastReceiver) clazz_netstate
                        .newInstance();

                IntentFilter netFilter = new IntentFilter();
                netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registered against this activity's lifetime; onDestroy unregisters it.
                registerReceiver(netstateReceiver, netFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRewardView(String useid) {
        // The user id goes straight to the handler; with no handler the call is ignored.
        if (mMvRewardVideoHandler != null)
            mMvRewardVideoHandler.show(useid);
    }

    public void showRewardView(String useid, String mPlacementId) {
        // Same as the one-argument overload but also passes a placement id to the handler.
        if (mMvRewardVideoHandler != null)
            mMvRewardVideoHandler.show(useid, mPlacementId);
    }

    public void loadRewardView() {
        if (mMvRewardVideoHandler != null)
            mMvRewardVideoHandler.load();
    }

    public void cleanRewardView() {
        // Clears the handler's cached video; ignored when the reward handler has not been created.
        if (mMvRewardVideoHandler != null)
            mMvRewardVideoHandler.clearVideoCache();
    }

    public boolean isReady() {
        // Reports false rather than throwing when initRewardHandler has not run.
        boolean isready = false;
        if (mMvRewardVideoHandler != null)
            isready = mMvRewardVideoHandler.isReady();
        return isready;
    }

    ////////////////////////////////////////////////
    // appwall
    ////////////////////////////////////////////////

    public void initAppwallHandler(String unit_id) {
        // The property map is built by the SDK from the unit id, and the handler keeps it for
        // startWall.
        Map<String, Object> propertiesMap = MvWallHandler
                .getWallProperties(unit_id);
        this.mvAppwallHandler = new MvWallHandler(propertiesMap, this);
    }

    public void preloadWall(String unit_id) {
        // Goes through the shared SDK object rather than mvAppwallHandler, so it does not depend
        // on initAppwallHandler having run.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preload = new HashMap<String, Object>();
        preload.put("layout_type", 3);
        preload.put("unit_id", unit_id);
        sdk.preload(preload);
    }

    public void openWall(String unit_id) {
        try {
        	// Opening the wall is skipped when init did not create a handler; any exception is
        	// logged under the "MVActivity" tag instead of propagating.
        	if(this.mvAppwallHandler != null){
        		this.mvAppwallHandler.startWall();
        	}
        } catch (Exception e) {
            Log.e("MVActivity", "", e);
        }
    }

    ////////////////////////////////////////////////
    // native
    ////////////////////////////////////////////////

    public void preloadNative(String unit_id, String fbid, String catetory, String pn) {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preload = new HashMap<String, Object>();
        preload.put("layout_type", 0);
        preload.put("facebook_placementid", fbid);
        preload.put("unit_id", unit_id);
        List<Template> list = new ArrayList<NativeListener.Template>();
        try {
            // pn has the shape {"objects":[{"templateType":2,"adsNum":3}]}, which yields one
            // Template(2, 3); optInt gives 0 for a missing field, while a missing "objects" array
            // throws.
            JSONObject jo = new JSONObject(pn);
            JSONArray ja = jo.getJSONArray("objects");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                Template t = new Template(obj.optInt("templateType"),
                        obj.optInt("adsNum"));
                list.add(t);
            }
            // The template list is converted by the SDK into the single "native_info" value of the
            // preload request.
            preload.put("native_info", MvNativeHandler.getTemplateString(list));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // These steps sit outside the try, so a parse failure still preloads, just without
        // "native_info".
        preload.put("catetory", catetory);
        sdk.preload(preload);
    }

    public void initNative(String unit_id, String fbid, String catetory, String pn) {
        try {
            // The handler is created before pn is parsed, so a failure partway through leaves a
            // handler holding only the templates added before the failing entry.
            Map<String, Object> m = MvNativeHandler.getNativeProperties(unit_id);
            m.put("facebook_placementid", fbid);
            nativeHandle = new MvNativeHandler(m, this);
            JSONObject jo = new JSONObject(pn);
            JSONArray ja = jo.getJSONArray("objects");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                Template t = new Template(obj.optInt("templateType"),
                        obj.optInt("adsNum"));
                nativeHandle.addTemplate(t);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void loadNative() {
        // Each call installs fresh listeners and then loads; it requires initNative to have
        // created nativeHandle.
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {

            @Override
            public void onAdLoaded(List<Campaign> list, int templates) {
                // Empty or null batches send nothing to Unity and leave campaignList unchanged.
                if (list != null && list.size() > 0) {

                    JSONObject jo = new JSONObject();
                    JSONArray ja = new JSONArray();
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            campaign = list.get(i);
                            JSONObject jo2 = processCampaignToJsonObject(campaign);
                            // The index is the position this campaign will take once addAll below
                            // runs, so it must be computed before addAll: with 4 stored and a
                            // batch of 3 the indices are "4", "5" and "6".
                            jo2.put("index", (campaignList.size() + i) + "");
                            ja.put(jo2);
                        }
                        jo.put("objects", ja);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Appending after the JSON loop keeps positions matching the indices just
                    // sent, which registerView depends on.
                    campaignList.addAll(list);
                    UnityPlayer.UnitySendMessage("nativeBridge",
                            "callback_android_data", jo.toString());
                }
            }

            @Override
            public void onAdLoadError(String message) {
                Log.e("", "onAdLoadError" + message);
                // The SDK's error text is forwarded as the message argument.
                UnityPlayer.UnitySendMessage("nativeBridge", "onAdLoadError",
                        message);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // The Unity method name here is "onAdLoadClick", not the callback's name, so the
                // Unity script must use that spelling.
                UnityPlayer.UnitySendMessage("nativeBridge", "onAdLoadClick",
                        processCampaignToJsonObject(campaign).toString());
            }

            // Frame results are not forwarded to Unity.
            @Override
            public void onAdFramesLoaded(List<Frame> frames) {

            }

        });
        nativeHandle.setTrackingListener(new NativeListener.NativeTrackingListener() {

            @Override
            public void onStartRedirection(Campaign campaign, String url) {
                // Redirection events send {"campaign":{...},"url":"..."}, with the campaign in the
                // same shape used for load results.
                JSONObject obj = processCampaignToJsonObject(campaign);
                JSONObject jo2 = new JSONObject();
                try {
                    jo2.put("campaign", obj);
                    jo2.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onStartRedirection", jo2.toString());

            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String url) {
                // Same payload shape as onStartRedirection, sent under "onRedirectionFailed".
                JSONObject obj = processCampaignToJsonObject(campaign);
                JSONObject jo2 = new JSONObject();
                try {
                    jo2.put("campaign", obj);
                    jo2.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onRedirectionFailed", jo2.toString());

            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                JSONObject obj = processCampaignToJsonObject(campaign);
                JSONObject jo2 = new JSONObject();
                try {
                    jo2.put("campaign", obj);
                    jo2.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The Unity method for this callback is "onRedirectionFinished", which differs
                // from the Java callback name.
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onRedirectionFinished", jo2.toString());

            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                Log.e("pro", "start---");
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onDownloadStart",
                        processCampaignToJsonObject(campaign).toString());

            }

            @Override
            public void onDownloadProgress(int i) {
                Log.e("pro", "progress----" + i);
                // The JSON result is discarded; Unity receives only the progress integer as text.
                processCampaignToJsonObject(campaign);
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onDownloadProgress", i + "");

            }

            @Override
            public void onDownloadFinish(Campaign campaign) {

                Log.e("pro", "finish---");
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onDownloadFinish",
                        processCampaignToJsonObject(campaign).toString());
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                // After notifying Unity, false is returned to the SDK as this callback's result.
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onInterceptDefaultLoadingDialog",
                        "onInterceptDefaultLoadingDialog");
                return false;
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                // Loading start and end each send the campaign JSON under their own callback
                // names.
                UnityPlayer.UnitySendMessage("nativeBridge",
                        "onDismissLoading",
                        processCampaignToJsonObject(campaign).toString());

            }

            @Override
            public void onShowLoading(Campaign campaign) {
                UnityPlayer.UnitySendMessage("nativeBridge", "onShowLoading",
                        processCampaignToJsonObject(campaign).toString());

            }
        });
        nativeHandle.load();
    }

    /**
     * Builds the flat campaign JSON sent to Unity; only JSONException is caught, so a campaign
     * that is not a CampaignEx makes the cast throw ClassCastException to the caller.
     */
    private JSONObject processCampaignToJsonObject(Campaign campaign) {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any null campaign field is
            // simply absent from the output.
            jo.put("adId", campaign.getId());
            jo.put("packageName", campaign.getPackageName());
            jo.put("appName", campaign.getAppName());
            jo.put("appDesc", campaign.getAppDesc());
            jo.put("appSize", campaign.getSize());
            jo.put("iconUrl", campaign.getIconUrl());
            jo.put("imageUrl", campaign.getImageUrl());
            jo.put("adCall", campaign.getAdCall());
            jo.put("type", campaign.getType());
            jo.put("timestamp", campaign.getTimestamp());
            jo.put("dataTemplate",
                    ((CampaignEx) campaign).getTemplate() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public void registerView(final int left, final int top, final int width,
                             final int height, final String index_campain) {
        // Views may only be created and added on the UI thread, so the whole registration is
        // posted there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An index already holding an overlay returns early, so duplicate calls for one
                // campaign do nothing.
                if (mapRegisteredView.get(index_campain) != null) {
                    return;
                }
                View view = new View(UnityAndroidBridge.this);
                // Margins plus TOP|LEFT gravity place the view in pixels from the top-left corner:
                // left 100, top 200, width 300, height 150 covers x 100 to 400 and y 200 to 350.
                LayoutParams p = new LayoutParams(width, height);
                p.leftMargin = left;
                p.topMargin = top;
                p.gravity = Gravity.TOP | Gravity.LEFT;
                view.setLayoutParams(p);
                // Alpha 00 makes the overlay fully transparent, so the Unity frame beneath stays
                // visible.
                view.setBackgroundColor(Color.parseColor("#00000000"));
                // Adding at the end of the child list puts the overlay above the Unity player's
                // other children.
                mUnityPlayer.addView(view, mUnityPlayer.getChildCount());
                mapRegisteredView.put(index_campain, view);
                // The index must be a decimal string within campaignList; otherwise parseInt or
                // get throws on the UI thread.
                nativeHandle.registerView(view,
                        campaignList.get(Integer.parseInt(index_campain)));
            }
        });
    }

    public void unRegisterView(final String index) {
        // The SDK unregistration, the overlay lookup and its removal run on the UI thread, after a
        // registration that Unity queued there before this call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same map entry and list position that registerView stored; the map
                // entry is removed last, so the index can be registered again afterwards.
                nativeHandle.unregisterView(mapRegisteredView.get(index),
                        campaignList.get(Integer.parseInt(index)));
                mUnityPlayer.removeView(mapRegisteredView.get(index));
                mapRegisteredView.remove(index);
            }
        });

    }

    public void showToast(String str) {
        // Shows the given text as a short toast attached to this activity.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the base context's resources, keeping the current
        // display metrics.
        Resources resources = getBaseContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(newConfig, dm);
    }

    @Override
    protected void onDestroy() {
        // Only a receiver that initRewardHandler actually registered is unregistered; activities
        // that never set up reward video skip this.
        super.onDestroy();
        if (netstateReceiver != null) {
            unregisterReceiver(netstateReceiver);
        }
    }

}
