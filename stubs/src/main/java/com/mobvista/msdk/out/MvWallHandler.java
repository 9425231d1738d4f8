package com.mobvista.msdk.out;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's app wall handler: startWall opens the wall, an activity started with
 * the wall's unit id.
 */
public class MvWallHandler {
    private final Map<String, Object> properties;
    private final Context context;

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public void startWall() {
        context.startActivity(new Intent("com.mobvista.msdk.out.WALL").putExtra("unit_id", (String) properties.get("unit_id")));
    }
}
