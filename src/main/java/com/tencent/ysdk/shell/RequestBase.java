/*
 * Base for HTTP requests. It builds the URL from a configured domain resolved through
 * HttpDnsManager plus the subclass path, and builds the query from base parameters, caller extras
 * and a signature over the extras. mCallback turns the response into a JsonResponse for
 * onJsonResult, or into a numeric error code and text for onErrorResult, and reports the outcome
 * with its latency measured from mStartTime. The domain and origin host are static and shared by
 * all requests once read; the trace id is per instance and is sent as traceid.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public abstract class RequestBase {

    // 主域名
    protected static String sDomain = "";
    // 去掉协议头的主域名
    protected static String sOriginHost = "";
    // 接口地址
    protected String mPath = "";
    // 本次请求时间
    protected long mStartTime = 0;
    // 请求体数据
    public byte[] mBody = null;
    // 其它参数
    public HashMap mParams = new HashMap();
    //traceId  标识一次请求的唯一Id
    protected String mTraceId = UUID.randomUUID().toString();
    // 是否上报imei相关参数 true-上报，false-不上报
    protected boolean mImeiEnabled = true;

    /**
     * An empty or null path is stored as "", so getUrl then yields the domain alone.
     */
    protected RequestBase(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.info("YSDK_REQUEST", "path is null");
            this.mPath = "";
        } else {
            this.mPath = path;
        }
    }

    // 请求结果回调
    public HttpCallback mCallback = new HttpCallback() {
        @Override
        public void onSuccess(int statusCode, String response) {

            try {
                // An empty body reaches neither onJsonResult nor onErrorResult; it is only
                // reported, with code 100103.
                if (StringUtils.isEmpty(response)) {
                    Logger2.warn("YSDK_REQUEST", "responseBody is null");
                    reportRequest(statusCode, 0, "responseBody is null", 100103);
                    return;
                }

                int code;
                try {
                    JsonResponse jsonObject = new JsonResponse(response);
                    // 取返回码
                    int ret = jsonObject.getInt("ret");

                    // The reported code prefers errcode over ret, so {"ret":0,"errcode":5} reports
                    // 5 while onJsonResult still gets ret 0.
                    code = jsonObject.has("errcode") ? jsonObject.getInt("errcode") : ret;
                    // The elapsed time is added to the JSON before the subclass sees it.
                    jsonObject.put("duration_time", System.currentTimeMillis() - mStartTime);
                    onJsonResult(ret, jsonObject);
                } catch (JSONException e) {
                    code = 100104;
                    onErrorResult(100104, response);
                }
                reportRequest(statusCode, 0, "http request success", code);

            } catch (Exception e) {
                // Catches runtime exceptions from the subclass handlers; in that case the
                // reportRequest call at the end of the try is skipped.
                EventReporter2.reportError(null, e);
                Logger2.error("YSDK_REQUEST", e);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
            int errCode = 100000;
            // A status of 300 or lower, including 0 and negatives, maps to 100000, and anything
            // above maps to 100102; so 404 gives 100102 and 0 gives 100000.
            if (statusCode == 0 || statusCode <= 300) {
            } else {
                errCode = 100102;
            }

            StringBuilder errMsg = new StringBuilder();
            // The message passed to onErrorResult is the error text followed by the status, such
            // as "timeout statusCode=0".
            errMsg.append(errorMessage).append(" statusCode=").append(statusCode);

            onErrorResult(errCode, errMsg.toString());

            reportRequest(statusCode, -1, "http request failed", errCode);
        }

        // ret is 0 for a received response and -1 for a transport failure; privateRet is reported
        // as errorCode, and requestCost is the time since mStartTime.
        public void reportRequest(int statusCode, int ret, String errorMessage, int privateRet) {
            Map<String, String> dimensionSet = new HashMap<>();
            dimensionSet.put("path", mPath);
            dimensionSet.put("requestCost", String.valueOf(System.currentTimeMillis() - mStartTime));
            dimensionSet.put("statusCode", String.valueOf(statusCode));
            dimensionSet.put("errorCode", String.valueOf(privateRet));
            EventReporter2.reportUserEvent("ysdkHttpRequest", ret, errorMessage, dimensionSet, mStartTime, true);
        }
    };

    protected abstract void onJsonResult(int num, JsonResponse paramJSONObject);

    protected abstract void onErrorResult(int num, String paramString);

    public void onConnected(HttpURLConnection conn) {
    }


    /**
     * Throws a RuntimeException for a WX id that is empty or does not start with "wx". A QQ id
     * must parse as a positive long, and a non-numeric one makes parseLong throw
     * NumberFormatException. buildBaseParams does not catch its first call, so either exception
     * reaches the caller of buildParams.
     */
    private String getAppId(ePlatform platForm) {
        String appid;
        if (platForm.val() == ePlatform.WX.val()) {
            appid = YsdkCore.getInstance().getWxAppId();
            if (TextUtils.isEmpty(appid) || !appid.startsWith("wx")) {
                // 应用WXAppid配置错误，请检查YSDKConfig.ini
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
        } else {
            appid = YsdkCore.getInstance().getQqAppId();
            if (TextUtils.isEmpty(appid) || Long.parseLong(appid) <= 0) {
                //应用QQAppid配置错误，请检查YSDKConfig.ini
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }

        return appid;
    }

    /**
     * 参数签名
     *
     * @param tsimp 签名时间戳
     * @param key   待签名的参数串
     * @return 签名结果
     */
    private String sign(String tsimp, String key) {
        // The leading "&" from the builder is stripped so the signed text matches what
        // buildSignedBody emits; an empty input gives an empty signature without calling SignUtil.
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        if (key.startsWith("&")) {
            key = key.substring(1);
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return SignUtil.getInstance().sign(tsimp, key);
    }

    /**
     * 获取sDomain
     */
    private String getDomain() {
        // The configured domain is read once into the static sDomain and then reused, but every
        // call still resolves it through HttpDnsManager, whose result is what the URL uses; an
        // empty config returns "" without caching, so the next call tries again.
        if (StringUtils.isEmpty(sDomain)) {
            sDomain = YsdkCore.getInstance().getServerUrl();
            // Domain 不能为空
            if (StringUtils.isEmpty(sDomain)) {
                Logger2.warn("YSDK_REQUEST", "Domain is not found in config file");
                return "";
            }
        }

        // 主域名需要经过httpdns解析
        return HttpDnsManager.getInstance().resolveUrl(sDomain);

    }

    /**
     * 将map型转为请求参数型
     *
     * @param paramsMap 请求参数
     */
    private String buildQuery(Map paramsMap) {
        // Every pair is prefixed with "&", so the result starts with "&". Values are appended as
        // given, which is why buildBaseParams encodes them first, and the order follows HashMap
        // iteration.
        StringBuilder query = new StringBuilder();
        for (Iterator iter = paramsMap.entrySet().iterator(); iter.hasNext(); ) {

            Map.Entry entry = (Map.Entry) iter.next();
            query.append("&").append((String) entry.getKey()).append("=").append(entry.getValue());
        }


        return query.toString();
    }

    /**
     * 接口url
     */
    protected String getUrl() {
        // With no domain configured this returns just the path.
        StringBuilder url = new StringBuilder();
        url.append(getDomain()).append(mPath);
        return url.toString();
    }

    protected abstract String getApiName();

    public String getOriginHost() {
        // Strips the scheme from the configured server URL and caches the rest, including any port
        // or path; an empty result is not cached.
        if (StringUtils.isEmpty(sOriginHost)) {
            final String BaseUrl = YsdkCore.getInstance().getServerUrl()
                    .replace("https://", "")
                    .replace("http://", "");

            if (!StringUtils.isEmpty(BaseUrl)) {
                sOriginHost = BaseUrl;
            } else {
                Logger2.warn("YSDK_REQUEST", "OriginHostName is not found in config file");
                return "";
            }
            Logger2.warn("YSDK_REQUEST", "OriginHostName=" + sOriginHost);
        }
        return sOriginHost;
    }

    public String getTraceId() {
        String traceId = this.mTraceId;
        return traceId == null ? "" : traceId;
    }

    protected String buildParams(ePlatform platForm, String openId) {
        return buildRequestParams(platForm, openId, null);
    }

    /**
     * The result is the base query, "&", the extra params, then "&sk=default&sf=<signature>". The base query starts
     * with "&", and with no extra params it ends with a trailing "&".
     */
    protected String buildRequestParams(ePlatform platForm, String openId, Map extra) {
        // For example, base {appid=1} and extras {x=2} give "&appid=1&x=2&sk=default&sf=" followed
        // by the signature. Because buildExtraParams always adds qimei36, oaid, operator and apn,
        // the extras are never empty here.
        Map baseParams = buildBaseParams(platForm, openId);
        Map extraParams = buildExtraParams(extra);
        StringBuilder finalParams = new StringBuilder();
        // 基础参数
        finalParams.append(buildQuery(baseParams));
        // The extra params are appended together with the signature over them.
        finalParams.append("&");
        // 签名并添加签名相关参数
        finalParams.append(buildSignedBody((String) baseParams.get("timestamp"), extraParams));
        return finalParams.toString();
    }

    /**
     * The signature covers exactly the extras text that is emitted, k1=v1&k2=v2 in the same
     * iteration order, and is signed with the timestamp from the base params; an empty or null map
     * yields "".
     */
    protected String buildSignedBody(String timeStamp, Map extraParams) {
        StringBuilder signedBody = new StringBuilder();
        if (extraParams != null && !extraParams.isEmpty()) {
            for (Iterator iter = extraParams.entrySet().iterator(); iter.hasNext(); ) {

                Map.Entry entry = (Map.Entry) iter.next();
                signedBody.append("&").append((String) entry.getKey()).append("=").append(entry.getValue());
            }
            StringBuilder paramsReturn = new StringBuilder();
            String signature = sign(timeStamp, signedBody.toString());
            paramsReturn.append(signedBody.substring(1)).append("&");
            paramsReturn.append("sk").append("=").append("default").append("&");
            paramsReturn.append("sf").append("=").append(signature);
            return paramsReturn.toString();
        }
        return "";
    }

    /**
     * 构建基础的请求参数
     *
     * @param platForm  登录平台
     * @param openId 用户Id
     * @return 参数键值对
     */
    protected Map buildBaseParams(ePlatform platForm, String openId) {
        Map baseParams = new HashMap();
        String curAppId;
        ePlatform curPlatform = platForm;
        // Platforms other than QQ and WX borrow the QQ app id, while loginplatform below still
        // sends the original platform value.
        if (ePlatform.QQ != platForm && ePlatform.WX != platForm) {
            // 默认以qq渠道标准
            curPlatform = ePlatform.QQ;
        }


        // This one timestamp feeds the timestamp parameter, the sig encryption and, through
        // buildRequestParams, the extras signature.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        baseParams.put("timestamp", timeStamp);

        // appid
        curAppId = getAppId(curPlatform);

        baseParams.put("appid", curAppId);
        baseParams.put("traceid", mTraceId);
        String sig = "";
        try {
            // A failure here is reported and logged, and sig is sent empty instead of stopping the
            // request.
            sig = ParamEncryptor.encrypt(timeStamp, getAppId(curPlatform), openId, YsdkCore.getInstance().getVersion());
        } catch (Exception e) {
            EventReporter2.reportError(null, e);
            Logger2.error("YSDK_REQUEST", e);
        }
        baseParams.put("sig", sig);
        // sdk版本号
        baseParams.put("version", UrlEncoder.encode(YsdkCore.getInstance().getVersion()));


        baseParams.put("openid", UrlEncoder.encode(openId));
        baseParams.put("loginplatform", platForm.val());

        baseParams.put("pay_os", Build.VERSION.SDK_INT);

        //ysdk 插件化版本号
        baseParams.put("ysdk_plugin_version", UrlEncoder.encode(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())));

        //判断是否为云手机
        baseParams.put("is_cloud_env", UserLoginManager.getInstance().isCloudEnv() ? 1 : 0);
        //云手机渠道参数
        AccountInfo cloudLaunchInfo = UserLoginManager.getInstance().getCloudLaunchInfo();
        if (cloudLaunchInfo.getYybInfo() != null && !TextUtils.isEmpty(cloudLaunchInfo.getYybInfo().getGuid())) {
            baseParams.put("yyb_guid", cloudLaunchInfo.getYybInfo().getGuid());
        }

        baseParams.put("source_channel", YsdkCore.getInstance().getPluginVersion());

        // Any failure reading the store app's package info leaves yyb_install at 0. The
        // anti_hope_switch put inside this block may then be skipped, which is why it is set again
        // after the block.
        try {
            PackageInfo packInfo = GameStateHolder.getYybPackageInfo();
            if (packInfo != null) {
                baseParams.put("yyb_install", UrlEncoder.encode(String.valueOf(1)));
                baseParams.put("yyb_vername", UrlEncoder.encode(String.valueOf(packInfo.versionName)));
                baseParams.put("yyb_vercode", UrlEncoder.encode(String.valueOf(packInfo.versionCode)));
                baseParams.put("yyb_app", UrlEncoder.encode(String.valueOf(packInfo.applicationInfo.loadLabel(YsdkCore.getInstance().getAppContext().getPackageManager()))));
            } else {
                baseParams.put("yyb_install", UrlEncoder.encode(String.valueOf(0)));
            }

            baseParams.put("anti_hope_switch", YsdkCore.getInstance().getAntiAddictionSwitch());
        } catch (Exception e) {
            baseParams.put("yyb_install", UrlEncoder.encode(String.valueOf(0)));
            Logger2.warn("YSDK_REQUEST", "get YYBInstallInfo err");
        }

        // app版本信息
        baseParams.put("app_name", UrlEncoder.encode(PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext())));
        baseParams.put("app_version", UrlEncoder.encode(PackageUtils2.getVersionName(YsdkCore.getInstance().getAppContext())));
        baseParams.put("qq_appid", UrlEncoder.encode(YsdkCore.getInstance().getQqAppId()));
        baseParams.put("wx_appid", UrlEncoder.encode(YsdkCore.getInstance().getWxAppId()));
        baseParams.put("offerid", UrlEncoder.encode(YsdkCore.getInstance().getOfferId()));
        baseParams.put("channel_id", UrlEncoder.encode(YsdkCore.getInstance().getChannel()));

        baseParams.put("orientation", UrlEncoder.encode(String.valueOf((DisplayUtils.getOrientation(YsdkCore.getInstance().getAppContext())))));
        baseParams.put("resolution", UrlEncoder.encode(DisplayUtils.getScreenSizeText(YsdkCore.getInstance().getAppContext())));

        baseParams.put("anti_hope_switch", YsdkCore.getInstance().getAntiAddictionSwitch());

        return baseParams;
    }

    /**
     * 建一些额外的请求参数
     *
     * @param extra 请求参数
     * @return 构建的请求参数
     */
    protected Map buildExtraParams(Map extra) {
        // The caller's map is copied, not changed; device keys are put after it, so they replace
        // caller values that use the same key.
        Map extraParams = new HashMap();
        if (extra != null && !extra.isEmpty()) {
            extraParams.putAll(extra);
        }

        if (!TextUtils.isEmpty(DisplayUtils.getBrand())) {
            extraParams.put("pay_brand", UrlEncoder.encode(DisplayUtils.getBrand()));
        }
        if (!TextUtils.isEmpty(DisplayUtils.getDeviceModel())) {
            extraParams.put("pay_model", UrlEncoder.encode(DisplayUtils.getDeviceModel()));
        }

        //由业务决定
        if (mImeiEnabled) {
            extraParams.put("imei", UrlEncoder.encode(""));
            extraParams.put("qimei", UrlEncoder.encode(DisplayUtils.getQimei16()));
            extraParams.put("imei2", UrlEncoder.encode(DisplayUtils.getImei2(YsdkCore.getInstance().getAppContext())));
        }

        extraParams.put("qimei36", UrlEncoder.encode(DisplayUtils.getQimei36()));
        extraParams.put("oaid", UrlEncoder.encode(DisplayUtils.getOaid()));

        // 运营商
        extraParams.put("operator", UrlEncoder.encode(NetUtil.getOperator(YsdkCore.getInstance().getAppContext())));
        // 手机当前网络状态
        extraParams.put("apn", UrlEncoder.encode(NetUtil.getApn(YsdkCore.getInstance().getAppContext())));

        return extraParams;
    }
}
