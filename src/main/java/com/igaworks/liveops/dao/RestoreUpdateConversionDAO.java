/*
 * Keeps at most one pending push conversion, as ck, sub_ck and a retry count, in its own
 * preferences file. backup overwrites it, clear empties the file, and the getters read the pending
 * values.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push conversion that could not be sent yet, and how many times it was kept.
 */
public class RestoreUpdateConversionDAO {
    static final String PREFERENCES = "LiveOpsRestoreUpdateConversion";
    static final String CK = "ck";
    static final String SUB_CK = "sub_ck";
    static final String RETRY = "retry";
    private static final RestoreUpdateConversionDAO instance = new RestoreUpdateConversionDAO();

    public static RestoreUpdateConversionDAO getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Keeps the conversion; keeping the same one again counts one more retry. */
    public synchronized void backup(Context context, long ck, long subCk) {
        SharedPreferences prefs = prefs(context);
        // The count rises only when the same ck and sub_ck pair is kept again. For example,
        // backup(5, 0) three times gives retry 3, and a following backup(5, 1) resets it to 1.
        boolean same = prefs.contains(CK) && prefs.getLong(CK, 0) == ck && prefs.getLong(SUB_CK, 0) == subCk;
        // All three keys go out in one commit, so readers never see a new ck with an old sub_ck.
        prefs.edit().putLong(CK, ck).putLong(SUB_CK, subCk).putInt(RETRY, same ? prefs.getInt(RETRY, 0) + 1 : 1).commit();
    }

    public synchronized void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    public boolean needRestore(Context context) {
        // Pending is decided by the presence of ck alone; after clear this returns false and getCK
        // returns 0.
        return prefs(context).contains(CK);
    }

    public int getRetryTime(Context context) {
        return prefs(context).getInt(RETRY, 0);
    }

    public long getCK(Context context) {
        return prefs(context).getLong(CK, 0);
    }

    public long getSubCK(Context context) {
        return prefs(context).getLong(SUB_CK, 0);
    }
}
