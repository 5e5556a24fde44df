/*
 * Builds the key-value maps attached to statistics reports: device, app, login, event, failure,
 * business, plugin, location and sequence fields. Every add method except addCloudParams creates a
 * HashMap when given null, puts its keys and returns that same map, so calls can be chained.
 * Several of them catch errors and pass the error, together with the partly filled map, to
 * EventReporter2. Shared static state is a lazily cached app context, a persisted device uuid and
 * a sequence counter that resetSequence sets back to 1.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppLifecycleHandler;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class StatParams {
    /**
     * Filled from YsdkCore by the first getAppContext call and reused afterwards.
     */
    private static Context appContext;
    /**
     * Holds the next value for the sequence field. It starts at 1, is post-incremented by
     * addSequenceParams and is set back to 1 by resetSequence.
     */
    private static int sequence = 1;
    /**
     * In-memory copy of the persisted device uuid. An empty value means it has not been loaded
     * yet.
     */
    private static String uuid = "";

    protected static Context getAppContext() {
        if (appContext == null) {
            appContext = YsdkCore.getInstance().getAppContext();
        }

        return appContext;
    }

    /**
     * Looks for the uuid in memory first, then in the YSDK_STAT_CONFIG preferences. Failing both,
     * it generates a random UUID, strips the dashes to leave 32 hex characters, and saves it with
     * apply. Once set, the value is reused for the rest of the process. On any exception the error
     * is reported and the current value, possibly empty, is returned.
     */
    private static String getUuid(Context context) {
        try {
            if (TextUtils.isEmpty(uuid)) {
                SharedPreferences statConfig = context.getSharedPreferences("YSDK_STAT_CONFIG", 0);
                if (statConfig.contains("uuid")) {
                    uuid = statConfig.getString("uuid", "");
                }
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString().replace("-", "");
                    SharedPreferences.Editor editor = statConfig.edit();
                    editor.putString("uuid", uuid);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            EventReporter2.reportError(null, e);
        }
        return uuid;
    }

    /**
     * Adds device fields, then login fields, then app fields. Passing an empty openId forces the
     * lookup of the current login record.
     */
    public static HashMap addAllParams(HashMap params) {
        if (params == null) {
            params = new HashMap();
        }

        addDeviceParams(params);
        addLoginParams(params, "", 0);
        addAppParams(params);
        return params;
    }

    /**
     * Has no catch, so an exception from YsdkCore reaches the caller. platform 2 selects
     * getWxAppId for appid and any other value selects getQqAppId; for example, platform 1 gives
     * the QQ id. A null openId becomes the string "null" through concatenation.
     */
    protected static Map addFailureParams(int code, String detailMessage, int platform, String openId, Map params) {
        if (params == null) {
            params = new HashMap();
        }

        params.put("ysdkEnv", EnvTypeResolver.getEnvType());
        params.put("paltform", platform + "");
        params.put("param_FailCode", code + "");
        params.put("detail_msg", detailMessage);
        params.put("sdk_tag", YsdkCore.getInstance().getSdkTag());
        params.put("sdk_o_tag", YsdkCore.getInstance().getSdkTag());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("appid", 2 == platform ? YsdkCore.getInstance().getWxAppId() : YsdkCore.getInstance().getQqAppId());
        params.put("open_id", openId + "");
        return params;
    }

    /**
     * Has no catch. The values come from exactly these sources: channel_id from getHostUrl,
     * appVersionName from getChannel, and appVersionCode from getLoginType converted to a string.
     */
    protected static Map addAppParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        params.put("package_name", getAppContext().getPackageName());
        params.put("channel_id", YsdkCore.getInstance().getHostUrl());
        params.put("app_name", PackageUtils2.getAppLabel(getAppContext()));
        params.put("app_version", PackageUtils2.getVersionName(getAppContext()));
        params.put("appVersionName", YsdkCore.getInstance().getChannel());
        params.put("appVersionCode", String.valueOf(YsdkCore.getInstance().getLoginType()));
        params.put("ysdk_extend_info", ExtendInfo.getExtendInfo());
        return params;
    }

    /**
     * Any Throwable from addUserParams, including a failed login-record lookup, is reported along
     * with the map as filled so far, and the map is still returned.
     */
    protected static Map addLoginParams(Map params, String openId, int platform) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            addUserParams(params, openId, platform);
        } catch (Throwable e) {
            EventReporter2.reportError(params, e);
        }
        return params;
    }

    /**
     * event_code and event_time go straight into params. The detail fields collect in eventValue,
     * which is created if null, also receives the app fields and is then flattened into one
     * encoded string under event_value. A map passed in as eventValue is modified in place.
     * architecture, is_64ibt and cpu_model are always sent empty.
     */
    protected static Map addEventParams(Map params, String eventCode, long eventTime, int code, String detailMessage, int platform, Map eventValue) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            params.put("event_code", eventCode);
            params.put("event_time", String.valueOf(eventTime));
            if (eventValue == null) {
                eventValue = new HashMap();
            }

            eventValue.put("architecture", "");
            eventValue.put("is_64ibt", "");
            eventValue.put("cpu_model", "");
            eventValue.put("cpu_core_number", String.valueOf(DisplayUtils.getCpuCount()));
            eventValue.put("param_FailCode", code + "");
            eventValue.put("detail_msg", detailMessage);
            eventValue.put("appid", 2 == platform ? YsdkCore.getInstance().getWxAppId() : YsdkCore.getInstance().getQqAppId());
            eventValue.put("open_platform_id", YsdkCore.getInstance().getQqAppId());
            addAppParams(eventValue);
            params.put("event_value", encodeParams(eventValue));
            params.put("event_value_format", "1");
        } catch (Throwable e) {
            EventReporter2.reportError(params, e);
        }
        return params;
    }

    /**
     * Has no catch; when called from addReportParams, a failure is caught there.
     */
    protected static Map addBizParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        params.put("biz_id", "ysdk");
        params.put("open_platform_id", YsdkCore.getInstance().getQqAppId());
        return params;
    }

    public static void resetSequence() {
        sequence = 1;
    }

    /**
     * When openId is empty, the current login record supplies both openId and platform, replacing
     * the platform argument. Platform maps to login_type as 1 to qq, 2 to wx, 7 to guest and 9 to
     * phone; any other number becomes its decimal string, so 5 gives "5". login_id and user_id
     * both hold the openId.
     */
    private static void addUserParams(Map params, String openId, int platform) {
        // 未指定账号时使用当前登录记录
        if (TextUtils.isEmpty(openId)) {
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            openId = userLoginRet.open_id;
            platform = userLoginRet.platform;
        }

        switch (platform) {
            case 1:
                params.put("login_id", openId);
                params.put("login_type", "qq");
                break;
            case 2:
                params.put("login_id", openId);
                params.put("login_type", "wx");
                break;
            default:
                String loginType = String.valueOf(platform);
                switch (platform) {
                    case 7:
                        loginType = "guest";
                        break;
                    case 9:
                        loginType = "phone";
                        break;
                }
                params.put("login_type", loginType);
                params.put("login_id", openId);
                break;
        }

        params.put("user_id", openId);
        params.put("qimei", StatHelper.getSdkChannel());
        params.put("qimei36", DisplayUtils.getQimei36());
        params.put("imei", DisplayUtils.getImei());
        params.put("imei1", null);
        params.put("imei2", null);
        params.put("imsi1", "");
        params.put("mac", "");
        params.put("uuid", getUuid(getAppContext()));
        params.put("oaid", DisplayUtils.getOaid());
        params.put("guid", null);
        params.put("country", Locale.getDefault().getCountry());
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("yyb_installed", StatHelper.isPluginLoaded());
    }

    /**
     * Unlike the other add methods, this one rejects null and returns nothing. It puts the cloud
     * platform key in a cloud environment and "source" otherwise.
     */
    public static void addCloudParams(Map params) {
        params.put("cloudBusinessPlatformId",
                UserLoginManager.getInstance().isCloudEnv() ? PlatformIdUtil.getCloudPlatformKey() : "source");
    }

    /**
     * A null or empty Android id is stored as an empty string. ip and wifi_bssid are fixed at "-1"
     * and sn is empty. If an exception stops the filling partway, the keys already put stay in the
     * map.
     */
    protected static Map addDeviceParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            params.put("sdk_version", YsdkCore.getInstance().getVersion());
            params.put("sdk_o_version", YsdkCore.getInstance().getVersion());
            if (!TextUtils.isEmpty(DisplayUtils.getAndroidId(YsdkCore.getInstance().getAppContext()))) {
                params.put("android_id", DisplayUtils.getAndroidId(YsdkCore.getInstance().getAppContext()));
            } else {
                params.put("android_id", "");
            }
            params.put("android_id_sdcard", DisplayUtils.getLocalAid(YsdkCore.getInstance().getAppContext()));
            params.put("ip", "-1");
            params.put("locale", Locale.getDefault().toString());
            params.put("network_type", NetUtil.getNetworkType(getAppContext()));
            params.put("wifi_bssid", "-1");
            params.put("brand", DisplayUtils.getBrand());
            params.put("model", DisplayUtils.getDeviceModel());
            params.put("pay_brand", DisplayUtils.getBrand());
            params.put("pay_model", DisplayUtils.getDeviceModel());
            params.put("resolution", DisplayUtils.getScreenSizeText(getAppContext()));
            params.put("dpi", String.valueOf(DisplayUtils.getDensity(getAppContext())));
            params.put("os_type", "android");
            params.put("os_version", DisplayUtils.getOsVersion());
            params.put("ysdk_version", YsdkCore.getInstance().getVersion());
            params.put("media_type", PackageUtils2.getPackageName(getAppContext()));
            params.put("media_version", PackageUtils2.getVersionName(getAppContext()));
            params.put("media_channel", YsdkCore.getInstance().getHostUrl());
            params.put("session_id", AppLifecycleHandler.getSessionId());
            params.put("session_start_time", AppLifecycleHandler.getSessionStartTime());
            params.put("last_session_id", AppLifecycleHandler.getPreviousSessionId());
            params.put("sn", "");
        } catch (Throwable e) {
            EventReporter2.reportError(params, e);
        }
        return params;
    }

    /**
     * Adds the biz and sequence fields first, so each call uses one sequence number and a fresh
     * log_id. A failure here is reported as a YSDK_Report_Error timed event through StatHelper
     * instead of EventReporter2.
     */
    public static Map addReportParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            addBizParams(params);
            addSequenceParams(params);
            params.put("app_name", PackageUtils2.getAppLabel(getAppContext()));
            params.put("media_type", PackageUtils2.getPackageName(getAppContext()));
            params.put("media_version", PackageUtils2.getVersionName(getAppContext()));
            params.put("media_channel", YsdkCore.getInstance().getHostUrl());
            params.put("source_channel", YsdkCore.getInstance().getPluginVersion());
            params.put("source_cloud_channel", UserLoginManager.getInstance().getCloudChannelId());
            params.put("session_id", AppLifecycleHandler.getSessionId());
            params.put("session_start_time", AppLifecycleHandler.getSessionStartTime());
            params.put("last_session_id", AppLifecycleHandler.getPreviousSessionId());
        } catch (Exception e) {
            StatHelper.getInstance().reportTimedEvent("YSDK_Report_Error", false, -1L, -1L, params, null, true);
        }
        return params;
    }

    /**
     * Every location field is fixed at "-1"; no location is read.
     */
    protected static Map addLocationParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            params.put("longitude", "-1");
            params.put("latitude", "-1");
            params.put("province", "-1");
            params.put("city", "-1");
            params.put("district", "-1");
        } catch (Throwable e) {
            EventReporter2.reportError(params, e);
        }
        return params;
    }

    /**
     * Puts the loaded plugin version and the PLUGIN_HOST_VERSION constant, both as strings.
     */
    protected static Map addPluginParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        try {
            params.put("plugin_version", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            params.put("plugin_host_version", String.valueOf(PluginManager.PLUGIN_HOST_VERSION));
        } catch (Throwable e) {
            EventReporter2.reportError(params, e);
        }
        return params;
    }

    /**
     * Each call writes the current counter and then increments it, so after resetSequence three
     * calls give sequence 1, 2 and 3. log_id is a new 32-character uuid on every call and is
     * separate from the persisted device uuid.
     */
    protected static Map addSequenceParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        String uuid = UUID.randomUUID().toString().replace("-", "");
        params.put("sequence", String.valueOf(sequence++));
        params.put("report_type", "0");
        params.put("log_id", uuid);
        params.put("log_version", YsdkCore.getInstance().getVersion());
        return params;
    }

    /**
     * Joins the entries as key=value pairs separated by &, URL-encoding each key and value. It
     * then URL-encodes the whole string again and appends ";". Keys and values must be Strings, or
     * the casts throw ClassCastException. The order of the pairs follows the map's iteration
     * order.
     */
    private static String encodeParams(Map params) {
        boolean isFirstItem = true;
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            if (entry != null) {
                if (isFirstItem) {
                    stringBuilder.append(UrlEncoder.encode((String) entry.getKey()));
                    stringBuilder.append("=");
                    stringBuilder.append(UrlEncoder.encode((String) entry.getValue()));
                    isFirstItem = false;
                } else {
                    stringBuilder.append("&");
                    stringBuilder.append(UrlEncoder.encode((String) entry.getKey()));
                    stringBuilder.append("=");
                    stringBuilder.append(UrlEncoder.encode((String) entry.getValue()));
                }
            }
        }

        return UrlEncoder.encode(stringBuilder.toString()) + ";";
    }
}
