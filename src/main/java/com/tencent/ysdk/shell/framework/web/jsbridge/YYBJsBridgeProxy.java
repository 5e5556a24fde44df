/*
 * Serves the JS bridge calls a web page makes to the SDK. Each public method with the (Uri, seqId,
 * api, method) shape reads its inputs from the call's query parameters. Where it answers, it calls
 * mJsBridge.respond(method, seqId, api, payload), with a JSON string on success and -1 or -3 on
 * failure. Some calls only forward work to login, share, float icon or broadcast managers and send
 * no answer from here. The gateway token call answers later through GwUrlCallback and
 * GwTokenCallback, and the share picture calls depend on regShareManagerBBS having stored a
 * WebDownloadTask first.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.AccelerateHelper;
import com.tencent.ysdk.shell.ApnType;
import com.tencent.ysdk.shell.BroadcastManagerProxy;
import com.tencent.ysdk.shell.ConfigItem;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.FloatIconManager;
import com.tencent.ysdk.shell.FullScreenPicManager;
import com.tencent.ysdk.shell.LaunchGiftModule;
import com.tencent.ysdk.shell.H5GameJsSdkManager;
import com.tencent.ysdk.shell.PhoneLogin;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.NetInfo;
import com.tencent.ysdk.shell.NetUtil;
import com.tencent.ysdk.shell.PackageUtils3;
import com.tencent.ysdk.shell.ShareJSBManager;
import com.tencent.ysdk.shell.StatParams;
import com.tencent.ysdk.shell.StorageUtils;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.WebDownloadTask;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYBJsBridgeProxy extends BaseJsBridgeProxy {

    public static final String VERSION_NAME = "1.1.0";
    /**
     * Share task set by regShareManagerBBS; while it is null, shareCallBack only acknowledges and
     * getSharePicBase64 answers with an empty JSON object.
     */
    private WebDownloadTask shareCallback;

    public YYBJsBridgeProxy(WebView webView, Context context, int packageNameCategory) {
        super(webView, context, packageNameCategory);
    }

    public YYBJsBridgeProxy(WebView webView, Context context) {
        super(webView, context);
    }

    /**
     * Answers with device identifiers and channel data in one JSON object; any exception replaces
     * the whole answer with -3, so no partial object is sent.
     */
    public void getPrivateMobileInfo(Uri uri, int seqId, String api, String method) {
        Log.d("imei", "调用了getPrivateMobileInfo==========");

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject terminal = new JSONObject();
            terminal.put("androidId", DisplayUtils.getAndroidId(context));
            terminal.put("androidIdSdCard", DisplayUtils.getLocalAid(context));
            // imei and imsi are always sent as empty strings, which keeps both keys present in the
            // answer.
            terminal.put("imei", "");
            terminal.put("imsi", "");
            terminal.put("macAdress", DisplayUtils.getMacAddress(context));

            jsonObject.put("terminal", terminal);
            jsonObject.put("groupNetType", NetUtil.getGroupNetType(context));
            // Note the pairings: channelId is filled from getHostUrl, versionName from getChannel
            // and versionCode from getLoginType.
            jsonObject.put("channelId", YsdkCore.getInstance().getHostUrl());
            jsonObject.put("realChannelId", UserApi.getInstance().getRegisterChannelId());
            jsonObject.put("versionName", YsdkCore.getInstance().getChannel());
            jsonObject.put("versionCode", YsdkCore.getInstance().getLoginType());
            // For example, manufacturer "maker" and model "m1" give "maker_m1".
            jsonObject.put("mark", Build.MANUFACTURER + "_" + DisplayUtils.getDeviceModel());
            jsonObject.put("qimei",DisplayUtils.getQimei16());

            jsonObject.put("qimei36",DisplayUtils.getQimei36());
            NetInfo netInfo = NetUtil.getNetInfo(context);
            // As in NetworkInfoHelper, detection is only triggered; wifiBssid still comes from the
            // netInfo read just before it.
            if (netInfo.apn == ApnType.UN_DETECT) {
                NetUtil.detectNetwork(context);
            }
            jsonObject.put("wifiBssid", netInfo.wifiBssid);
            mJsBridge.respond(method, seqId, api, jsonObject.toString());
        } catch (Exception e) {
            mJsBridge.respond(method, seqId, api, -3);
        }
    }

    /**
     * Every entry StatParams adds to the empty map becomes a string field of the answer; there is
     * no error branch here.
     */
    public void getdeviceInfo(Uri uri, int seqId, String api, String method){
        HashMap<String,String> deviceInfoMap = StatParams.addAllParams(new HashMap<String,String>());
        JSONObject jsonObject = new JSONObject(deviceInfoMap);
        mJsBridge.respond(method, seqId, api, jsonObject.toString());
    }

    /**
     * 获取手机信息. 获取手机分辨率和网络信息
     */
    public void getMobileInfo(Uri uri, int seqId, String api, String method) {
        // Only fields that the queryfields parameter lets through are written. For example,
        // queryfields=osVer|network gives just osVer and network, and no parameter at all gives
        // all four. An empty value gives "{}", because the split yields one empty name that
        // matches nothing.
        JSONObject jsonObject = new JSONObject();
        QueryFieldFilter filter = new QueryFieldFilter(uri);
        try {
            if (filter.isFieldAllowed("osVer")) {
                jsonObject.put("osVer", Build.VERSION.SDK_INT);
            }

            if (filter.isFieldAllowed("resolution")) {
                String resolution = DisplayUtils.getScreenSizeText(context);
                jsonObject.put("resolution", resolution);
            }

            if (filter.isFieldAllowed("network")) {
                jsonObject.put("network", NetworkInfoHelper.buildNetworkInfo(context));
            }

            if (filter.isFieldAllowed("extSDAvailable")) {
                jsonObject.put("extSDAvailable", StorageUtils.isExtSdAvailable() ? 1 : 0);
            }
            mJsBridge.respond(method, seqId, api, jsonObject.toString());
        } catch (Exception e) {
            mJsBridge.respond(method, seqId, api, -3);
        }
    }

    /**
     * 设置是否在floatWindow上显示小红点
     */
    public void clearRedPoint(Uri uri, int seqId, String api, String method) {
        // The target value goes to FloatIconManager as read, null when absent, and no answer is
        // sent back to the page.
        String target = uri.getQueryParameter("target");
        //清除相应的红点
        FloatIconManager.getInstance().setFloatTabs(target);
    }

    /**
     * 获取GW鉴权票据，并按需跳转应用宝
     */
    public void getGwTokenRequest(Uri uri, int seqId, String api, String method) {
        // Starts the asynchronous two-stage token flow, whose answer comes later from
        // GwUrlCallback or GwTokenCallback. The constructor's function parameter receives this
        // method's method argument, and its method parameter receives api, matching the order
        // respond expects.
        Logger2.info("YSDKJsBridgeProxy", "getGwTokenRequest begin");
        PhoneLogin.sendRequest(new GwUrlCallback(this, method, seqId, api));

        // The tmast jump starts right after the token request and does not wait for its result.
        String tmast = uri.getQueryParameter("tmast");
        if (tmast != null) {
            AccelerateHelper.startYybAccelerate(tmast);
        }

    }
    
    /**
     * 获取互联互通验证码验证结果
     */
    public void captchaVerifyResult(Uri uri, int seqId, String api, String method) {
        // No bridge answer is sent; the whole query string goes out in a broadcast tagged with the
        // result type.
        Logger2.info("YSDKJsBridgeProxy", "captchaVerifyResult uri= " + uri + " ,seqid= "
                + seqId + " ,method= " + api + " ,function= " + method);
        sendCaptchaVerifyBroadcast("com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_RESULT_TYPE", uri);
    }

    /**
     * 获取互联互通验证码状态
     */
    public void captchaVerifyStatus(Uri uri, int seqId, String api, String method) {
        // Same as captchaVerifyResult, but tagged with the status type.
        Logger2.info("YSDKJsBridgeProxy", "captchaVerifyStatus uri= " + uri + " ,method= "
                + api + " ,function= " + method);
        sendCaptchaVerifyBroadcast("com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_STATUS_TYPE", uri);
    }

    /**
     * These login and pay calls hand mJsBridge and the call ids to H5GameJsSdkManager, which is
     * left to answer the page.
     */
    public void requestQQLogin(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestQqLogin(mJsBridge, uri, seqId, api, method);
    }

    public void requestWXLogin(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestWxLogin(mJsBridge, uri, seqId, api, method);
    }

    public void requestAutoLogin(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestLogin(mJsBridge, uri, seqId, api, method);
    }

    public void requestLogout(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestLoginRecord(mJsBridge, uri, seqId, api, method);
    }

    public void requestUserInfo(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestRelation(mJsBridge, uri, seqId, api, method);
    }

    public void requestCharge(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestRecharge(mJsBridge, uri, seqId, api, method);
    }

    public void requestBuyItem(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestPay(mJsBridge, uri, seqId, api, method);
    }

    public void requestBuyItemURL(Uri uri, int seqId, String api, String method) {
        H5GameJsSdkManager.getInstance().requestBuyGoods(mJsBridge, uri, seqId, api, method);
    }


    /**
     * A JSONException is only printed; the answer is still sent, and is then "{}".
     */
    public void requestVersion(Uri uri, int seqId, String api, String method) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", YSDKApi.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsBridge.respond(method, seqId, api, jsonObject.toString());
    }

    /**
     * conf and sig become the item's key and value. A missing or non-numeric ts makes parseLong
     * throw, which answers -3 without calling setLoginCallback.
     */
    public void notifyLaunchGift(Uri uri, int seqId, String api, String method) {
        Log.d("jsb", "notifyLaunchGift");
        try {
            ConfigItem item = new ConfigItem();
            item.key = uri.getQueryParameter("conf");
            item.value = uri.getQueryParameter("sig");
            item.timeMillis = Long.parseLong(uri.getQueryParameter("ts"));
            LaunchGiftModule.getInstance().setLoginCallback(item);
            // An empty string is the success answer.
            mJsBridge.respond(method, seqId, api, "");
        } catch (Exception e) {
            mJsBridge.respond(method, seqId, api, -3);
        }
    }

    /**
     * Result matching is exact and case-sensitive: SUCCESS and CANCEL pick their callbacks.
     * Anything else, including a missing result or "success", goes to error with the code and msg
     * parameters. The page gets "" whether or not a task is registered.
     */
    public void shareCallBack(Uri uri, int seqId, String api, String method) {
        Log.d("jsb", "shareCallBack");
        try {
            if (shareCallback != null) {
                if ("SUCCESS".equals(uri.getQueryParameter("result"))) {
                    shareCallback.getCallback().success();
                } else if ("CANCEL".equals(uri.getQueryParameter("result"))) {
                    shareCallback.getCallback().cancel();
                } else {
                    shareCallback.getCallback().error(uri.getQueryParameter("code"), uri.getQueryParameter("msg"));
                }
            }
            mJsBridge.respond(method, seqId, api, "");
        } catch (Exception e) {
            mJsBridge.respond(method, seqId, api, -3);
        }
    }


    /**
     * Sends the registered share image as Base64, together with the task's key as title and its
     * URL as des. Any exception, such as a missing file, answers -3.
     */
    public void getSharePicBase64(Uri uri, int seqId, String api, String method) {
        Log.d("jsb", "getSharePicBase64");
        JSONObject jsonObject = new JSONObject();
        try {
            if (shareCallback != null) {
                File file = shareCallback.getFile();
                FileInputStream inputFile = new FileInputStream(file);
                // The buffer is sized from file.length(), and only the len bytes that read returns
                // are encoded; flag 0 is Base64.DEFAULT, which inserts line breaks into long
                // output.
                byte[] buffer = new byte[(int) file.length()];
                int len = inputFile.read(buffer);
                inputFile.close();
                jsonObject.put("imageFile", Base64.encodeToString(buffer, 0, len, 0));
                jsonObject.put("title", shareCallback.getKey());
                jsonObject.put("des", shareCallback.getUrl());
                mJsBridge.respond(method, seqId, api, jsonObject.toString());
            } else {
                // Without a registered task the page gets "{}".
                mJsBridge.respond(method, seqId, api, jsonObject.toString());
            }
        } catch (Exception e) {
            mJsBridge.respond(method, seqId, api, -3);
        }
    }

    /**
     * Replaces any earlier task; passing null returns the share picture calls to their
     * unregistered behaviour.
     */
    public void regShareManagerBBS(WebDownloadTask shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * The four share calls pass mJsBridge and the call ids to ShareJSBManager, which is left to
     * answer the page.
     */
    public void shareURLToWXFriend(final Uri uri, final int seqId, final String api, final String method) {
        ShareJSBManager.getInstance().shareToWXFriend(mJsBridge, uri, seqId, api, method);
    }

    public void shareURLToWXTimeline(final Uri uri, final int seqId, final String api, final String method) {
        ShareJSBManager.getInstance().shareToWXTimeline(mJsBridge, uri, seqId, api, method);
    }

    public void shareURLToQZone(final Uri uri, final int seqId, final String api, final String method) {
        ShareJSBManager.getInstance().shareToQZone(mJsBridge, uri, seqId, api, method);
    }

    public void shareURLToQQFriend(final Uri uri, final int seqId, final String api, final String method) {
        ShareJSBManager.getInstance().shareToQQFriend(mJsBridge, uri, seqId, api, method);
    }

    /**
     * 展示大图方法
     */
    public void showPics(Uri uri, int seqId, String api, String method) {
        Logger2.info(uri.toString());
        // A missing or non-numeric position makes parseInt throw before anything is shown; nothing
        // in this method catches it.
        int position = Integer.parseInt(uri.getQueryParameter("position"));
        String urls = uri.getQueryParameter("urls");
        final ArrayList<String> picUrls = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(urls);
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                picUrls.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            Logger2.error(e.toString());
        }
        int finalPosition = position;
        // Out-of-range positions fall back to 0; for example, with 3 urls, -1 or 5 becomes 0 while
        // 2 is kept.
        if (position < 0 || position > picUrls.size()) {
            finalPosition = 0;
        }
        // 判断当前是否在UI线程中
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // finalPosition is assigned twice, so it is not effectively final; this copy lets the
            // Runnable capture it.
            int finalPosition1 = finalPosition;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FullScreenPicManager.getInstance(YsdkCore.getInstance()
                            .getCurrentActivity()).showFullScreenPic(picUrls, finalPosition1);
                }
            });
        } else {
            FullScreenPicManager.getInstance(YsdkCore.getInstance()
                    .getCurrentActivity()).showFullScreenPic(picUrls, finalPosition);
        }
    }

    /**
     * Parses the queryfields parameter into allowed names separated by "|". filterEnabled becomes
     * 1 once at least one name, even an empty one, is parsed; otherwise every field is allowed.
     */
    private static class QueryFieldFilter {
        public String[] queryFields;
        public int filterEnabled = 0;

        public QueryFieldFilter(Uri uri) {
            if (uri != null) {
                String fields = uri.getQueryParameter("queryfields");
                if (fields != null) {
                    // Entries are not trimmed, so " osVer" does not match osVer.
                    this.queryFields = fields.split("\\|");
                }
                if (this.queryFields != null && this.queryFields.length > 0) {
                    this.filterEnabled = 1;
                }
            }
        }

        /**
         * An empty requested name is never allowed. Without a filter every other name passes; with
         * one, a name passes only if it equals a listed entry ignoring case, so OSVER allows
         * osVer.
         */
        public boolean isFieldAllowed(String field) {
            if (StringUtils.isEmpty(field)) {
                return false;
            }

            if (filterEnabled == 0) {
                return true;
            }

            if (queryFields != null) {
                for (int i = 0; i < queryFields.length; i++) {
                    if (field.equalsIgnoreCase(queryFields[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 打开浮标并切换到指定的TAB
     */
    public void jump2SpecifiedTab(Uri uri, int seqId, String api, String method) {
        // Tab index defaults to 0, and a non-numeric value is ignored and also gives 0; the switch
        // runs through TaskExecutor and no answer is sent.
        int tabIndex = 0;
        String floatWindowTabIndex = uri.getQueryParameter("floatWindowTabIndex");

        try {
            if (floatWindowTabIndex != null) {
                tabIndex = Integer.parseInt(floatWindowTabIndex);
            }
        } catch (NumberFormatException e) {

        }

        // tabIndex may be reassigned above, so the Runnable captures this final copy instead.
        final int finalTabIndex = tabIndex;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FloatIconManager.getInstance().onTabSelected(finalTabIndex);
            }
        });
    }

    /**
     * Starts the jump only when tmast is present; no answer is sent in either case.
     */
    public void jump2yyb(Uri uri, int seqId, String api, String method) {
        String tmast = uri.getQueryParameter("tmast");
        if (tmast != null) {
            AccelerateHelper.startYybAccelerate(tmast);
        }
    }

    /**
     * 获取小红点的列表
     */
    public void getRedPoints(Uri uri, int seqId, String api, String method) {
        // Answers with the float icon tab info as JSON text; the log line makes its own
        // getTabInfoJson call.
        Log.d("YSDKJsBridgeProxy_point", "rs:" + FloatIconManager.getInstance().getTabInfoJson().toString());
        mJsBridge.respond(method, seqId, api, FloatIconManager.getInstance().getTabInfoJson().toString());
    }

    /**
     * Both pay calls forward the query through sendH5PayBroadcast and send no bridge answer; only
     * the type extra tells status from success.
     */
    public void h5PayStatus(Uri uri, int seqId, String api, String method) {
        Logger2.info("YSDKJsBridgeProxy", "h5PayStatus uri= " + uri + " ,seqid= "
                + seqId + " ,method= " + api + " ,function= " + method);
        sendH5PayBroadcast("com.tencent.ysdk.YSDK_H5_PAY_STATUS_TYPE", uri);
    }

    public void h5PaySuccess(Uri uri, int seqId, String api, String method) {
        Logger2.info("YSDKJsBridgeProxy", "h5PaySuccess uri= " + uri + " ,seqid= "
                + seqId + " ,method= " + api + " ,function= " + method);
        sendH5PayBroadcast("com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE", uri);
    }

    /**
     * A missing or empty packageName answers -1 and stops. Otherwise the page gets installed true
     * with name, versionName and versionCode when getPackageInfo2 finds the package, or just
     * installed false. A JSONException is logged, and whatever was already put is still sent.
     */
    public void checkAppInstalled(Uri uri, int seqId, String api, String method) {
        JSONObject jsonObject = new JSONObject();
        try {
            String packageName = uri.getQueryParameter("packageName");
            if (TextUtils.isEmpty(packageName)) {
                mJsBridge.respond(method, seqId, api, -1);
                return;
            }

            PackageInfo packageInfo = PackageUtils3.getPackageInfo2(context, packageName);
            if (packageInfo != null) {
                jsonObject.put("installed", true);
                jsonObject.put("packageName", packageInfo.packageName);
                jsonObject.put("versionName", packageInfo.versionName);
                jsonObject.put("versionCode", packageInfo.versionCode);
            } else {
                jsonObject.put("installed", false);
            }
        } catch (JSONException e) {
            Logger2.error(e.getMessage());
        }

        mJsBridge.respond(method, seqId, api, jsonObject.toString());
    }

    /**
     * Puts the type and the decoded query string from Uri.getQuery into extras under the pay
     * action, so the receiver must parse the parameters itself. The broadcast goes through
     * BroadcastManagerProxy on the app context, not this proxy's own context.
     */
    private void sendH5PayBroadcast(String eventType, Uri uri) {
        Logger2.info("YSDKJsBridgeProxy", "sendH5PayMsg");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER");
        intent.putExtra("YSDK_H5_PAY_JSB_TYPE", eventType);
        intent.putExtra("YSDK_H5_PAY_JSB_DATA", uri.getQuery());
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /**
     * Same layout as sendH5PayBroadcast, but under the captcha action and extra names.
     */
    private void sendCaptchaVerifyBroadcast(String eventType, Uri uri) {
        Logger2.info("YSDKJsBridgeProxy", "sendCaptchaVerifyMsg");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_ACTION_RECEIVER");
        intent.putExtra("YSDK_CAPTCHA_JSB_TYPE", eventType);
        intent.putExtra("YSDK_CAPTCHA_JSB_DATA", uri.getQuery());
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /**
     * 上报H5事件
     */
    public void reportH5BeaconData(Uri uri, int seqId, String api, String method) {
        // Turns query parameters into one user event report. Missing values default to retFlag 0,
        // isRealTime false and eventStartTime now. A non-numeric retFlag or eventStartTime makes
        // parsing throw, and nothing here catches it.
        String retFlagStr = uri.getQueryParameter("retFlag");
        String eventStartTimeStr = uri.getQueryParameter("eventStartTime");
        String isRealTimeStr = uri.getQueryParameter("isRealTime");

        int retFlag = 0;
        if (!TextUtils.isEmpty(retFlagStr)) {
            retFlag = Integer.parseInt(retFlagStr);
        }

        boolean isRealTime = false;
        if (!TextUtils.isEmpty(isRealTimeStr)) {
            // parseBoolean is true only for "true" in any case, so isRealTime=1 gives false.
            isRealTime = Boolean.parseBoolean(isRealTimeStr);
        }

        long eventStartTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(eventStartTimeStr)) {
            eventStartTime = Long.parseLong(eventStartTimeStr);
        }


        String eventParamsStr = uri.getQueryParameter("eventParams");
        HashMap<String, String> eventParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(eventParamsStr)) {
            try {
                // eventParams must be a JSON object, and each non-empty key is copied with
                // getString, which turns non-string values into text; for example {"n":3} gives
                // n="3". On a parse error the map keeps the pairs copied so far.
                JSONObject jsonObject = new JSONObject(eventParamsStr);
                Iterator it =  jsonObject.keys();            //获得json对象的所有key
                while (it.hasNext()) {
                    String key = (String)it.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = jsonObject.getString(key);
                        eventParams.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String eventName = uri.getQueryParameter("eventName");
        String retDetail = uri.getQueryParameter("retDetail");
        EventReporter2.reportUserEvent(eventName, retFlag, retDetail, eventParams, eventStartTime, isRealTime);
        // The answer is the fixed text "report success", sent once reportUserEvent returns, with
        // no check of the outcome.
        mJsBridge.respond(method, seqId, api, "report success");
    }

}
