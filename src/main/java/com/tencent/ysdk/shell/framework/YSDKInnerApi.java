/*
 * A static facade that forwards the SDK's public calls to the singletons behind it: YsdkCore for
 * lifecycle and environment, UserApi for login, PayApi for payment, AddictionTimeTracker for
 * anti-addiction, ShareProxy for sharing, and several module getters. A typical entry logs, often
 * records the call with DevTips.onApiCalled, and then delegates. Many entries wrap the delegate in
 * try/catch and return a fallback (false, null or an empty string), so a failure inside a module
 * reaches the caller as that value instead of an exception. init(boolean) starts the core and
 * schedules a delayed update check, and the on* methods relay the host activity's callbacks.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.stat.IDelayReportApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.AddictionTimeTracker;
import com.tencent.ysdk.shell.BuglyApi;
import com.tencent.ysdk.shell.ImmersiveIconApi;
import com.tencent.ysdk.shell.LaunchGiftController;
import com.tencent.ysdk.shell.CloudSettings;
import com.tencent.ysdk.shell.DebugHelper;
import com.tencent.ysdk.shell.ImmersiveIconModule;
import com.tencent.ysdk.shell.CloudSyncManager;
import com.tencent.ysdk.shell.DevTips;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.FloatIconManager;
import com.tencent.ysdk.shell.LaunchGiftModule;
import com.tencent.ysdk.shell.MsgBoxApiImpl;
import com.tencent.ysdk.shell.PayApi;
import com.tencent.ysdk.shell.PipeEventHandler;
import com.tencent.ysdk.shell.PluginDownloadManager;
import com.tencent.ysdk.shell.ReportType;
import com.tencent.ysdk.shell.ShareProxy;
import com.tencent.ysdk.shell.StatHelper;
import com.tencent.ysdk.shell.StorageUtils;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.UserLoginManager;
import com.tencent.ysdk.shell.WxQrCodePresenter;
import com.tencent.ysdk.shell.ActivityLifecycleManager;
import com.tencent.ysdk.shell.framework.selfupdate.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Final and package-private, with only static members, so it is used purely through class-level
 * calls.
 */
final class YSDKInnerApi {
    /**
     * Same as init(true), with SDK-driven auto login left on.
     */
    public static void init() {
        Logger.d("YSDK", "init");
        init(true);
    }

