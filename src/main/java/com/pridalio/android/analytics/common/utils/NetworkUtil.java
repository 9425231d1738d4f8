/*
 * Keeps one instance, built by initialize, that holds the connectivity, Wi-Fi and telephony system
 * services. getInstance and getNetworkType throw an Error until initialize has run. getNetworkType
 * classifies the active connection as WIFI, 2G, 3G, LTE or empty, and caches a non-empty answer in
 * the instance so later calls skip the lookup. getLocalIpAddress is static, needs no
 * initialization, and returns the first address that is neither loopback nor link-local. Calling
 * initialize again replaces the instance and drops its cached type.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Set only by initialize, and checked before the instance or its methods are used.
     */
    static boolean sInitialized = false;

    static NetworkUtil sInstance = null;

    ConnectivityManager mConnManager = null;
    WifiManager mWifiManager = null;
    WifiInfo mWifiInfo = null;
    TelephonyManager mTelephonyManager = null;
    /**
     * Cache for getNetworkType. An empty string counts as not cached, so a missing or unrecognised
     * network is looked up again on the next call.
     */
    String mNetworkType = null;

    private NetworkUtil(Context aContext) {
        mConnManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        mTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Initialize
     *
     * @param aContext the application context
     * @throws NullPointerException
     */
    public static void initialize(Context aContext) {
        // If the constructor throws, for example on a null context, sInitialized is not touched,
        // so the flag and any earlier instance stay as they were.
        sInstance = new NetworkUtil(aContext);
        sInitialized = true;
    }

    public static NetworkUtil getInstance() {
        if (!sInitialized) {
            // Thrown as an Error rather than an Exception, so ordinary catch (Exception) blocks do
            // not swallow it.
            throw new Error("initialize first before calling getInstance() method");
        }
        return sInstance;
    }


    /**
     * Network Type
     * NetworkUtil.sInstance.getNetworkType() 네 종류의(WIFI|2G|3G|LTE) 타입을 모두 확인하는 함수
     *
     * @return String Network Type
     */
    public String getNetworkType() {
        if (!sInitialized) {
            throw new Error("initialize first before calling getNetworkType() method");
        }

        if (!StringUtil.isEmpty(mNetworkType)) {
            return mNetworkType;
        }

        NetworkInfo activeNetwork = mConnManager.getActiveNetworkInfo();

        // Having no active network, as in airplane mode, gives an empty type, and that empty type
        // is not cached.
        if (activeNetwork == null) {
            mNetworkType = "";
            return mNetworkType;
        }

        final int networkType = activeNetwork.getType();

        // Wi-Fi is decided without asking telephony. Other connection types, such as Ethernet,
        // leave mNetworkType as it is here, which is null or empty, and that value is returned.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            mNetworkType = "WIFI";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {

            // For a mobile connection the radio technology decides the label. For example,
            // NETWORK_TYPE_EDGE maps to 2G, NETWORK_TYPE_HSPAP to 3G and NETWORK_TYPE_LTE to LTE.
            switch (mTelephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:        // ConnectivityManager.TYPE_GPRS
                case TelephonyManager.NETWORK_TYPE_EDGE:        // ConnectivityManager.TYPE_MOBILE_EDGE
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:        // ConnectivityManager.TYPE_MOBILE_IDEN
                case TelephonyManager.NETWORK_TYPE_1xRTT: {     // ONLY REVISION 0 ConnectivityManager.TYPE_MOBILE_CDMA

                    mNetworkType = "2G";
                    break;
                }
                // These empty blocks have no break, so UMTS, HSDPA and HSPA fall through to the 3G
                // assignment below.
                case TelephonyManager.NETWORK_TYPE_UMTS:  {      // ConnectivityManager.TYPE_MOBILE;
                    // NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSUPA
                }
                case TelephonyManager.NETWORK_TYPE_HSDPA: {      // High-Speed Downlink Packet Access		-> ConnectivityManager.TYPE_MOBILE_HSDPA
                }
                case TelephonyManager.NETWORK_TYPE_HSPA: {       // High-speed Packet Access					-> ConnectivityManager.TYPE_MOBILE
                }
                case TelephonyManager.NETWORK_TYPE_HSUPA:        // High-Speed Uplink Packet Access			-> ConnectivityManager.TYPE_MOBILE_HSUPA
                case TelephonyManager.NETWORK_TYPE_EVDO_0:       // ConnectivityManager.TYPE_MOBILE_CDMA
                case TelephonyManager.NETWORK_TYPE_EVDO_A:       // ConnectivityManager.TYPE_MOBILE_CDMA
                case TelephonyManager.NETWORK_TYPE_HSPAP:        // HSPA+													-> ConnectivityManager.TYPE_MOBILE
                case TelephonyManager.NETWORK_TYPE_EVDO_B:       // ConnectivityManager.TYPE_MOBILE_CDMA
                case TelephonyManager.NETWORK_TYPE_EHRPD: {      // ConnectivityManager.TYPE_MOBILE_CDMA

                    mNetworkType = "3G";
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_LTE: { // ConnectivityManager.TYPE_MOBILE_LTE & TYPE_LTE_CA

                    mNetworkType = "LTE";
                    break;
                }
                // Any radio type not listed above, including NETWORK_TYPE_UNKNOWN, yields an empty
                // string, which is not cached.
                default: {
                    mNetworkType = "";
                }
            }
        }

        return mNetworkType;
    }

    /**
     * Calculate Ip Address
     *
     * @return String Inet address
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first match wins, so the result can be IPv4 or IPv6 depending on that order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        String ip = inetAddress.getHostAddress().toString();
                        // IPv6 주소의 scope id ('%' 이후) 제거
                        final int subStringPos = ip.indexOf('%');
                        // For example, "2001:db8::1%wlan0" becomes "2001:db8::1". IPv4 strings
                        // contain no '%', so they are returned whole.
                        if (subStringPos == -1) {
                            return ip;
                        }
                        return ip.substring(0, subStringPos);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing interfaces is logged and ends the scan, giving the empty
            // result.
            Log.e("IP Address", e.toString());
        }
        // An empty string is also returned when no suitable address exists, for example when no
        // network is connected.
        return ""; // Empty Format
    }

}
