/*
 * Collects device and screen information for request parameters and reports. Most values are
 * cached in static fields, in sCache or through DebugConfigStore, so later calls skip the system
 * lookups. init fills the Android ID once and then sets androidIdInited, after which getAndroidId
 * returns the stored field without any lookup. The OAID arrives asynchronously: the vendor
 * callback in requestOaid stores it in the public oaid field, persists non-empty values and passes
 * the result to listeners registered through addCallback. buildDeviceParams and
 * buildDeviceInfoWithOaid assemble "key=value;" strings from the stored Android ID, the QIMEI
 * values and the OAID, skipping empty values.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.qmsp.oaid2.IVendorCallback;
import com.tencent.qmsp.oaid2.VendorManager;
import com.tencent.ydk.qimei.sdk.Qimei;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 设备相关数据处理工具类 */
public class DisplayUtils {
    public DisplayUtils() {
    }

    private static final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String CACHE_KEY_ANDROID_ID = "key_device_android_id";
    private static final String CACHE_KEY_DEVICE_MODEL = "key_device_model";
    private static final String CACHE_KEY_OAID = "key_device_oaid";
    private static final String CACHE_KEY_BRAND = "BRAND";

    /**
     * Keyed by the CACHE_KEY_ constants; getBrand is the only writer in this class.
     */
    private static final Map sCache = new ConcurrentHashMap();
    /** 记录重复调用次数 */
    private static final Map mCountMap = new ConcurrentHashMap();

    private static String androidId = "";
    private static String deviceModel = "";
    private static float density = 0.0f;
    private static int cpuCount = 0;


    private static int screenHeight = 0;
    private static int screenWidth = 0;
    private static boolean androidIdInited = false;

    private static List oaidListener = new ArrayList();
    private static String mDeviceInfo = null;

    /** Whether reads that need a sensitive permission (IMEI, MAC) may run; the game's switch sets it. */
    private static boolean sensitiveReadsAllowed = true;

    /**
     * Stores the switch read by readImei and getMacAddress. With false, both return "" before
     * touching any system service; the default is true until this is called.
     */
    public static void setFlag(boolean flag){
        sensitiveReadsAllowed = flag;
    }
    
    /**
     * A null or empty key, a missing entry and an empty stored value all collapse to "", so
     * callers only test for emptiness.
     */
    private static String getCachedValue(String key) {
        String value;
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (!DisplayUtils.sCache.containsKey(key)) {
            return "";
        }
        value = (String) DisplayUtils.sCache.get(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }
    
    /**
     * Reads a system property through reflection on android.os.SystemProperties, which the public
     * SDK does not expose. On any failure the error is logged and defaultValue is returned.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class clz;
            Method method;
            clz = Class.forName("android.os.SystemProperties");
            method = clz.getMethod("get", String.class ,String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. An
            // unset property yields defaultValue.
            value =  (String) method.invoke(clz, key, defaultValue);
            
        } catch (Exception ex) {
            Logger2.logWithTag("YSDK_CG_LOGIN", "getSysProperty fail " + ex.getMessage());
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Order matters: getAndroidId runs while androidIdInited is still false, so it does the full
     * lookup. Setting the flag afterwards freezes that result for every later getAndroidId call.
     * The OAID request is skipped when the YSDK_COLLECTION_OAID switch is off; it defaults to on.
     */
    public static void init(Context context) {
        getAndroidId(context);

        final boolean oaidOpen =
                SwitchConfig.getBoolean("YSDK_COLLECTION_OAID", true);

        if (oaidOpen) {
            requestOaid();
        }
        androidIdInited = true;
    }

    /**
     * A listener is notified only by requestOaid results that arrive after it is added; earlier
     * results are not replayed. A null listener is ignored.
     */
    public static void addCallback(ResultCallback3 listener) {
        if (listener != null) {
            oaidListener.add(listener);
        }
    }

    private static void setCallCount(String key, int value) {
        mCountMap.put(key, Integer.valueOf(value));
    }

    /**
     * Lookup order is sCache, then a single read of Build.BRAND. isRepeatedCall lets only the
     * first uncached call through. If that read gave an empty brand, every later call returns ""
     * instead of reading Build.BRAND again. The second cache check inside the lock covers a thread
     * that filled the cache while this one waited.
     */
    public static String getBrand() {
        String value = getCachedValue(CACHE_KEY_BRAND);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        if (isRepeatedCall(CACHE_KEY_BRAND)) {
            return "";
        }

        synchronized (DisplayUtils.class) {
            value = getCachedValue(CACHE_KEY_BRAND);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }

            value = Build.BRAND;
        }
        sCache.put(CACHE_KEY_BRAND, value);
        return value;
    }

