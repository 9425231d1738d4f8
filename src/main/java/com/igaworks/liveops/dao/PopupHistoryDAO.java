/*
 * Stores one JSON row per popup campaign, under the preference key spaceId + "/" + campaignId; for
 * example, space "main" and campaign "42" use "main/42". Each row holds optional hidden_until and
 * do_conversion columns. Writes read the row, set one column and write the whole row back, so the
 * other column is kept.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.model.PopupHistoryModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The history of each popup campaign by space and campaign id, in preferences.
 */
public class PopupHistoryDAO {
    static final String PREFERENCES = "LiveOpsPopupHistory";
    static final String HIDDEN_UNTIL = "hidden_until";
    static final String DO_CONVERSION = "do_conversion";
    private final SharedPreferences prefs;

    private PopupHistoryDAO(Context context) {
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new instance on each call, each reading the same preferences file.
     */
    public static PopupHistoryDAO getDAO(Context context) {
        return new PopupHistoryDAO(context);
    }

    /** @return null when the campaign has no history */
    public synchronized PopupHistoryModel getSingleCampaignHistory(String spaceId, String campaignId) {
        JSONObject row = row(spaceId, campaignId);
        // A missing column reads as 0, so a row holding only do_conversion gives hiddenUntil 0,
        // which counts as never hidden.
        return row == null ? null : new PopupHistoryModel(row.optLong(HIDDEN_UNTIL), row.optInt(DO_CONVERSION));
    }

    public synchronized void updateDoConversionTrueCol(String spaceId, String campaignId) {
        // Stored as the int 1, which is how PopupHistoryModel.getIsDoConversionTrue reports a
        // tracked conversion.
        update(spaceId, campaignId, DO_CONVERSION, 1);
    }

    /** Not to be shown again before the given time. */
    public synchronized void setHiddenUntil(String spaceId, String campaignId, long untilMillis) {
        update(spaceId, campaignId, HIDDEN_UNTIL, untilMillis);
    }

    private JSONObject row(String spaceId, String campaignId) {
        String text = prefs.getString(spaceId + "/" + campaignId, null);
        try {
            // Text that does not parse is treated as no row, so the next update overwrites it with
            // a new row holding only that column.
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private void update(String spaceId, String campaignId, String column, Object value) {
        JSONObject row = row(spaceId, campaignId);
        try {
            // Creating the row on first write is what lets setHiddenUntil work for a campaign with
            // no history yet.
            row = row == null ? new JSONObject() : row;
            row.put(column, value);
            prefs.edit().putString(spaceId + "/" + campaignId, row.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
