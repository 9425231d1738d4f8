/*
 * Keeps each failed popup-click tracking request as a JSON string under a caller-chosen key in its
 * own preferences file. getRestoreConversionList returns all of them and prunes the file in the
 * same step, testing each entry's ck against PopupTrackingHttpManager.TempProcessedConversionList.
 * Both methods lock on the class, so a read-and-prune never interleaves with an add.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.net.PopupTrackingHttpManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Popup clicks whose tracking request failed, kept to be sent again, each a JSON object with ck,
 * spaceId and campaignId.
 */
public class PopupClickRestoreDAO {
    static final String PREFERENCES = "LiveOpsPopupClickRestore";

    /**
     * Every kept click. Those this process has not tried to send yet are taken off the list, as
     * the caller sends them again now (a send that fails again keeps them again); the others stay
     * until a later process can send them.
     */
    public static synchronized ArrayList<String> getRestoreConversionList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences.Editor editor = prefs.edit();
        // Every value is added to the returned list, including entries that are removed from the
        // file in this same pass.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String json = String.valueOf(entry.getValue());
            list.add(json);
            try {
                // For example, with entries A (ck "1") and B (ck "2") and "2" in
                // TempProcessedConversionList, the method returns [A, B] and the file keeps only
                // B.
                if (!PopupTrackingHttpManager.TempProcessedConversionList.contains(new JSONObject(json).getString("ck"))) {
                    editor.remove(entry.getKey());
                }
            } catch (Exception e) {
                // An entry that is not valid JSON or has no ck is still returned, but it is
                // removed from the file so it is never returned again.
                editor.remove(entry.getKey());
            }
        }
        // All removals go out in one commit after the loop.
        editor.commit();
        return list;
    }

    public static synchronized void addRestoreConversion(Context context, String key, String json) {
        // Writing with a key that already exists replaces the earlier click.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }
}
