/*
 * Runs as the process-wide singleton that configures and starts the SDK, and supplies Android
 * context to the rest of it: the application, the current and login activities, and app ids. The
 * expected call order is setApplication or initWithPlugin, then onCreate, then startSdk. onCreate
 * loads the switch config once and derives the server URL and the test and debug flags; startSdk
 * then runs the timed start-up sequence in initInner. The initialized flag gates intent handling
 * and lifecycle forwarding, so those calls are ignored until start-up reaches that flag, except
 * that onResume still records the current activity. Timing, device and hotfix data are reported
 * through EventReporter2 and ReportHelper2, and WebView core setup plus the init report are queued
 * on TaskExecutor.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.nativeinfo.YsdkSoInfo;
import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.BackgroundTaskManager;
import com.tencent.ysdk.shell.CloudSyncManager;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.DevTips;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.JiWanSanboxModule;
import com.tencent.ysdk.shell.LoginStatusManager;
import com.tencent.ysdk.shell.LoginUiConfig;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.PackageUtils2;
import com.tencent.ysdk.shell.ReportHelper2;
import com.tencent.ysdk.shell.ScreenOrientation;
import com.tencent.ysdk.shell.ShareProxy;
import com.tencent.ysdk.shell.SwitchConfig;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.GameDurationReport;
import com.tencent.ysdk.shell.ActivityLifecycleManager;
import com.tencent.ysdk.shell.AdManager;
import com.tencent.ysdk.shell.CloudSettings;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 负责YSDK初始化，提供YSDK所需的Android环境参数
 */
public class YsdkCore {

    public static final int hostVersion = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile YsdkCore instance;
    /**
     * Static because the queued init-report runnable reads it after initInner has returned; each
     * initInner call resets it.
     */
    private static long initStartTime;
    /**
     * Set at the end of the first onCreate so that config loading and id reading happen only once
     * per process.
     */
    private boolean envLoaded;
    /**
     * Set inside initInner after the modules are initialized; lifecycle callbacks and handleIntent
     * return early while it is false.
     */
    private boolean initialized = false;

    private String serverUrl;
    private boolean testMode = false;
    private boolean debugEnabled = false;
    private Activity currentActivity = null;
    /**
     * Held weakly so the SDK does not keep a finished login activity alive; getLoginActivity may
     * then return null.
     */
    private WeakReference loginActivityRef = null;
    private Application application = null;
    private String qqAppId = "";
    private String wxAppId = "";
    private String offerId = "";
    private String customPackageName;
    private String mainActivityName;
    private String iconGameActivityName;
    /**
     * Stays -1 until startSdk sets it to 1 or 0 from YSDK_ANTIADDICTION_SWITCH.
     */
    private int antiAddictionSwitch = -1;
    /**
     * Defaults to true; initInner replays it into DisplayUtils once initialization completes.
     */
    private boolean autoLogin = true;
    private boolean userTipsEnabled = true;
    private LoadedPluginInfo pluginInfo = null;
    /**
     * Makes the login listener run DisplayUtils.init at most once, on the first successful login.
     */
    private boolean loginHandled = false;