    public static String buildDeviceParams(Context context) {
        StringBuilder deviceBuilder = new StringBuilder();

        // Reads the Android ID only from DebugConfigStore, not from live settings, so it stays
        // empty until getAndroidId has stored one.
        String cachedAndroidId = getCachedAndroidId(context);
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            deviceBuilder.append("android_id").append("=").append(cachedAndroidId).append(";");
        }

        if (!TextUtils.isEmpty("")) {
            deviceBuilder.append("ip").append("=").append("").append(";");
        }

        String qimei16 = getQimei16();
        if (!TextUtils.isEmpty(qimei16)) {
            deviceBuilder.append("qimei").append("=").append(qimei16).append(";");
        }

        String qimei36 = getQimei36();
        if (!TextUtils.isEmpty(qimei36)) {
            deviceBuilder.append("qimei36").append("=").append(qimei36).append(";");
        }

        return deviceBuilder.toString();
    }

    /**
     * 构建设备参数，带上oaid
     */
    public static String buildDeviceInfoWithOaid(Context context) {
        String oaidParams;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(buildDeviceParams(context));
            // Appends "oaid=<value>;" after the device params when getOaid has a value. Any
            // exception while building yields "" rather than a partial string.
            if(TextUtils.isEmpty(getOaid())){
                oaidParams = sb.toString();
            }else{
                sb.append("oaid=").append(getOaid()).append(";");
                oaidParams = sb.toString();
            }
        } catch (Exception e) {
            oaidParams = "";
            e.printStackTrace();
            Logger2.log("YSDK buildImei2WithOAID 设备信息错误");
        }
        return oaidParams;
    }

    /**
     * The first call for a key records count 1 and returns false; any later call finds count 1 and
     * returns true. An empty key is never counted and always returns false.
     */
    private static boolean isRepeatedCall(String flagName) {
        if (TextUtils.isEmpty(flagName)) {
            return false;
        }
        if (!mCountMap.containsKey(flagName)) {
            setCallCount(flagName, 1);
            return false;
        }

        Integer count = (Integer) mCountMap.get(flagName);
        if (count == null) {
            setCallCount(flagName, 1);
            return false;
        }

        if (count.intValue() >= 1) {
            return true;
        }

        setCallCount(flagName, Integer.valueOf(count.intValue() + 1));
        return false;
    }

    /** 获取CPU 数量 */
    public static long getCpuCount() {
        // availableProcessors is read until it gives a positive result, which is then kept for the
        // life of the process.
        if (cpuCount > 0) {
            return cpuCount;
        }
        try {
            cpuCount = Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuCount;
    }

    /** 获取屏幕尺寸 */
    public static String getScreenSize(Context context) {
        try {
            // Computed once and kept in static fields, so later calls return the stored pair even
            // after rotation. In landscape, width and height are swapped so the pair is stored in
            // portrait order. For example, a 2340x1080 landscape display stores width 1080 and
            // height 2340, giving "1080*2340". Any throwable, including one caused by a null
            // context, yields "".
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics display = context.getResources().getDisplayMetrics();
                if (display == null) {
                    return "";
                }

                if (context == null
                        || context.getResources() == null
                        || context.getResources().getConfiguration() == null) {
                    return "";
                }

                if (context.getResources().getConfiguration().orientation
                        != Configuration.ORIENTATION_LANDSCAPE) { // 竖屏
                    screenWidth = display.widthPixels;
                    screenHeight = display.heightPixels;
                } else {
                    screenHeight = display.widthPixels;
                    screenWidth = display.heightPixels;
                }
            }
            return screenWidth + "*" + screenHeight;
        } catch (Throwable e) {
        }
        return "";
    }

    /** 获取设备型号 */
    public static String getDeviceModel() {
        // Lookup order is the static field, then DebugConfigStore, then Build.MODEL. The
        // Build.MODEL value is written back to the store so later calls and process starts reuse
        // it.
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }

        Object model = DebugConfigStore.getValue(CACHE_KEY_DEVICE_MODEL, "");
        if (model instanceof String) {
            deviceModel = (String) model;
        }

        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }

        deviceModel = Build.MODEL;

        DebugConfigStore.putValue(CACHE_KEY_DEVICE_MODEL, deviceModel);

        return deviceModel;
    }

    /** IMEI of the first SIM slot; "" without the permission, the slot or the game's switch. */
    public static String getImei() {
        return readImei(YsdkCore.getInstance().getAppContext(), 0);
    }

    public static String getImei2(Context context) {
        return readImei(context, 1);
    }

    /**
     * Slot 0 is the first SIM and slot 1 the second. TelephonyManager.getImei(int) needs API 26
     * and the phone-state permission. A missing method, a SecurityException, any other throwable
     * or a null result all map to "".
     */
    private static String readImei(Context context, int slot) {
        if (!sensitiveReadsAllowed) {
            return "";
        }
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns the same value as getAndroidId, with the same caching.
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * 返回设备唯一标识
     */
    public static String getOaid() {
        // Returns the value set by the requestOaid callback when present, otherwise the copy
        // persisted in DebugConfigStore, and "" when neither exists.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        Object oaidObj = DebugConfigStore.getValue(CACHE_KEY_OAID, "");
        if (oaidObj instanceof String) {
            oaid = (String)oaidObj;
        }
        return oaid;
    }

    
    /** 获取AndroidId */
    public static String getAndroidId(Context context) {
        // After init, this returns the stored field unconditionally, even when it is empty. Before
        // init, the lookup order is the field, DebugConfigStore, then Settings.Secure, and the
        // settings value is written back to the store.
        if (androidIdInited) {
            return androidId;
        }

        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        Object androidIdObj = DebugConfigStore.getValue(CACHE_KEY_ANDROID_ID, "");
        if (androidIdObj instanceof String) {
            androidId = (String) androidIdObj;
        }

        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
            // A failed settings read is reported, and the field keeps its previous value, which is
            // then persisted.
            EventReporter2.reportError(null, e);
        }

        DebugConfigStore.putValue(CACHE_KEY_ANDROID_ID, androidId);
        return androidId;
    }

    /**
     * Written by the requestOaid callback for every result, including empty ones, and read by
     * getOaid.
     */
    public static String oaid = "";

    /** 获取设备分辨率 */
    public static String getScreenSizeText(Context context) {
        try {
            // Unlike getScreenSize, nothing is cached or swapped: the width of the current
            // orientation comes first.
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            if (display == null) {
                return "";
            }

            int width = display.widthPixels; // 屏幕宽度（像素）
            int height = display.heightPixels; // 屏幕高度（像素）
            return width + "*" + height;
        } catch (Throwable e) {
            return "";
        }
    }

    /** 获取平台类型 */
    public static int getPlatformType() {
        return 1;
    }

    /** 读取本地保存的 .aid 文件内容 */
    public static String getLocalAid(Context context) {
        // Reads the file named .aid in the directory returned by FileUtil.getFilesPath.
        return FileUtil.readFile(FileUtil.getFilesPath(context) + "/.aid");
    }

    /** MAC address of the Wi-Fi interface, "" when not known or the game's switch is off. */
    public static String getMacAddress(Context context) {
        if (!sensitiveReadsAllowed) {
            return "";
        }
        try {
            android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager or missing connection info gives null, which becomes "".
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** 获取qimei16 */
    public static String getQimei16() {
        String qimei16;
        try {
            // A null Qimei or any exception gives "", and a blank result is also turned into "".
            Qimei qimei = BeaconReport.getInstance().getQimei("BEACON_APP_KEY");
            if (qimei != null) {
                qimei16 = qimei.getQimei16();
            } else {
                qimei16 = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            qimei16 = "";
        }
        if (StringUtil.isBlank(qimei16)) {
            return "";
        }
        return qimei16;
    }

    /** 获取缓存的AndroidId */
    public static String getCachedAndroidId(Context context) {
        // Reads only DebugConfigStore; the context is not used. Returns "" when the store holds no
        // string.
        Object androidIdObj = DebugConfigStore.getValue(CACHE_KEY_ANDROID_ID, "");
        if (androidIdObj instanceof String) {
            return (String) androidIdObj;
        }
        return "";
    }

    /** 获取qimei36 */
    public static String getQimei36() {
        // Exceptions from getInstance or getQimei are not caught here; only the getQimei36 call is
        // guarded and reported.
        Qimei qimei = BeaconReport.getInstance().getQimei("BEACON_APP_KEY");
        if (qimei == null) {
            return "";
        }
        String qimei36;
        try {
            qimei36 = qimei.getQimei36();
        } catch (Exception e) {
            EventReporter2.reportError(null, e);
            qimei36 = "";
        }
        if (TextUtils.isEmpty(qimei36)) {
            return "";
        }
        return qimei36;
    }

    /** 获取OS版本,安卓4.4类似"4.4" */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String deviceInfoCache = null;

    /** 获取设备信息 */
    public static String getDeviceInfo(Context context) {
        try {
            // Built once and then cached; after an exception the cache stays null, so the next
            // call rebuilds it. The pairs are joined with &. imei is always empty, sdcard is 1
            // when external storage is mounted and 0 otherwise, and display uses the orientation
            // at the time of the first build.
            if (deviceInfoCache == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                StringBuilder sbBuffer = new StringBuilder();
                sbBuffer.append("imei=").append("").append('&');
                sbBuffer.append("model=").append(getDeviceModel()).append('&');
                sbBuffer.append("os=").append(Build.VERSION.RELEASE).append('&');
                sbBuffer.append("apilevel=").append(Build.VERSION.SDK_INT).append('&');
                String networkType = NetUtil.getNetworkType(context);
                sbBuffer.append("network=")
                        .append(networkType == null
                                        ? ""
                                        : networkType)
                        .append('&');

                sbBuffer.append("sdcard=")
                        .append(
                                (Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED) ?
                                1 :
                                0))
                        .append('&');
                sbBuffer.append("display=")
                        .append(dm.widthPixels).append('*')
                        .append(dm.heightPixels).append('&');
                sbBuffer.append("manu=").append(Build.MANUFACTURER).append("&");
                sbBuffer.append("wifi=").append(NetUtil.getWifiInfo(context));

                deviceInfoCache = sbBuffer.toString();
            }
            return deviceInfoCache;
        } catch (Exception e) {
            // Returns null rather than "" on failure, so callers must handle null.
            return null;
        }
    }

    /** 获取屏幕密度 */
    public static float getDensity(Context context) {
        // The first non-zero density is kept. A null context or null metrics returns 0 without
        // caching.
        if (density != 0) {
            return density;
        }
        DisplayMetrics displayMetrics = null;

        if (context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }

        if (displayMetrics != null) {
            density = displayMetrics.density;
            return density;
        }

        return 0;
    }

    @Deprecated
    public static String getLegacyOaid(Context context) {
        return "";
    }
    
    /** 获取Oaid */
    public static void requestOaid() {
        IVendorCallback callback = new IVendorCallback() {
            @Override
            public void onResult(boolean isSupported, String errorMsg, String value) {

                // Each result overwrites the field, even an empty one, but only non-empty values
                // are persisted. An empty result therefore clears the in-memory value while
                // getOaid can still fall back to the last persisted one.
                oaid = value;
                if (!TextUtils.isEmpty(oaid)) {
                    DebugConfigStore.putValue(CACHE_KEY_OAID, oaid);
                }

                // Each listener receives the vendor's arguments unchanged, in registration order.
                if (oaidListener != null && oaidListener.size() > 0) {
                    Iterator iterator = oaidListener.iterator();
                    while (iterator.hasNext()) {
                        ResultCallback3 listener = (ResultCallback3) iterator.next();
                        listener.onResult(isSupported, errorMsg, value);
                    }
                }
            }
        };
        VendorManager vendorManager = new VendorManager();
        // Returns without waiting; the OAID becomes visible to getOaid only once the callback has
        // run.
        vendorManager.getVendorInfo(YsdkCore.getInstance().getAppContext(), callback);
    }

    /**
     * Returns the Configuration orientation constant, or ORIENTATION_UNDEFINED when the context,
     * its resources or its configuration is missing.
     */
    public static int getOrientation(Context context) {
        if(context!=null
                && context.getResources()!=null
                && context.getResources().getConfiguration()!=null){
            return context.getResources().getConfiguration().orientation;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

}
