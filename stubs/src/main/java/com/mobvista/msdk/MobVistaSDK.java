package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.out.OfferWallRewardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's entry point (no network): keeps the configuration it was initialised
 * with and the preload requests it was given. REWARDS is the ad network's side: the reward each
 * unit id gives, as its dashboard would be set up (the tests and the example set it).
 */
public class MobVistaSDK {
    public static final Map<String, OfferWallRewardInfo> REWARDS = new HashMap<String, OfferWallRewardInfo>();
    Map<String, String> configuration;
    final List<Map<String, Object>> preloads = new ArrayList<Map<String, Object>>();

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /**
     * The context is ignored here, whereas the real SDK's init starts its own setup with it.
     */
    public void init(Map<String, String> config, Context context) {
        configuration = new HashMap<String, String>(config);
        Log.i("MobVistaSDK", "init " + configuration);
    }

    public void preload(Map<String, Object> properties) {
        preloads.add(properties);
        Log.i("MobVistaSDK", "preload " + properties);
    }
}