    private class LoginNotifyListener implements com.tencent.ysdk.shell.LoginNotifyListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            Logger2.debug("YSDKSystem", "UserInnerLoginListenerImp OnLoginNotify ret：" + loginRet);
            // Only a non-null result with ret 0 counts as success; failed or repeated
            // notifications are ignored.
            if (loginRet != null
                    && loginRet.ret == 0
                    && !loginHandled) {
                DisplayUtils.init(YsdkCore.this.application);
                loginHandled = true;
            }
        }
    }


    private YsdkCore() {
    }

    /**
     * Reports the loaded plugin version with a fixed ext value, so the event is sent on every
     * start-up whether or not a plugin was loaded.
     */
    private void reportHotfixEvent() {
        String ver = String.valueOf(PluginManager.getInstance().getLoadedPluginVersion());
        String ext = "ext";
        Logger2.debug("YSDK_PLUGIN", "reportHotfixEvent ver = " + ver + " , ext = " + ext);
        Map<String, String> params = new HashMap<>();
        params.put("plugin_version", ver);
        params.put("plugin_ext", ext);
        EventReporter2.reportEventWithoutTime("YSDK_Plugin_Report", 0, "report hotfix msg", params);
    }

    // 初始化调试开关
    private void initDebugConfig() {
        final String url = getServerUrl();
        // 非正式环境
        if (isTestEnv()) {
            // The test config is loaded only when the resolved server URL contains "test", so the
            // YSDK_DEBUG lookup below reads the test values.
            SwitchConfig.loadTestConfig();

            // 开启测试模式
            testMode = true;

            // 打印环境警告
            DevTips.warnTestEnvironment(url);

            // 启用调试
            if (!debugEnabled) {
                debugEnabled = SwitchConfig.getBoolean("YSDK_DEBUG", false);
            }
        }
    }

    /**
     * Reads one key from a properties file in the app's assets and returns the trimmed value when
     * it is present and non-empty. With no application context, defaultValue is returned.
     */
    private String readConfigFromFile(String fileName, String key, String defaultValue) {
        Context ctx = getAppContext();
        if (ctx == null) {
            Logger2.error("YSDK", "readConfigFromFile context is null");
            return defaultValue;
        }
        String value = "";
        InputStream is = null;
        try {
            // 根据fileName读取输入流
            is = ctx.getResources().getAssets().open(fileName);
            // 用属性文件对象获取文件中的键值对
            Properties properties = new Properties();
            // An IOException from opening or loading the asset is caught below, and the stream is
            // closed in finally whatever the outcome.
            properties.load(is);
            // 根据键取出值
            value = properties.getProperty(key, "");
            if (value != null && (!(value.length() == 0))) {
                value = value.trim();
                return value;
            } else {
                Logger2.debug("YSDK", "no key: " + key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();// 关闭输入流
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    /**
     * Runs first in initInner so that every later step logs with the configured level; the level
     * defaults to "1" when the context is null.
     */
    private void initLog(Context context) {
        String level = readConfigFromFile("ysdkconf.ini", "YSDK_LOG_LEVEL", String.valueOf(1));
        String qq = readConfigFromFile("ysdkconf.ini", "QQ_APP_ID", "");
        Logger2.init(context, qq, level);
    }

    /**
     * Any failure is swallowed so that device reporting can never abort start-up; the report
     * carries model and brand under code 10000.
     */
    private void reportDeviceInfo(Context context) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", DisplayUtils.getDeviceModel());
            deviceInfo.put("brand", DisplayUtils.getBrand());
            ReportHelper2.report(context, 10000L, deviceInfo);
        } catch (Throwable e) {

        }
    }

    /**
     * Runs the start-up steps in order and records each duration in initTimes under keys
     * init_time_1 to init_time_6. init_time_7 holds the total since initStartTime. For example, if
     * initLog takes 12 ms, init_time_1 becomes "12".
     */
    private void initInner(final Activity activity) {
        Logger2.debug("YSDK_DOCTOR", "initInner");
        //初始化统计信息
        final Map<String, String> initTimes = new HashMap<>();
        initStartTime = System.currentTimeMillis();
        long start = initStartTime;
        long end = 0;
        long delta = 0;

        //log模块初始化
        initLog(application);
        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_1", String.valueOf(delta));
        logInitStep("STAT_INIT_TIME_HOT: " + String.valueOf(delta));

        start = end;
        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_2", String.valueOf(delta));
        logInitStep("STAT_INIT_TIME_CONFIG: " + delta);

        start = end;
        ChannelManager.getInstance().initialize(activity);
        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_3", String.valueOf(delta));
        logInitStep("STAT_INIT_TIME_SERVER_GAME: " + delta);

        start = end;
        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_4", String.valueOf(delta));
        logInitStep("STAT_INIT_TIME_PERMISSION: " + delta);

        start = end;

        ModuleManager.getInstance().loadDefaultModules();

        end = System.currentTimeMillis();
        delta = end - start;
        logInitStep("模块管理初始化: " + delta);
        start = end;

        ModuleManager.getInstance().initAllModules();
        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_5", String.valueOf(delta));
        logInitStep("各模块配置检查: " + delta);

        start = end;

        // Dispatches login state 0 to LoginStatusManager after all modules are initialized and
        // before the SDK counts as initialized.
        LoginStatusManager.getInstance().dispatchLoginState(0);

        reportDeviceInfo(activity);
        // Must be set before setAutoLogin below, because setAutoLogin only forwards the flag to
        // DisplayUtils once initialized is true.
        initialized = true;
        // Replays an auto-login setting made before start-up; when autoLogin is false, nothing is
        // forwarded here.
        if (autoLogin) {
            setAutoLogin(true);
        }

        CloudSyncManager.getInstance().sync();

        end = System.currentTimeMillis();
        delta = end - start;
        initTimes.put("init_time_6", String.valueOf(delta));
        logInitStep("STAT_INIT_TIME_CLOUD: " + delta);


        start = end;
        end = System.currentTimeMillis();
        delta = end - start;
        // Unlike the other keys, this one stores the total elapsed time since initStartTime rather
        // than a step delta.
        initTimes.put("init_time_7", String.valueOf(end - initStartTime));

        // 上传统计数据
        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                // Reads the login record when the task runs, not when it is posted, so the report
                // reflects the state at that moment.
                UserLoginRet ret = UserApi.getInstance().getLoginRecord();
                EventReporter2.reportEvent("YSDK_System_Init",
                        0,
                        ret.msg, ret.platform, ret.open_id, initTimes, initStartTime, true);
                AppLifecycleHandler.reportFirstActive();
            }
        });
        end = System.currentTimeMillis();
        delta = end - start;
        logInitStep("data upload: " + delta);

        start = end;
        end = System.currentTimeMillis();
        delta = end - start;
        logInitStep("getOAID: " + delta);

        start = end;

        // 初始化广告
        AdManager.getInstance().init();
        end = System.currentTimeMillis();
        delta = end - start;
        logInitStep("ADManager: " + delta);

        start = end;


        reportHotfixEvent();

        //x5 init
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The X5 setup is queued rather than run inline, and every exception from it
                    // is caught and logged, so a WebView core problem does not fail start-up.
                    QbSdk.setCoreMinVersion(45912);
                    //自定义配置
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("model", DisplayUtils.getDeviceModel());

                    //禁止x5内核
                    if (!SwitchConfig.getBoolean("YSDK_YSDK_X5_SWITCH", true)) {
                        QbSdk.forceSysWebView();
                    }
                    QbSdk.setUserID(getAppContext(), extraInfo);
                    HashMap<String, Object> tbsSettings = new HashMap<>();
                    tbsSettings.put("use_private_classloader", true);
                    QbSdk.initTbsSettings(tbsSettings);
                    // Uses the current activity at the time the task runs, which may differ from
                    // the activity passed to initInner.
                    QbSdk.initX5Environment(YsdkCore.getInstance().getCurrentActivity(), new QbSdk.PreInitCallback() {
                        @Override
                        public void onCoreInitFinished() {
                        }

                        @Override
                        public void onViewInitFinished(boolean isX5Core) {
                            Logger2.debug("YSDK_DOCTOR", "TBS X% init end");
                            // Browser preloading starts only after the WebView layer reports that
                            // it is ready, whichever core was chosen.
                            WebBrowserManager.initPreload();
                        }
                    });
                    Logger2.debug("YSDK_DOCTOR", "TBS X5 init");
                } catch (Exception e) {
                    Logger2.log("TBS init err");
                }
            }
        });
    }

    /**
     * Step timings are logged only when debug is enabled, which initDebugConfig turns on only in a
     * test environment.
     */
    private void logInitStep(String msg) {
        if (isDebugEnabled()) {
            Logger2.debug("YSDK_INIT", msg);
        }
    }

    /**
     * Synchronized so that concurrent starts do not interleave the steps. Any Throwable is logged
     * and swallowed; if initInner fails before setting initialized, the SDK stays uninitialized
     * and startSdk may be called again.
     */
    private synchronized void initSDK(Activity activity) {
        Logger2.debug("YSDK_DOCTOR", "initSDK");
        try {
            initInner(activity);
        } catch (Throwable e) {
            Logger2.error("YSDK_LOGIN", "YSDK初始化失败!!\n " + Log.getStackTraceString(e));
        }
    }

    /**
     * Lazy singleton: the lock is taken only while the instance is still null, and the second null
     * check stops two threads from both creating one.
     */
    public static YsdkCore getInstance() {
        if (instance == null) {
            synchronized (YsdkCore.class) {
                if (instance == null) {
                    instance = new YsdkCore();
                }
            }
        }
        return instance;
    }

    public void refreshCloudSettings() {
        CloudSettings.getInstance().pullCloudSettings(0);
    }

    public Looper getLooper(int id) {
        return TaskExecutor.getInstance().getLooper(id);
    }

    /**
     * Returns the installed version name of the WeChat, QQ or MyApp client. Any other platform, or
     * a missing application, yields an empty string.
     */
    public String getPlatformAppInfo(ePlatform platform) {
        Application appContext = getAppContext();
        if (appContext == null) {
            return "";
        }

        String versionName = "";
        String packageName = "";

        if (platform == ePlatform.WX) {
            packageName = "com.tencent.mm";
        } else if (platform == ePlatform.QQ) {
            packageName = "com.tencent.mobileqq";
        } else if (platform == ePlatform.MyApp) {
            packageName = "com.tencent.android.qqdownloader";
        }

        if (!TextUtils.isEmpty(packageName)) {
            versionName = PackageUtils2.getVersionNameOf(appContext, packageName);
        }
        return versionName;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("YSDK_DOCTOR", "onActivityResult");
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Used instead of setApplication when running as a plugin; the stored plugin info lets
     * getContext return the plugin's own context.
     */
    public void initWithPlugin(Application application, LoadedPluginInfo info) {
        this.application = application;
        AppLifecycleHandler.register(application);
        pluginInfo = info;
        Logger2.error("YSDK_PLUGIN", "init信息: " + "com.tencent.ysdk.shell");
    }

    /**
     * Intents arriving before initialization are dropped. A WeChat share callback is consumed by
     * ShareProxy; every other intent, including null, goes to UserApi.
     */
    public void handleIntent(Intent intent) {
        if (!initialized) {
            return;
        }
        Logger2.debug("YSDK_DOCTOR", "handleIntent");
        if (!ShareProxy.getInstance().checkWXCallBack(intent)) {
            Logger2.debug("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
            UserApi.getInstance().handleIntent(intent);
        } else {
            Logger2.debug("YSDK_LOGIN_CORE", "handleIntent wx share");
        }
    }

    /**
     * Requires onCreate to have run first, so that currentActivity is set and the config is
     * loaded; with no current activity it returns after only the sandbox module init. A second
     * call after successful initialization is logged and ignored.
     */
    public void startSdk(boolean showTips) {
        if (initialized) {
            Logger2.error("YSDK_INIT", "ysdk had init");
            return;
        }
        JiWanSanboxModule.getInstance().init();
        DisplayUtils.getDeviceModel();

        if (currentActivity == null) {
            Logger2.error("YSDK_DOCTOR", "YSDK init : activity is null");
            return;
        }

        userTipsEnabled = showTips;

        //初始化配置
        YSDKLoginManager.getInstance().configLoginUi(new LoginUiConfig());
        initSDK(currentActivity);
        long start = System.currentTimeMillis();
        BackgroundTaskManager.getInstance().addTask(new GameDurationReport());

        if (isDebugEnabled()) {
            DevTips.warnTestVersion();
        }

        DevTips.logAntiLogNotice();

        long end = System.currentTimeMillis();

        logInitStep("UserTips : " + (end - start));

        // Takes effect only after initSDK, so getAntiAddictionSwitch returns -1 to callers before
        // this point.
        antiAddictionSwitch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;

        Log.d("YSDK", "onCreate end");

        // Registered last, so the DisplayUtils initialization on first login only follows a
        // completed start-up attempt.
        UserApi.addInnerListener(new LoginNotifyListener());
    }

    /**
     * Compares the fully qualified class name exactly. For example, with mainActivityName
     * "com.game.Main", an instance of com.game.Main matches but a subclass does not.
     */
    public boolean isMainActivity(Activity activity) {
        if (activity == null || TextUtils.isEmpty(mainActivityName)) {
            return false;
        }
        String className = activity.getClass().getName();
        return className.equals(mainActivityName);
    }

    public boolean hasFeature(String key) {
        return ChannelManager.getInstance().isDefaultChannelId(key);
    }

    /**
     * The path is built only for the log; System.loadLibrary resolves the short name itself, so
     * "foo" loads libfoo.so.
     */
    public void loadNativeLibrary(String name) {
        String sopath = getAppContext().getApplicationInfo().nativeLibraryDir + File.separator + name;
        Logger2.debug("YSDK", "soPath = " + sopath);
        System.loadLibrary(name);
    }

    /**
     * Before initialization the flag is only stored; initInner later forwards it if it is still
     * true.
     */
    public void setAutoLogin(boolean enabled) {
        autoLogin = enabled;
        if (initialized) {
            DisplayUtils.setFlag(enabled);
        }
    }


    public boolean isCurrentActivityAllowed() {
        if (currentActivity == null) {
            return false;
        }
        return isActivityAllowed(currentActivity);
    }

    /**
     * When neither the icon-game nor the main activity name is configured, every activity is
     * allowed, even null. Otherwise the class name must equal one of the two names; a null
     * activity is rejected.
     */
    public boolean isActivityAllowed(Activity activity) {
        if (TextUtils.isEmpty(iconGameActivityName) == true && TextUtils.isEmpty(mainActivityName) == true) {
            return true;
        }
        if (activity == null) {
            return false;
        }
        String className = activity.getClass().getName();
        if (className.equals(iconGameActivityName) == true) {
            return true;
        }
        return isMainActivity(activity);
    }


    /**
     * Only WeChat, QQ and MyApp are recognised; any other platform, or a missing application,
     * returns false without querying packages.
     */
    public boolean isPlatformInstalled(ePlatform platform) {
        Application appContext = getAppContext();
        if (appContext == null) {
            return false;
        }
        String packageName = "";

        if (platform == ePlatform.WX) {
            packageName = "com.tencent.mm";
        } else if (platform == ePlatform.QQ) {
            packageName = "com.tencent.mobileqq";
        } else if (platform == ePlatform.MyApp) {
            packageName = "com.tencent.android.qqdownloader";
        } else {
            return false;
        }
        return PackageUtils2.isPackageInstalled(appContext, packageName);
    }


    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public int getAntiAddictionSwitch() {
        return antiAddictionSwitch;
    }

    public void setMainActivity(String mainActivity) {

        // Logs the previous name, since the assignment happens below; an empty name is logged as
        // an error but still stored.
        Logger2.debug("YSDK", "mainActivity " + mainActivityName);

        if (TextUtils.isEmpty(mainActivity)) {
            Logger2.error("YSDK", "setMainActivity null");
        }
        mainActivityName = mainActivity;
    }

    /**
     * A non-empty customPackageName takes precedence over the application's real package name.
     */
    public String getAppPackageName() {
        if (!TextUtils.isEmpty(customPackageName)) {
            return customPackageName;
        }
        return getInstance().getAppContext().getPackageName();
    }


    /**
     * Always records the activity as current. The config and ids are loaded only on the first
     * call, and the application must already be set, because its flags are read here.
     */
    public void onCreate(Activity activity) {
        Logger2.debug("YSDK_DOCTOR", "onCreate start");
        currentActivity = activity;
        Logger2.debug("YSDK", activity.toString());
        if (!envLoaded) {
            SwitchConfig.load();
            int flags = application.getApplicationInfo().flags;

            qqAppId = SwitchConfig.getString("QQ_APP_ID", "");
            wxAppId = SwitchConfig.getString("WX_APP_ID", "");
            offerId = SwitchConfig.getString("OFFER_ID", "");
            iconGameActivityName = SwitchConfig.getString("YSDK_ICON_GAME_ACTIVITY", "");
            // Must follow SwitchConfig.load, since it resolves the server URL, which can fall back
            // to YSDK_URL from the switch config.
            initDebugConfig();


            Logger2.debug("YSDK", "YSDK Version:" + getVersion());
            Logger2.debug("YSDK", "YSDK Host Version:" + hostVersion);
            Logger2.debug("YSDK", "YSDK TAG:" + getSdkTag());
            Logger2.debug("YSDK", "YSDK SO:" + YsdkSoInfo.getSoVersion());
            envLoaded = true;
        }
    }

    public Application getApplication() {
        return application;
    }

    public void onDestroy(Activity activity) {
        if (!initialized) {
            return;
        }
        Logger2.debug("YSDK_DOCTOR", "YSDK onDestroy:" + activity.toString());
        ActivityLifecycleManager.getInstance().onDestroy(activity);
    }

    public Application getAppContext() {
        return application;
    }

    public void onPause(Activity activity) {
        if (!initialized) {
            return;
        }

        Logger2.debug("YSDK_DOCTOR", "onPause:" + activity.toString());
        long ts = System.currentTimeMillis() / 1000;
        UserApi.getInstance().onPause(activity);
        ActivityLifecycleManager.getInstance().onPause(activity);
        WebBrowserManager.pauseAll();
    }

    public String getHostUrl() {
        return ChannelManager.getInstance().resolveChannelId();
    }

    /**
     * The current activity is updated even before initialization, so startSdk can use the activity
     * most recently resumed.
     */
    public void onResume(Activity activity) {
        currentActivity = activity;
        if (!initialized) {
            return;
        }
        Logger2.debug("YSDK_DOCTOR", "onResume:" + activity.toString());
        UserApi.getInstance().onResume(activity);
        ActivityLifecycleManager.getInstance().onResume(activity);
        WebBrowserManager.resumeAll();
    }

    /**
     * A non-empty result is cached and returned directly. The debug-store domain is kept only if
     * it is exactly one of the two known hosts; any other value is replaced by YSDK_URL from the
     * switch config. An empty result is not cached, so it is looked up again on the next call.
     */
    public String getServerUrl() {
        // 已经有了结果
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        // 从本地调试配置获取
        Object config = DebugConfigStore.get(
                "key_debug_http_domain",
                ""
        );

        if (config instanceof String) {
            serverUrl = (String) config;
        }

        if (!serverUrl.equals("https://ysdk.qq.com") && !serverUrl.equals("https://ysdktest.qq.com")) {
            serverUrl = SwitchConfig.getString("YSDK_URL", "");
        }

        return serverUrl;
    }

    /**
     * A non-main activity is accepted with a warning and also becomes the current activity.
     */
    public void setLoginActivity(Activity activity) {
        if (!isMainActivity(activity)) {
            Logger2.warn("YSDKSystem", "setLoginActivity is not " + mainActivityName);
        }
        currentActivity = activity;
        loginActivityRef = new WeakReference(activity);
    }

    public ScreenOrientation getSdkInfo() {
        return ChannelManager.getInstance().getSensorType();
    }

    public int getLoginType() {
        return ChannelManager.getInstance().getVersionCode();
    }

    public String getChannel() {
        return ChannelManager.getInstance().getVersionName();
    }

    public Activity getLoginActivity() {
        if (loginActivityRef == null) {
            return null;
        }

        return (Activity) loginActivityRef.get();
    }

    public String getOfferId() {
        return offerId;
    }

    /**
     * Prefers the plugin's own context when initWithPlugin supplied one; otherwise returns the
     * application.
     */
    public Context getContext() {
        if (pluginInfo != null && pluginInfo.mPluginContext != null) {
            return pluginInfo.mPluginContext;
        }

        return getAppContext();
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getPluginVersion() {
        return ChannelManager.getInstance().getApkChannelId();
    }

    public String getSdkTag() {
        return "Tag_YSDK_1.3.0.11_100";
    }

    public String getVersion() {
        return "2.2.3";
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isUserTipsEnabled() {
        return userTipsEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    // 正式api：https://ysdk.qq.com
    // 测试api：https://ysdktest.qq.com
    public boolean isTestEnv() {
        String url = getServerUrl();
        // Matches "test" anywhere in the URL, so a test host returns true and an empty or unset
        // URL returns false.
        return !TextUtils.isEmpty(url) && url.contains("test");
    }
}
