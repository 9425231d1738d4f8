/*
 * getAESPuid makes the device id on first request and stores it in the IgawDeviceIdentity
 * preferences. The id is a random UUID encrypted with AES under PUID_KEY_BYTES and Base64-encoded,
 * and later calls return the stored text unchanged. getAndroidADID fetches the advertising id on
 * the network pool, stores it in CoreIDDAO and hands it to the listener. getInstance keeps one
 * instance per application context, shared by every activity of the app.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.igaworks.dao.CoreIDDAO;
import com.igaworks.impl.InternalAction;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's ids: its own persistent id (puid) and the Google advertising id.
 */
public class DeviceIDManger {
    static final String PREFERENCES = "IgawDeviceIdentity";
    static final String PUID_KEY = "puid";
    /** The AES key the puid is kept under (16 bytes). */
    static final byte[] PUID_KEY_BYTES = "pridalio-backend".getBytes();
    private static DeviceIDManger instance;
    private final Context context;

    private DeviceIDManger(Context context) {
        this.context = context;
    }

    public static synchronized DeviceIDManger getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the instance. Activities of one app all map to
        // the same application context and share it.
        if (instance == null || instance.context != application) {
            instance = new DeviceIDManger(application);
        }
        return instance;
    }

    /**
     * @return the device's id, made once and kept AES-encrypted and Base64-encoded; "" if it
     * cannot be made
     */
    public synchronized String getAESPuid(Context context) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String puid = prefs.getString(PUID_KEY, "");
        // Empty means no id has been stored yet. A failed attempt stores nothing, so the next call
        // tries again.
        if (puid.equals("")) {
            try {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PUID_KEY_BYTES, "AES"));
                // A 36-character UUID is 36 UTF-8 bytes; PKCS5 padding brings it to 48 bytes,
                // which Base64 writes as 64 characters with no line break.
                byte[] sealed = aes.doFinal(UUID.randomUUID().toString().getBytes("UTF-8"));
                puid = Base64.encodeToString(sealed, Base64.NO_WRAP);
                // commit writes before returning, so the id is on disk before any caller can send
                // it.
                prefs.edit().putString(PUID_KEY, puid).commit();
            } catch (Exception e) {
                Log.e("LiveOps", "puid: " + e);
                // Returns "" and stores nothing, so UserPropertyCache's comparison with the stored
                // device id fails and the cache counts as invalid.
                return "";
            }
        }
        return puid;
    }

    /**
     * Asks Play services for the advertising id off the calling thread, keeps it in CoreIDDAO and
     * hands it to the listener there; null when Play services does not answer.
     */
    public void getAndroidADID(final Context context, final AdvertisingIdClient.ADIDCallbackListener listener) {
        InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // info stays null when the lookup throws, and CoreIDDAO then keeps whatever id it
                // held before.
                AdvertisingIdClient.AdInfo info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(DeviceIDManger.this.context);
                    CoreIDDAO.getInstance().setGoogleAdId(info.getId());
                } catch (Exception e) {
                    Log.e("LiveOps", "advertising id: " + e.getMessage());
                }
                // Called on the network thread, not the caller's thread, in both the success and
                // failure cases.
                listener.onResult(info);
            }
        });
    }
}
