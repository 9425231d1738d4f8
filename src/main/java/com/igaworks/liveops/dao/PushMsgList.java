/*
 * Keeps received push messages as a single JSON array string under the key "list", appending each
 * new entry at the end. Readers get the entries back as JSON strings and can search them by ck
 * with containsCk. The ck of the last push that opened the app is kept only in a static field, so
 * it lasts only as long as the process.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The push messages received, oldest first, each a JSON object with ck, sub_ck, title, msg and
 * receive_time; and the ck of the last push that opened the app.
 */
public class PushMsgList {
    static final String PREFERENCES = "LiveOpsPushMsgList";
    static final String LIST = "list";
    /**
     * Null until setLastConversion is first called in this process.
     */
    private static String lastConversion;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized ArrayList<String> getPushMsgList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // A missing key reads as "[]", so the result is an empty list rather than an error.
            JSONArray stored = new JSONArray(prefs(context).getString(LIST, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                list.add(stored.getJSONObject(i).toString());
            }
        } catch (JSONException e) {
            // After a parse failure, the list holds the entries read before the failure.
            e.printStackTrace();
        }
        return list;
    }

    /** Whether one of the entries is the message with this ck. */
    public static boolean containsCk(ArrayList<String> list, String ck) {
        for (String entry : list) {
            try {
                // Entries that do not parse or have no ck are skipped. A null ck never matches,
                // because equals(null) is false.
                if (new JSONObject(entry).getString("ck").equals(ck)) return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static synchronized void addPushMsg2List(Context context, String ck, String subCk, long receiveTimeMillis, String title, String msg) {
        try {
            // Each add reads, extends and rewrites the whole array, and the class lock keeps two
            // adds from losing one another's entry.
            JSONArray stored = new JSONArray(prefs(context).getString(LIST, "[]"));
            JSONObject entry = new JSONObject();
            entry.put("ck", ck);
            // A null subCk is stored as "". A null title or msg leaves that key out of the entry,
            // because JSONObject.put with null removes the key.
            entry.put("sub_ck", subCk == null ? "" : subCk);
            entry.put("title", title);
            entry.put("msg", msg);
            entry.put("receive_time", receiveTimeMillis);
            stored.put(entry);
            prefs(context).edit().putString(LIST, stored.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLastConversion() {
        return lastConversion;
    }

    public static void setLastConversion(String ck) {
        lastConversion = ck;
    }
}
