/*
 * Implements the cloud-game free-login user module. The constructor registers cgEventListener with
 * CgSdk and tries to initialise it. Login requests are posted to looper-backed handlers whose
 * loginAsync passes the current AccountInfo to a mode-specific handler from LoginHandlerRegistry.
 * The shared loginCallback turns that handler's outcome into an ErrorInfo, and notifyLoginResult
 * stores it as loginRet and forwards a UserLoginRet to the game's UserListener; events are
 * reported on both success and failure. setIdentityInfo or setLaunchInfo supply the AccountInfo,
 * and every replacement or reset of cloudSession happens under the class lock. Most remaining
 * getters read Android system properties and cache non-empty values in fields.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FreeLoginUserModule extends BaseModule implements GuestModule, CloudUserApi {
    /**
     * Last result passed through notifyLoginResult. logout clears it, and getLoginRecord fills in
     * a placeholder when it is null.
     */
    private UserLoginRet loginRet;

    private UserListener userListener;

    /**
     * Account data that loginAsync hands to the login handlers. It starts as an empty AccountInfo,
     * so the null branch in loginAsync runs only after a setter has stored null here.
     */
    private AccountInfo cloudInfo = new AccountInfo();

    /**
     * Wraps the same AccountInfo as cloudInfo. Both setters rebuild it whenever cloudInfo is
     * replaced, so isValid in loginCallback checks the current account.
     */
    private CloudSession cloudSession = new CloudSession(cloudInfo);

    private ClientEventParser eventParser = new ClientEventParser();

    /**
     * Set only after listener registration, the init attempt and the version event all complete
     * without throwing. If registration throws, it stays false and a later initCgSdkIfNeeded call
     * retries.
     */
    private AtomicBoolean cgRegistered = new AtomicBoolean(false);

    /**
     * Holds the result of CgSdk init. canLoginPlatform and sendGameEvent refuse to call into CgSdk
     * while it is false.
     */
    private AtomicBoolean cgSdkReady = new AtomicBoolean(false);

    /**
     * Caches for system-property values. A value is kept once it is non-empty; an empty result is
     * read again on the next call.
     */
    private String platformId;

    private String offerId;

    private String openId;

    private String bizId;

    private String linkId;

    private Handler loginHandler;

    private Handler bgLoginHandler;

    /**
     * A single thread runs parsed client-event commands one at a time in arrival order, off the
     * CgSdk callback thread.
     */
    private Executor worker = Executors.newSingleThreadExecutor();

    /**
     * Created lazily by the first canLoginPlatform call that finds the SDK ready.
     */
    private CgLoginChecker cgLoginHelper;

    protected CgSdkEvent cgEventListener = new CgSdkEvent() {

        @Override
        public void onClientEvent(String msg) {
            Logger2.info("YSDK_CG_LOGIN", "onClientEvent event is null " + (msg == null));
            try {
                // Parsing happens on the callback thread, so a parse failure is logged here and
                // the event is dropped. Exceptions thrown later by command.execute happen on the
                // worker thread and are not caught by this block.
                final Command command = eventParser.parseEvent(msg);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        command.execute();
                    }
                });
            } catch (Exception ex) {
                Logger2.error("YSDK_CG_LOGIN", ex.getMessage());
            }
        }

        @Override
        public void onCloudInfo(CloudInfo info) {
            Logger2.info("YSDK_CG_LOGIN", "onCloudInfo cloudInfo is null " + (info == null));
            if (info == null) {
                return;
            }
            String deviceId = info.deviceId;
            String identity = info.identity;
            Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: " + "deviceId= " + deviceId + "identity= " + identity);
        }

        @Override
        public void onDeviceInfo(DeviceInfo deviceInfo) {
            Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo deviceInfo is null " + (deviceInfo == null));
            if (deviceInfo == null) {
                return;
            }
            String qimei = deviceInfo.qimei;
            String imei = deviceInfo.imei;
            String type = deviceInfo.type;
            String uevent = deviceInfo.uevent;
            String extra = deviceInfo.extra;
            Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: " + "qimei= " + qimei + "imei= " + imei + "type= " + type + "uevent= " + uevent + "extra= " + extra);
        }
    };

    /**
     * Receives the outcome from the handler chosen in loginAsync and converts it into the result
     * the game sees.
     */
    private final LoginResultCallback loginCallback = new LoginResultCallback() {
        @Override
        public void onError(int flag, String msg) {
            // The session's login state is set to true on this failure path as well as on the
            // success path.
            cloudSession.setLoginState(true);

            ErrorInfo freeLoginRet = new ErrorInfo();
            freeLoginRet.ret = -1;
            freeLoginRet.flag = flag;
            freeLoginRet.msg = msg;
            notifyLoginResult(freeLoginRet);

            Map<String, String> param = new HashMap<>();
            param.put("isCloudEnv", "1");

            // The open_id reported here comes from the freshly built ErrorInfo, not from any
            // account data.
            EventReporter2.reportLoginFail(freeLoginRet.ret, "login fail", ePlatform.FreeLogin.val(), freeLoginRet.open_id,
                    param, System.currentTimeMillis() / 1000, true, ReportType.Default, "");
        }

        @Override
        public void onSuccess(ReportInfo cgLoginResult) {
            LogHelper.error("onLoginSucc loginMode= " + cgLoginResult.getLoginMode() + " , cgInfo= " + cgLoginResult.getCgInfo().toString());
            cloudSession.setLoginState(true);
            // Validity is checked after the state is set. An invalid session is routed to onError
            // with flag 103102, so the game receives ret -1.
            if (!cloudSession.isValid()) {
                onError(103102, "cgInfo is invalid");
                return;
            }

            ErrorInfo freeLoginRet = null;
            // Type-one modes build the result from the report data. Type-seven modes send a fixed
            // success and return early, so no free-login event is reported for them. Any other
            // mode fails with flag 8004.
            if (MsgTypeChecker.isTypeOne(cloudInfo.getLoginMode())) {
                freeLoginRet = ErrorInfo.fromLoginData(cgLoginResult);
                Logger2.info("YSDK_CG_LOGIN", "freeLoginRet= " + freeLoginRet.toString());

                notifyLoginResult(freeLoginRet);
            } else if (MsgTypeChecker.isTypeSeven(cloudInfo.getLoginMode())) {
                freeLoginRet = new ErrorInfo();
                freeLoginRet.ret = 0;
                freeLoginRet.flag = 0;
                freeLoginRet.msg = "platform free login succ!";
                notifyLoginResult(freeLoginRet);
                return;
            } else {
                Logger2.error("YSDK_CG_LOGIN", "not support this login mode " + cloudInfo.getLoginMode());
                // onError already notifies and reports the failure; the local result built below
                // feeds only the free-login event report.
                onError(8004, "not support this login mode " + cloudInfo.getLoginMode());
                freeLoginRet = new ErrorInfo();
                freeLoginRet.ret = -1;
                freeLoginRet.flag = 8004;
            }

            // Only the type-one and unsupported-mode branches reach this point.
            reportFreeLoginEvent(freeLoginRet, cgLoginResult.getTimeMillis());
        }
    };


    /**
     * Runs loginAsync on looper 0 for message what 1, the value sent by login and
     * loginWithLocalRecord. Any other message is ignored.
     */
    private class LoginHandler extends android.os.Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger2.info("YSDK_LOGIN", "loginAsync");
                loginAsync();
            }
        }
    }

    /**
     * Runs loginAsync on looper 1 for message what 2, the value sent only by loginInBackground.
     */
    private class BgLoginHandler extends android.os.Handler {
        public BgLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                Logger2.info("YSDK_LOGIN", "loginAsync in bg");
                loginAsync();
            }
        }
    }

    /**
     * The handlers are created before CgSdk registration, so a login posted immediately after
     * construction already has a target.
     */
    public FreeLoginUserModule() {
        super();
        super.init();

        LogHelper.info("FreeLoginUserModule init start");

        Looper looper = YsdkCore.getInstance().getLooper(0);
        loginHandler = new LoginHandler(looper);
        // 后台线程处理
        Looper bglooper = YsdkCore.getInstance().getLooper(1);
        bgLoginHandler = new BgLoginHandler(bglooper);

        initCgSdkIfNeeded();

        LogHelper.info("FreeLoginUserModule init finish");
    }

    /**
     * Does nothing once a registration has completed, so repeated calls are cheap. A failed
     * registration leaves the flag false, allowing another attempt.
     */
    public void initCgSdkIfNeeded() {
        LogHelper.info("initCGSdk");
        if (this.cgRegistered.get()) {
            LogHelper.error("cgsdk had init");
            return;
        }
        this.registerCgEvent();
    }

    /**
     * The listener is registered before init. cgRegistered is set even when init fails, so init is
     * not retried and cgSdkReady records the failure. Catching UnsatisfiedLinkError and
     * NoSuchMethodError keeps module construction alive when the native library or an expected
     * method is absent.
     */
    private void registerCgEvent() {
        Logger2.info("YSDK_CG_LOGIN", "registerCgEvent");
        try {
            CgSdk.getInstance().register(this.cgEventListener);

            boolean isInitSucc = this.initCgSdk();
            this.cgSdkReady.set(isInitSucc);
            this.cgRegistered.set(true);

            this.sendCgInitResultEvent();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LogHelper.error("registerCgEvent " + e.getMessage());
        }

    }

    /**
     * Sends the host version and the loaded plugin version to CgSdk. This runs whether or not init
     * succeeded.
     */
    private void sendCgInitResultEvent() {
        Logger2.info("YSDK_CG_LOGIN", "sendYsdkCgInitResultRemoteEvent");

        try {
            GameEvent gameEvent = new GameEventBuilder().setHostVersion(YsdkCore.getInstance().getVersion()).setPluginVersion(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())).build();
            CgSdk.getInstance().sendGameEvent(gameEvent.toJson());
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LogHelper.error("registerCgEvent " + e.getMessage());
        }

    }

    /**
     * Returns false when init throws any of the caught errors, and true otherwise.
     */
    private synchronized boolean initCgSdk() {
        boolean isSuccess = true;

        try {
            CgSdk.getInstance().init();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            isSuccess = false;
            LogHelper.error("initCgSdk " + e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Each parameter is added inside one try block. If one lookup throws, the keys added before it
     * remain, and the event is still reported.
     */
    public static void reportFreeLoginEvent(ErrorInfo ret, long startTime) {
        Logger2.info("reportFreeLoginEvent");
        Map<String, String> param = new HashMap<>();

        try {
            param.put("isCloudEnv", "1");
            param.put("isFirst", String.valueOf(ret.getUserType()));
            param.put("channel", YsdkCore.getInstance().getChannel());
            param.put("regChannel", ret.getRegChannel());
            param.put("offerid", YsdkCore.getInstance().getOfferId());
        } catch (Exception e) {
            Logger2.info("sandbox", e);
        }

        EventReporter2.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", ret.flag, ret.msg,
                7, ret.open_id,
                param,
                startTime, true);
    }

    /**
     * Runs on whichever handler thread received the message. The login outcome reaches the game
     * later through loginCallback.
     */
    private void loginAsync() {
        LogHelper.info("free login OK-loginAsync");
        Map<String, String> param = new HashMap<>();

        if (cloudInfo == null) {
            Logger2.error("YSDK_LOGIN", "cgInfo is null");
            ErrorInfo ysdkLoginRet = new ErrorInfo();
            ysdkLoginRet.ret = 1;
            ysdkLoginRet.flag = 103102;
            ysdkLoginRet.msg = "cgInfo is null";
            notifyLoginResult(ysdkLoginRet);
        } else {
            param.put("cloudLoginMode", String.valueOf(cloudInfo.getLoginMode()));
            ePlatform platform = cloudInfo.getPlatform();
            // The registry picks the handler by login mode, and the handler reports back through
            // loginCallback.
            LoginHandlerRegistry.getHandler(cloudInfo.getLoginMode()).onResult(cloudInfo, loginCallback);
            // Adds a separate report when the platform value passes the type-one check.
            if (MsgTypeChecker.isTypeOne(platform.val())) {
                LoginReporter.report(0, "1", platform);
            }
        }
    }

    /**
     * Reads android.os.SystemProperties through reflection. Any failure, such as a missing class
     * or method, returns defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String val = (String) c.getMethod("get", String.class, String.class).invoke(c, key, defaultValue);
            return val;
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "getSysProperty fail " + e.getMessage());
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * A null result becomes ret 1, flag 3104. For example, platform WX sets the type of token 6 to
     * 3, and any other platform sets it to 1. Without a listener, the result is only stored.
     */
    private void notifyLoginResult(ErrorInfo ret) {
        if (ret == null) {
            ret = new ErrorInfo();
            ret.ret = 1;
            ret.flag = 3104;
            ret.msg = "notify game login ret is null";
        }
        ret.setLoginType(0);
        loginRet = ret;
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.copy(loginRet);

        userLoginRet.platform = ret.platform;
        int type = ret.platform == ePlatform.WX.val() ? 3 : 1;
        userLoginRet.getTokenByType(6).type = type;
        if (userListener != null) {
            userListener.OnLoginNotify(userLoginRet);
        }
    }

    @Override
    public Object getPlatformObject() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    /**
     * Only loginRet and the session are cleared. cloudInfo keeps its account, so a later login
     * uses the same data.
     */
    @Override
    public void logout() {
        Logger2.info("YSDK", "Free logout!");
        loginRet = null;
        synchronized (FreeLoginUserModule.class) {
            cloudSession.reset(true);
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        if (listener != null) {
            listener.OnRelationNotify(null);
        }
    }

    /**
     * Replaces the account and its session, then posts a login.
     */
    @Override
    public void setIdentityInfo(AccountInfo cgInfo) {
        this.cloudInfo = cgInfo;

        synchronized (FreeLoginUserModule.class) {
            this.cloudSession = new CloudSession(cgInfo);
        }

        LogHelper.error("launch cgInfo= " + cgInfo.toString());
        login();
    }

    /**
     * Does the same replacement as setIdentityInfo but does not start a login.
     */
    @Override
    public void setLaunchInfo(AccountInfo cgInfo) {
        this.cloudInfo = cgInfo;

        synchronized (FreeLoginUserModule.class) {
            this.cloudSession = new CloudSession(cgInfo);
        }
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet info) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support loginWithCloudRecord!");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    /**
     * canLogin is not consulted; this posts the same message as login.
     */
    @Override
    public void loginWithLocalRecord(boolean canLogin) {
        Logger2.info("YSDK_LOGIN", "Free login loginWithLocalRecord");
        Message message = new Message();
        message.what = 1;
        loginHandler.sendMessage(message); // 发起登陆消息
    }

    @Override
    public void login() {
        Logger2.info("YSDK_LOGIN", "Free login OK-login");
        Message message = new Message();
        message.what = 1;
        loginHandler.sendMessage(message);
    }

    @Override
    public void loginInBackground() {
        Logger2.info("YSDK_LOGIN", "Free login OK-login");
        Message message = new Message();
        message.what = 2;
        bgLoginHandler.sendMessage(message);
    }

    /**
     * The placeholder with platform 8 is stored in loginRet, so later calls return the same object
     * until logout or a new result replaces it.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger2.info("YSDK", "Free login getLoginRecord");
        if (loginRet == null) {
            loginRet = new UserLoginRet();
            loginRet.platform = 8;
        }

        return loginRet;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        return false;
    }

    /**
     * QQ, WX and Phone are mapped to the strings passed to CgLoginChecker. Any other platform is
     * reported to the game as ret -1, flag 8002 and returns false without touching CgSdk. Any
     * thrown error also yields false.
     */
    @Override
    public boolean canLoginPlatform(ePlatform platform) {
        Logger2.info("YSDK_CG_LOGIN", "loginWith " + platform.pfStr());
        String platformStr = "";
        if (platform == ePlatform.QQ) {
            platformStr = "qq";
        } else if (platform == ePlatform.WX) {
            platformStr = "wechat";
        } else if (platform == ePlatform.Phone) {
            platformStr = "phone";
        } else {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.ret = -1;
            errorInfo.flag = 8002;
            errorInfo.msg = "暂不支持此" + platform.pfStr() + "类型的平台登录";
            notifyLoginResult(errorInfo);
            return false;
        }
        try {
            if (!cgSdkReady.get()) {
                Logger2.error("YSDK_CG_LOGIN", "loginWith but cgSdk not init succ");
                return false;
            }

            if (cgLoginHelper == null) {
                cgLoginHelper = new CgLoginChecker();
            }
            boolean isSupport = cgLoginHelper.login(platformStr);
            Logger2.info("YSDK_CG_LOGIN", "loginWith finish isSupportCgLogin= " + isSupport);
            return isSupport;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LogHelper.warn("loginWith " + e.getMessage());
        }
        return false;
    }

    /**
     * Any error while reaching CgSdk, including a missing native library, is treated as not a
     * cloud environment.
     */
    @Override
    public boolean isCloudEnv() {
        boolean isCloudEnv = false;
        try {
            CgSdk instance = CgSdk.getInstance();
            isCloudEnv = instance.isCloudGameEnv();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
        }
        return isCloudEnv;
    }

    /**
     * When the property is unset, the default empty string makes parseInt throw, so the result is
     * 0. A property value of "3" returns 3.
     */
    @Override
    public int getSupportLoginPlatforms() {
        int loginPlatforms = 0;
        try {
            String val = getSystemProperty("javaprop.ysdk.loginplatforms", "");
            loginPlatforms = Integer.parseInt(val);
        } catch (Exception ex) {
            Logger2.error("YSDK_CG_LOGIN", "getLoginPlatforms fail " + ex.getMessage());
        }
        Logger2.info("YSDK_CG_LOGIN", "getLoginPlatforms loginPlatforms " + loginPlatforms);
        return loginPlatforms;
    }

    /**
     * A missing property defaults to "true", so this returns true unless the property is set to
     * something other than the exact string "true".
     */
    @Override
    public boolean canUseH5Pay() {
        String canUseH5Pay = DisplayUtils.getSystemProperty("javaprop.ysdk.canuseh5pay", "true");
        Logger2.info("YSDK_CG_LOGIN", "canUseH5Pay= " + canUseH5Pay);
        return "true".equals(canUseH5Pay);
    }

    @Override
    public String getClientOfferId() {
        Logger2.info("YSDK_CG_LOGIN", "getClientOfferId");
        if (!TextUtils.isEmpty(this.offerId)) {
            return this.offerId;
        }
        try {
            offerId = getSystemProperty("javaprop.client_offerid", "");
            Logger2.info("YSDK_CG_LOGIN", "clientOfferId= " + offerId);
            if (offerId != null) {
                return offerId;
            }
        } catch (Exception ex) {
        }
        return "";
    }

    @Override
    public String getClientOpenId() {
        Logger2.info("YSDK_CG_LOGIN", "getClientOpenId");
        if (!TextUtils.isEmpty(this.openId)) {
            return this.openId;
        }
        try {
            openId = getSystemProperty("javaprop.client_openid", "");
            Logger2.info("YSDK_CG_LOGIN", "clientOfferId= " + offerId);
            if (openId != null) {
                return openId;
            }
        } catch (Exception ex) {
        }
        return "";
    }

    @Override
    public String getCloudBizId() {
        Logger2.info("YSDK_CG_LOGIN", "getCloudBizId");
        if (!TextUtils.isEmpty(this.bizId)) {
            return this.bizId;
        }
        try {
            bizId = getSystemProperty("javaprop.gamematrix.bizid", "");
            Logger2.info("YSDK_CG_LOGIN", "getCloudBizId= " + bizId);
            if (bizId != null) {
                return bizId;
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * The channel id is read from a Java system property rather than an Android one and is never
     * cached. Outside a cloud environment, or on any error, the result is empty.
     */
    @Override
    public String getCloudChannelId() {
        try {
            CgSdk instance = CgSdk.getInstance();
            if (instance != null && instance.isCloudGameEnv()) {
                return getCloudChannelIdInner();
            }
        } catch (Exception | UnsatisfiedLinkError ex) {
        }
        return "";
    }

    private String getCloudChannelIdInner() {
        String cloudChannelId = "";
        try {
            cloudChannelId = System.getProperty("vendor.ysdk.channel");
            Logger2.info("YSDK_CG_LOGIN", "cloudChannelId= " + cloudChannelId);
            if (cloudChannelId != null) {
                return cloudChannelId;
            }
        } catch (Exception ex) {
            Logger2.error("YSDK_CG_LOGIN", "getCloudChannelIdInner exception " + ex.getMessage());
        }
        return "";
    }

    @Override
    public String getCloudPlatformId() {
        try {
            CgSdk instance = CgSdk.getInstance();
            if (instance != null && instance.isCloudGameEnv()) {
                return getCloudPlatformIdInner();
            }
        } catch (Exception | UnsatisfiedLinkError ex) {
        }
        return "";
    }

    /**
     * Reached only from getCloudPlatformId after the cloud-environment check. A non-empty value is
     * cached in platformId.
     */
    private String getCloudPlatformIdInner() {
        Logger2.info("YSDK_CG_LOGIN", "getCloudPlatformIdInner");
        if (!TextUtils.isEmpty(this.platformId)) {
            return this.platformId;
        }
        try {
            platformId = getSystemProperty("javaprop.platformid", "");
            Logger2.info("YSDK_CG_LOGIN", "platformId= " + platformId);
            if (platformId != null) {
                return platformId;
            }
        } catch (Exception ex) {
        }
        return "";
    }

    @Override
    public String getLinkId() {
        // A cached link id is returned without re-checking the cloud environment.
        if (!TextUtils.isEmpty(this.linkId)) {
            return this.linkId;
        }
        try {
            CgSdk instance = CgSdk.getInstance();
            if (instance != null && instance.isCloudGameEnv()) {
                linkId = getSystemProperty("javaprop.linkid", "");
                if (linkId != null) {
                    return linkId;
                }
            }
        } catch (Exception | UnsatisfiedLinkError ex) {
        }
        return "";
    }

    @Override
    public void sendGameEvent(String msg) {
        LogHelper.info("sendGameEvent");
        try {
            // Messages are dropped, with a log entry, while CgSdk init has not succeeded.
            if (!cgSdkReady.get()) {
                Logger2.error("YSDK_CG_LOGIN", "cgSdk init fail");
                return;
            }

            CgSdk.getInstance().sendGameEvent(msg);
            LogHelper.info("sendGameEvent finish");
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LogHelper.error("sendGameEvent " + e.getMessage());
        }

    }
}
