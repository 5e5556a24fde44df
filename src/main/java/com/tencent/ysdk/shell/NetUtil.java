/*
 * Keeps a snapshot of the network state and answers network-type questions. detectNetwork builds a
 * new NetInfo from the connectivity, Wi-Fi and telephony services and swaps it into the static
 * field. getNetInfo only returns that snapshot. getNetworkType, getApn and getGroupNetType ask the
 * connectivity service again on every call. getGroupNetType turns getNetworkType's string into a
 * number.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network state for requests and reports, read from the system's connectivity, telephony and
 * Wi-Fi services.
 */
public class NetUtil {
    /**
     * Replaced as a whole at the end of detectNetwork rather than filled in place. Until the first
     * detection it holds the defaults, with apn UN_DETECT and empty strings.
     */
    private static NetInfo netInfo = new NetInfo();

    /**
     * The state found by the last detectNetwork; apn is UN_DETECT before the first one.
     */
    public static NetInfo getNetInfo(Context context) {
        // The context is not used. Nothing is detected here, so the result is only as fresh as the
        // last detectNetwork.
        return netInfo;
    }

    public static void detectNetwork(Context context) {
        NetInfo info = new NetInfo();
        NetworkInfo active = getActiveNetwork(context);
        // getActiveNetwork also returns null when the lookup threw, so that case counts as
        // NO_NETWORK too.
        if (active == null || !active.isConnected()) {
            info.apn = ApnType.NO_NETWORK;
        } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            info.apn = ApnType.WIFI;
            // The BSSID is filled only for Wi-Fi, and isWap only for other connections. The field
            // that does not apply keeps its default.
            info.wifiBssid = getWifiInfo(context);
        } else {
            info.apn = ApnType.MOBILE;
            // WAP means the system reports a default proxy host.
            info.isWap = Proxy.getDefaultHost() != null;
        }
        // Read for every state, including no network. When the telephony service is missing, the
        // operator is "".
        info.networkOperator = getTelephony(context) == null ? "" : getTelephony(context).getNetworkOperator();
        info.networkType = getNetworkType(context);
        netInfo = info;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" for another cellular kind, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo active = getActiveNetwork(context);
        if (active == null || !active.isConnected()) {
            return "none";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connection other than Wi-Fi is classified by its subtype. For example LTE gives
        // "4g". A subtype that matches no case, such as one on a non-cellular link, falls through
        // to "mobile".
        switch (active.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 to 5 the cellular generation, 6 another cellular kind.
     */
    public static int getGroupNetType(Context context) {
        String type = getNetworkType(context);
        if ("none".equals(type)) {
            return 0;
        }
        if ("wifi".equals(type)) {
            return 1;
        }
        if ("mobile".equals(type)) {
            return 6;
        }
        // Only "2g" to "5g" reach this line, so the leading digit is the answer. For example "4g"
        // gives '4' - '0' = 4.
        return type.charAt(0) - '0';
    }

    /**
     * Name of the APN in use (the Wi-Fi or cellular network's extra info), else the network type.
     */
    public static String getApn(Context context) {
        NetworkInfo active = getActiveNetwork(context);
        if (active != null && !StringUtils.isEmpty(active.getExtraInfo())) {
            // Quotes are stripped and the name is lower-cased, so a quoted name and a bare one
            // give the same string.
            return active.getExtraInfo().replace("\"", "").toLowerCase();
        }
        // Without extra info this falls back to getNetworkType, so the result may be "none" or
        // "wifi".
        return getNetworkType(context);
    }

    public static String getNetworkName(Context context) {
        return getApn(context);
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = getTelephony(context);
        // Returns "" when there is no telephony service or it has no operator name.
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * BSSID of the Wi-Fi access point, "" when not known.
     */
    public static String getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
            return wifi == null || wifi.getBSSID() == null ? "" : wifi.getBSSID();
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        // May return null. detectNetwork and getOperator check for that before use.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
