/*
 * Decides whether the device state allows a phone check and returns the code of the first check
 * that fails. Under a class-level lock, pickPhoneState runs a fixed sequence: cloud environment,
 * three permission checks with an API 21 gate among them, VPN, an su binary in common directories,
 * the Wi-Fi hotspot state read through reflection, and a ready SIM card. Failure codes are stored
 * in pickState, while the cloud result 2 and the success result 1 are returned without being
 * stored.
 */
package com.tencent.ysdk.shell;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.lang.reflect.Method;

public class PhoneChecker2 {
    private static volatile PhoneChecker2 instance;

    /**
     * Last failure code from pickPhoneState; it starts at -1 and is not updated on the 1 or 2
     * results.
     */
    private int pickState = -1;

    private PhoneChecker2() {

    }

    private boolean isWifiApActive() {
        int state = queryWifiApState();
        // queryWifiApState returns 13 when reflection fails, so a state that cannot be read counts
        // as active here.
        return state == 13 || state == 12;
    }

    private boolean hasRootBinary(String file) {
        boolean ret = false;
        try {
            // Each of the eight directories is joined with the file name, and the first existing
            // path returns true at once; for "su" that means "/sbin/su", then "/system/bin/su",
            // and so on.
            String[] arraysOfString = new String[8];
            arraysOfString[0] = "/sbin/";
            arraysOfString[1] = "/system/bin/";
            arraysOfString[2] = "/system/xbin/";
            arraysOfString[3] = "/data/local/xbin/";
            arraysOfString[4] = "/data/local/bin/";
            arraysOfString[5] = "/system/sd/xbin/";
            arraysOfString[6] = "/system/bin/failsafe/";
            arraysOfString[7] = "/data/local/";
            for (String localFile : arraysOfString) {
                if (new File(localFile + file).exists()) {
                    ret = true;
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.error("YSDK.PhoneChecker", "isRoot exception " + e.getMessage());
        }
        return ret;
    }

    public static PhoneChecker2 getInstance() {
        if (instance == null) {
            synchronized (PhoneChecker2.class) {
                if (instance == null) {
                    instance = new PhoneChecker2();
                }
            }
        }
        return instance;
    }

    /**
     * 是否具有sim卡
     *
     * @return 是否具有sim卡
     */
    public static boolean hasSimCard() {
        TelephonyManager telManager = (TelephonyManager) YsdkCore.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states return false.
        return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    private boolean isRooted() {
        return hasRootBinary("su");
    }

    private boolean isVpnConnected() {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) YsdkCore.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            // A VPN network that exists but is not connected does not count.
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK.PhoneChecker", "isVPN exception " + e.getMessage());
            // Any exception counts as a VPN, so pickPhoneState returns -6 when this check cannot
            // run.
            return true;
        }
    }

    public boolean isApStateEnabled(int apState) {
        return apState == 2;
    }

    public boolean isApStateEnabling(int apState) {
        return apState == 1;
    }

    public int queryWifiApState() {
        try {
            WifiManager wifiManager = (WifiManager) YsdkCore.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
            // getWifiApState is looked up by reflection on the WifiManager instance; a missing
            // method or a failed call falls into the catch.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int wifiApState = (int) method.invoke(wifiManager);
            Logger2.debug("YSDK.PhoneChecker", "getWifiApState wifiApState= " + wifiApState);
            return wifiApState;
        } catch (Exception e) {
            Logger2.error("YSDK.PhoneChecker", "getWifiApState err= " + e.getMessage());
        }
        return 13;
    }

    public int pickPhoneState() {
        synchronized (PhoneChecker2.class) {
            // A cloud environment skips every later check and returns 2.
            if (UserLoginManager.getInstance().isCloudEnv()) {
                return 2;
            }

            // This permission is checked against getContext(), while the later checks use
            // getAppContext().
            boolean hadAccessWifiState = PermissionUtils.hasPermission(YsdkCore.getInstance().getContext(),Manifest.permission.ACCESS_WIFI_STATE);
            if (!hadAccessWifiState) {
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState hadAccessWifiState false");
                pickState = -4;  //缺少WiFi状态访问权限
                return pickState;
            }

            boolean hadAccessNetworkStatePermission = PermissionUtils.hasPermission(YsdkCore.getInstance().getAppContext(),Manifest.permission.ACCESS_NETWORK_STATE);
            if (!hadAccessNetworkStatePermission) {
                pickState = -7;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState hadAccessNetworkStatePermission false");
                return pickState;
            }

            // Placed before the CHANGE_NETWORK_STATE check, so such devices never reach it.
            if (Build.VERSION.SDK_INT < 21) {
                pickState = -10; //5.0以下系统返回-10
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState Build.VERSION.SDK_INT");
                return pickState;
            }

            boolean hadChangeNetworkStatePermission = PermissionUtils.hasPermission(YsdkCore.getInstance().getAppContext(),Manifest.permission.CHANGE_NETWORK_STATE);
            if (!hadChangeNetworkStatePermission) {
                pickState = -9;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState hadChangeNetworkPermission false");
                return pickState;
            }

            // The first failing check decides the code; for example, a rooted device with a
            // hotspot on returns -2, never -5.
            boolean isVPN = isVpnConnected();
            if (isVPN) {
                pickState = -6;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState isVPN true");
                return pickState;
            }

            if (isRooted()) {
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState isRooted");
                pickState = -2;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState isRooted true");
                return pickState;
            }

            if (isWifiApActive()) {
                pickState = -5;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState isHotSpotOpen true");
                return pickState;
            }

            boolean hasSimCard = hasSimCard();
            if (!hasSimCard) {
                pickState = -11;
                Logger2.debug("YSDK.PhoneChecker", "quickPickPhoneState hasSimCard false");
                return pickState;
            }

            // All checks passed; 1 is returned without touching pickState.
            return 1;
        }
    }
}
