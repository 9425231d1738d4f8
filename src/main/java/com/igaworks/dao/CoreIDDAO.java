/*
 * A process-wide singleton that DeviceIDManger writes after each successful advertising-id lookup.
 * The field is volatile so a write on a network thread is seen by readers on other threads.
 */
package com.igaworks.dao;

import android.content.Context;

/**
 * The Google advertising id as Play services last gave it in this process; "" until then.
 */
public class CoreIDDAO {
    private static final CoreIDDAO instance = new CoreIDDAO();
    private volatile String googleAdId = "";

    public static CoreIDDAO getInstance() {
        return instance;
    }

    public String getGoogleAdId(Context context) {
        return googleAdId;
    }

    public void setGoogleAdId(String adId) {
        // A null id becomes "", so readers never see null.
        googleAdId = adId == null ? "" : adId;
    }
}