    /**
     * Passing false changes only what reaches startSdk and adds an error-level log reminding the
     * developer to call autoLogin() themselves. The SDK is still started and the update check is
     * still scheduled.
     */
    public static void init(boolean autoLogin) {
        Logger.d("YSDK", "init autoLoginByYSDK " + autoLogin);

        if (!autoLogin) {
            Logger.e("YSDK",
                    "调用了YSDKApi.init(false)将关闭ysdk的自动登录能力，开发者需要手动调用YSDKApi.autoLogin()进行自动登录，避免因为登录态过期导致支付失败等问题");
        }
        YsdkCore ysdkCore = YsdkCore.getInstance();
        ysdkCore.startSdk(autoLogin);

        // 3秒后若当前处于主Activity，则检查更新
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        // The task runs once, 3000 ms after init. It re-reads the current activity at that moment
        // and calls checkUpdate with a null callback only if that activity is non-null and is the
        // registered main activity. If another screen is showing, no check happens and none is
        // retried.
        taskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YsdkCore.getInstance().getCurrentActivity() !=
                        null && YsdkCore.getInstance().isMainActivity(YsdkCore.getInstance().getCurrentActivity())) {
                    checkUpdate(YsdkCore.getInstance().getCurrentActivity(), null);
                }
            }
        },3000);
    }

    /**
     * The plugin path passes the application and plugin info to YsdkCore.initWithPlugin. This
     * overload itself calls neither startSdk nor the delayed update check.
     */
    public static void init(Application myApp, LoadedPluginInfo pluginInfo){
        Log.d("YSDK", "init: " );
        YsdkCore.getInstance().initWithPlugin(myApp, pluginInfo);
    }

    /**
     * YSDK onDestroy 回调
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        Logger.d("YSDK", "onDestroy");
        YsdkCore.getInstance().onDestroy(activity);
    }

    /**
     * YSDK onCreate 回调
     *
     * @param activity
     */
    public static void onCreate(Activity activity) {
        Logger.d("YSDK", "onCreate");
        YsdkCore.getInstance().onCreate(activity);
    }

    /**
     * YSDK onResume 回调
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        Logger.d("YSDK", "onResume");
        YsdkCore.getInstance().onResume(activity);
    }

    /**
     * YSDK onPause 回调
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        Logger.d("YSDK", "onPause");
        YsdkCore.getInstance().onPause(activity);
    }

    /**
     * YSDK onActivityResult 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK", "onActivityResult");
        // The last value logged is true when data is null.
        Logger.d(" YSDK_LOGIN_QQ", "onActivityResult , requestCode " + requestCode + " , resultCode " + resultCode + " , " + (data == null));
        // Every result is passed in turn to the core, then UserApi, then ShareProxy, whatever the
        // requestCode. Each receiver filters for its own codes.
        YsdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
        UserApi.getInstance().handleActivityResult(requestCode, resultCode, data);
        ShareProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否为调试版本
     *
     * @return boolean
     */
    public static boolean isDebugVersion() {
        // Any exception from the core is reported as "not debug".
        boolean isDebugEnabled = false;
        try {
            isDebugEnabled = YsdkCore.getInstance().isDebugEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebugEnabled;
    }

    /**
     * 设置敏感权限开关状态
     *
     * @param isEnabled
     */
    public static void setSensitivePermissionSwitchStatus(boolean isEnabled) {
        Logger.d("YSDK", "setSensitivePermissionSwitchStatus " + isEnabled);
        // The flag goes straight to YsdkCore.setAutoLogin.
        YsdkCore.getInstance().setAutoLogin(isEnabled);
    }

    /**
     * 处理唤醒app的Intent
     *
     * @param intent
     */
    public static void handleIntent(Intent intent) {
        Logger.d("YSDK", "handleIntent");
        YsdkCore.getInstance().handleIntent(intent);
    }

    // === 登录/登出/自动登录 ===
    public static void autoLogin() {
        Log.d("YSDK", "autoLogin");
        DevTips.onApiCalled("autoLogin");
        // Auto login is carried out by UserApi.localLogin.
        UserApi.getInstance().localLogin();
    }

    /**
     * 登录接口
     */
    public static void login(ePlatform platform) {
        Logger.d("YSDK", "login");
        DevTips.onApiCalled("login");
        // platform.name() is evaluated before delegating, so a null platform throws here.
        Logger.d("YSDK_LOGIN_CORE", "login " + platform.name());
        UserApi.getInstance().login(platform);
    }

    public static void logout() {
        Logger.d("YSDK", "logout");
        DevTips.onApiCalled("logout");
        // The logout event is reported first, stamped with the current time.
        EventReporter2.reportUserEventWithTarget("YSDK_User_Logout", 0, "logout", null, System.currentTimeMillis(),
                true, ReportType.Click, "");
        // Ends the anti-addiction session before the user state is cleared. Its result is ignored,
        // and it swallows its own exceptions, so logout always carries on.
        setAntiAddictGameEnd();
        IconCache.getInstance().clearInstance();

        // After UserApi logs out, the addiction timer is switched off and the message box cache is
        // cleared, so none of these carries over to the next login.
        UserApi.getInstance().logout();
        AddictionTimeTracker.getInstance().setTimerEnabled(false);

        // clean msg box cache
        MsgBoxApiImpl.getInstance().clearMsgBoxCache();
    }

    /**
     * 获取最近登录记录
     *
     * @param result :结果对象，调用接口的时候需要new一个对象过去
     * @return int
     */
    public static int getLoginRecord(UserLoginRet result) {
        Logger.d("YSDK", "getLoginRecord");
        DevTips.onApiCalled("getLoginRecord");
        // The caller supplies the object that UserApi fills in. The int is UserApi's status code.
        return UserApi.getInstance().fillLoginRecord(result);
    }

    /**
     * 已废弃，始终返回错误码 7001
     *
     * @param ret
     * @return
     */
    @Deprecated
    public static int getLoginRecordWithAutoLogin(final UserLoginRet ret) {
        Logger.d("YSDK_LOGIN", "getLoginRecordWithAutoLogin");
        // The login state is never consulted. ret is always set to 7001 with a fixed message, and
        // a null ret throws.
        ret.ret = 7001;
        ret.msg = "此方法已废弃;云游戏的自动登录能力已经整合到YSDKApi.autoLogin()中";
        return 7001;
    }

    /**
     * 获取最近登录记录
     *
     * @return
     */
    public static UserLoginRet getLoginRecord() {
        Logger.d("YSDK", "getLoginRecord");
        DevTips.onApiCalled("getLoginRecord");
        // Unlike the overload above, this returns UserApi's own record object instead of filling
        // one passed in.
        return UserApi.getInstance().getLoginRecord();
    }


    public static void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        try {
            // The login activity is registered before the login starts. An exception from either
            // call is printed and swallowed, and this method gives no signal of it to the caller.
            YsdkCore.getInstance().setLoginActivity(activity);
            UserApi.getInstance().loginWithConfig(config, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @param platform
     */
    public static void queryUserInfo(ePlatform platform) {
        Logger.d("YSDK", "queryUserInfo");
        DevTips.onApiCalled("queryUserInfo");
        // Passes a null relation listener, so only the plain user info query runs.
        UserApi.getInstance().queryUserInfo(platform, null);
    }

    /**
     * 获取用户信息，附带关系链数据
     *
     * @param platform
     * @param listener
     */
    public static void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        Logger.d("YSDK", "queryUserInfo");
        DevTips.onApiCalled("queryUserInfo");
        UserApi.getInstance().queryUserInfo(platform, listener);
    }

    public static void setMainActivity(String clsName) {
        Logger.d("YSDK", "setMainActivity");
        YsdkCore.getInstance().setMainActivity(clsName);
    }

    /**
     * 获取当前登陆态 pf 的标识
     *
     * @return
     */
    public static String getPf() {
        Logger.d("YSDK", "getPf");
        DevTips.onApiCalled("getPf");
        // pf and pfKey are read from a fresh call to getLoginRecord each time.
        return UserApi.getInstance().getLoginRecord().pf;
    }

    /**
     * 获取当前登陆态 pfKey 的标识
     *
     * @return
     */
    public static String getPfKey() {
        Logger.d("YSDK", "getPfKey");
        DevTips.onApiCalled("getPfKey");
        return UserApi.getInstance().getLoginRecord().pf_key;
    }

    /**
     * 切换用户
     *
     * @param firstLogin
     * @return
     */
    public static boolean switchUser(boolean firstLogin) {
        Logger.d("YSDK", "switchUser");
        DevTips.onApiCalled("switchUser");
        // Returns UserApi's boolean unchanged.
        return UserApi.getInstance().switchUser(firstLogin);
    }

    /**
     * 获取版本信息
     *
     * @return String
     */
    public static String getVersion() {
        Logger.d("YSDK", "getVersion");
        return YsdkCore.getInstance().getVersion();
    }

    /**
     * 设置用户状态监听器
     *
     * @param listener UserListener
     */
    public static void setUserListener(UserListener listener) {
        Logger.d("YSDK", "setUserListener");
        UserApi.getInstance().setUserListener(listener);
    }

    /**
     * 获取注册渠道ID
     *
     * @return
     */
    public static String getRegisterChannelId() {
        Logger.d("YSDK", "getRegisterChannelId");
        // This id comes from UserApi's login data, not from ChannelManager.
        return UserApi.getInstance().getRegisterChannelId();
    }

    /**
     * 是否安装了特定平台的应用
     *
     * @param platform 特定的平台
     * @return
     */
    public static boolean isPlatformInstalled(ePlatform platform) {
        Logger.d("YSDK", "isPlatformInstalled");
        return YsdkCore.getInstance().isPlatformInstalled(platform);
    }

    /**
     * 获取特定平台的应用的版本号
     *
     * @param platform 特定的平台
     * @return
     */
    public static String getPlatformAppVersion(ePlatform platform) {
        Logger.d("YSDK", "getPlatformAppVersion");
        // Returns whatever YsdkCore.getPlatformAppInfo gives for that platform.
        return YsdkCore.getInstance().getPlatformAppInfo(platform);
    }

    // 上报游戏角色信息
    public static void reportGameRoleInfo(String zoneId, String uin, String userName, String roleLevel, long createTime,
                                   long modifyTime, long power, HashMap data) {
        Logger.d("YSDK", "reportGameRoleInfo");
        DevTips.onApiCalled("reportGameRoleInfo");
        try {
            // Any exception from the role report is printed and dropped, so the game's call never
            // fails.
            UserApi.reportRoleInfo(zoneId, uin, userName, roleLevel, createTime, modifyTime, power, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新共享配置
     */
    public static void sendConfigRequest() {
        Logger.d("YSDK", "sendConfigRequest");
        // Delegates to the core's cloud settings refresh.
        YsdkCore.getInstance().refreshCloudSettings();
    }

    // ====== 充值 ========
    public static void buyGoods(String unused, PayItem item, String zoneId, byte[] payPara, boolean isCloudProduct,
                         String userToken, String platformInfo, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        DevTips.onApiCalled("buyGoods");
        // Every argument is passed through unchanged, including the first string.
        PayApi.getInstance().buyGoods(unused, item, zoneId, payPara, isCloudProduct, userToken, platformInfo, listener);
    }

    public static void buyGoods(PayBuyGoodsPara payParam, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        DevTips.onApiCalled("buyGoods");
        PayApi.getInstance().buyGoods(payParam, listener);
    }

    public static void buyGoods(String zoneId, String goodsInfo, boolean isCloudProduct, byte[] flag, String userToken,
                         PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        DevTips.onApiCalled("buyGoods");
        // The byte-array form maps to PayApi.buyGoodsWithBytes.
        PayApi.getInstance().buyGoodsWithBytes(zoneId, goodsInfo, isCloudProduct, flag, userToken, listener);
    }

    public static void recharge(String zoneId, String amount, boolean saveValue, byte[] remark, String userToken,
                         PayListener listener) {
        Logger.d("YSDK", "recharge");
        DevTips.onApiCalled("recharge");
        PayApi.getInstance().recharge(zoneId, amount, saveValue, remark, userToken, listener);
    }

    /**
     * 获取渠道ID
     *
     * @return
     */
    public static String getChannelId() {
        Logger.d("YSDK", "getChannelId");
        return YsdkCore.getInstance().getHostUrl();
    }

    /**
     * 显示调试图标
     *
     * @param activity 调试activity
     */
    public static void showDebugIcon(Activity activity) {
        Logger.d("YSDK", "showDebugIcon");
        DebugHelper.getInstance().showFloatView(activity);
    }

    /**
     * 游戏数据打点
     *
     * @param eventUrl 事件标识
     * @param data     自定义数据
     * @param force
     */
    public static void reportEvent(String eventUrl, HashMap data, boolean force) {
        Logger.d("YSDK", "reportEvent");
        // Unlike most entries here, this one skips DevTips.
        StatHelper.getInstance().reportEvent(eventUrl, data, force);
    }

    /**
     * 防沉迷执行结果上报
     *
     * @param result
     * @param beginTime 执行开始时间
     */
    public static void reportAntiAddictExecute(AntiAddictRet result, long beginTime) {
        Logger.d("YSDK", "reportAntiAddictExecute");
        DevTips.onApiCalled("reportAntiAddictExecute");
        try {
            // Failures are printed and not rethrown.
            AddictionTimeTracker.getInstance().reportExecute(result, beginTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知SDK游戏开始进行
     *
     * @return
     */
    public static boolean setAntiAddictGameStart() {
        Logger.d("YSDK", "setAntiAddictGameStart");
        DevTips.onApiCalled("setAntiAddictGameStart");
        try {
            // Returns the tracker's result. An exception also yields false, so a caller cannot
            // tell a failure from a refusal.
            return AddictionTimeTracker.getInstance().startGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知SDK游戏结束
     *
     * @return
     */
    public static boolean setAntiAddictGameEnd() {
        Logger.d("YSDK", "setAntiAddictGameEnd");
        DevTips.onApiCalled("setAntiAddictGameEnd");
        try {
            // Also called from logout. An exception yields false, as in setAntiAddictGameStart.
            return AddictionTimeTracker.getInstance().endGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置游戏回调
     *
     * @param antiAddictListener :回调
     */
    public static void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        Logger.d("YSDK", "setAntiAddictListener");
        DevTips.onApiCalled("setAntiAddictListener");
        try {
            AddictionTimeTracker.getInstance().setAntiAddictListener(antiAddictListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置实名注册窗口关闭回调
     *
     * @param arwcListener : AntiRegisterWindowCloseListener
     */
    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener arwcListener) {
        Logger.d("YSDK", "setRegisterWindowCloseListener");
        DevTips.onApiCalled("setRegisterWindowCloseListener");
        try {
            AddictionTimeTracker.getInstance().setRegisterWindowCloseListener(arwcListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏应用查询实名认证信息
     *
     * @param queryCertificationCallback : QueryCertificationCallback
     */
    public static void queryCertification(QueryCertificationCallback queryCertificationCallback) {
        Logger.d("YSDK", "queryCertification");
        DevTips.onApiCalled("queryCertification");
        try {
            AddictionTimeTracker.getInstance().queryCertification(queryCertificationCallback);
        } catch (Exception e) {
            // On failure, the callback still receives an answer: a CertificationRect with code -1
            // and a failure message.
            queryCertificationCallback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
        }
    }

    /**
     * 游戏应用查询玩家是否是游客登录
     */
    public static boolean isVisitorState() {
        Logger.d("YSDK", "isVisitorState");
        DevTips.onApiCalled("isVisitorState");
        try {
            // A failure is reported as "not a visitor".
            return AddictionTimeTracker.getInstance().isVisitor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getPayProductId(boolean isCloudProduct, PayItem item, String coinName, String tag) {
        Logger.d("YSDK", "getPayProductId");
        DevTips.onApiCalled("getPayProductId");
        return PayApi.getInstance().getPayProductId(isCloudProduct, item, coinName, tag);
    }

    /**
     * 设置是否支持刘海屏
     *
     * @param support
     */
    public static void setNotchSupport(boolean support) {
        Logger.d("YSDK", "setNotchSupport " + support);
        DevTips.onApiCalled("setNotchSupport");
        try {
            FloatIconManager.getInstance().setNotchSupport(support);
        } catch (Exception e) {
            // Failures are logged through Logger.e, not printed to stderr.
            Logger.e("YSDK", e);
        }
    }

    public static IIconApi getIconApiInstance() {
        Logger.d("YSDK", "getIconApiInstance");
        try {
            // This and the getters below return a module singleton typed as its interface. On any
            // exception they return null, so callers must check for null.
            return ActivityLifecycleManager.getIconApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IFreeLoginUserApi getFreeLoginUserApiInstance() {
        Logger.d("YSDK", "getFreeLoginUserApiInstance");
        try {
            return UserLoginManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IShareApi getShareApiInstance() {
        Logger.d("YSDK", "getShareApiInstance");
        try {
            return ShareProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ICloudSettingApi getCloudSettingApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            return CloudSettings.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分发管道事件
     */
    public static Map pipeEventDispatchEvent(int eventCode, Map params) {
        try {
            // No logging here. A failed dispatch returns null.
            return PipeEventHandler.dispatchEvent(eventCode, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setBuglyListener(BuglyListener listener) {
        Logger.d("YSDK", "setBuglyListener");
        BuglyApi.getInstance().setBuglyListener(listener);
    }

    public static void checkUpdate(Activity activity, UpdateCallback callback) {
        // No logging and no exception guard. The callback may be null, as init passes.
        UserApi.getInstance().checkUpdate(activity, callback);
    }

    public static boolean isCloudEnv() {
        Logger.d("YSDK", "isCloudEnv");
        try {
            // If getFreeLoginUserApiInstance returns null, the resulting NullPointerException is
            // caught here as well, and the answer becomes false.
            return YSDKInnerApi.getFreeLoginUserApiInstance().isCloudEnv();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取消息盒子对象
     *
     * @return
     */
    public static IMsgBoxApi getMsgBoxApiInstance() {
        Logger.d("YSDK", "getMsgBoxApiInstance");
        try {
            return MsgBoxApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isExternalStorageAvailable(Context appCtx) {
        try {
            // An exception from the storage check is reported as unavailable.
            return StorageUtils.isExternalStorageMounted();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static WxQrCodePresenter getQRPresenter(Activity activity) {
        Logger.d("YSDK", "getQRPresenter");
        try {
            // Builds a presenter for the given activity, or returns null if creation throws.
            return WxQrCodePresenter.create(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LaunchGiftController getLaunchGiftApiInstance() {
        Logger.d("YSDK", "getLaunchGiftApiInstance");
        try {
            return LaunchGiftModule.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IDelayReportApi getDelayReportApiInstance() {
        Logger.d("YSDK", "getDelayReportApiInstance");
        try {
            return CloudSyncManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ImmersiveIconApi getImmersiveIconApiInstance() {
        Logger.d("YSDK", "getImmersiveIconApiInstance");
        try {
            return ImmersiveIconModule.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IPluginDownloadApi getPluginDownloadApi() {
        Logger.d("YSDK", "IPluginDownloadApi");
        try {
            return PluginDownloadManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        Logger.d("YSDK", "setScreenCapturer");
        try {
            ShareProxy.getInstance().setScreenCapturer(capturer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        Logger.d("YSDK", "setAntiAddictLogEnable");
        try {
            AddictionTimeTracker.getInstance().setLogEnable(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceModel() {
        // No logging and no exception guard, unlike the OAID and QIMEI getters.
        return DisplayUtils.getDeviceModel();
    }

    public static String getOAID() {
        Logger.d("YSDK", "getOAID");
        DevTips.onApiCalled("getOAID");
        // An empty string is returned when the lookup throws. That exception is not logged.
        String ret = "";
        try {
            ret = DisplayUtils.getOaid();
        } catch (Exception e) {
        }
        return ret;
    }

    public static void reportApiEventWithDeviceInfo(String eventCode, int isSuccess, String api, Map extend) {
        try {
            // Reporting failures are printed and never reach the caller.
            EventReporter2.reportEventWithoutTime(eventCode, isSuccess, api, extend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStatError(Map data, Throwable t) {
        try {
            // The error report itself is guarded, so a failure while reporting t cannot raise a
            // second exception at the caller.
            EventReporter2.reportError(data, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getQImei() {
        Logger.d("YSDK", "getQImei");
        DevTips.onApiCalled("getQImei");
        String ret = "";
        try {
            // The 16-form id, as opposed to the 36-form one that getQImei36 returns. The exception
            // handling is the same as for the OAID.
            ret = DisplayUtils.getQimei16();
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getQImei36() {
        Logger.d("YSDK", "getQImei36");
        DevTips.onApiCalled("getQImei36");
        String ret = "";
        try {
            ret = DisplayUtils.getQimei36();
        } catch (Exception e) {
        }
        return ret;
    }
}
