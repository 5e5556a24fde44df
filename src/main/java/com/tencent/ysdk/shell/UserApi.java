/*
 * Gives a singleton front for user login. Each instance method looks up the user module lazily
 * through ModuleManager and forwards the call, or logs an error and returns a fallback value when
 * no module is found. Static members hold two listener queues, one guarded against duplicates by
 * addInnerListener, plus standalone helpers for update checks and role reporting. The resumed flag
 * gates fillLoginRecord and is set by onResume.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateManager;
import com.tencent.ysdk.shell.framework.selfupdate.UpdateCallback;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UserApi {
    /**
     * Both queues are handed out live by their getters, so callers can change them directly.
     */
    private static volatile ConcurrentLinkedQueue<LoginNotifyListener> innerListeners = new ConcurrentLinkedQueue<>();
    private static volatile ConcurrentLinkedQueue<UserOnClickLoginListener> listeners = new ConcurrentLinkedQueue<>();
    private static volatile UserApi instance = null;
    /**
     * Starts true, and within this class only onResume sets it.
     */
    private boolean resumed = true;
    private UserModule userImpl;

    private UserApi() {
    }

    /**
     * Static and needs no instance or user module; it forwards directly to SelfUpdateManager.
     */
    public static void checkUpdate(Activity activity, UpdateCallback updateCallback) {
        SelfUpdateManager.getInstance().checkUpdate(activity, updateCallback);
    }

    public static void reportRoleInfo(final String gameZoneId, final String gameZoneName, final String roleId, final String roleName, final long roleCTime, final long roleLevel, final long roleUpgradeTime, final HashMap<String, String> extraInfo) {
        try {
            // Numeric values are stored as decimal strings under fixed keys.
            HashMap hashMap = new HashMap();
            hashMap.put("zoneId", gameZoneId);
            hashMap.put("zoneName", gameZoneName);
            hashMap.put("roleId", roleId);
            hashMap.put("roleName", roleName);
            hashMap.put("roleCTime", String.valueOf(roleCTime));
            hashMap.put("roleLevel", String.valueOf(roleLevel));
            hashMap.put("roleLevelMTime", String.valueOf(roleUpgradeTime));
            // extraInfo is added last, so an entry with a fixed key such as roleId overrides the
            // value set above.
            if (extraInfo != null) {
                hashMap.putAll(extraInfo);
            }
            EventReporter2.reportUserEvent("YSDK_User_Role_Info", 0, "user role info", hashMap, System.currentTimeMillis(), true);
        } catch (Exception e) {
            EventReporter2.reportError(null, e);
        }
    }

    public static boolean addInnerListener(LoginNotifyListener loginNotifyListener) {
        if (loginNotifyListener == null || innerListeners == null) {
            Logger2.debug("YSDK UserAPI", "mInnerListener or innerListener is null");
            return false;
        } else if (innerListeners.contains(loginNotifyListener)) {
            Logger2.debug("YSDK UserAPI", "add innerListener again");
            return false;
        } else {
            Logger2.debug("YSDK UserAPI", "add innerListener");
            // ConcurrentLinkedQueue.add always returns true, so true here means the listener was
            // appended.
            return innerListeners.add(loginNotifyListener);
        }
    }

    public static ConcurrentLinkedQueue<LoginNotifyListener> getInnerListeners() {
        return innerListeners;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public static ConcurrentLinkedQueue<UserOnClickLoginListener> getListeners() {
        return listeners;
    }

    /**
     * Only a found UserModule is cached. A missing manager or a module of another type returns
     * null, and the lookup is tried again on the next call.
     */
    private UserModule getUserImpl() {
        if (userImpl != null) {
            return userImpl;
        }
        BaseModule module;
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            module = moduleManager.getModule("user");
            if (module instanceof UserModule) {
                userImpl = (UserModule) module;
            }
        }
        return userImpl;
    }

    /**
     * Writes into the caller's object and returns its platform code. If resumed is false or no
     * module is found, ret is 1, flag is 3100 and the platform is ePlatform.None.val(), and that
     * value is returned.
     */
    public int fillLoginRecord(UserLoginRet userLoginRet) {
        if (resumed) {
            UserModule userImpl = getUserImpl();
            if (userImpl != null) {
                // copy fills the caller's object from the module's record, so the caller keeps its
                // own instance.
                userLoginRet.copy(userImpl.getLoginRet());
            } else {
                Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("getLoginRecord"));
                userLoginRet.platform = ePlatform.None.val();
                userLoginRet.ret = 1;
                userLoginRet.flag = 3100;
            }
        } else {
            Logger2.error("YSDK UserAPI", "YSDKApi.onResume hava not beed called");
            userLoginRet.ret = 1;
            userLoginRet.flag = 3100;
            userLoginRet.platform = ePlatform.None.val();
            userLoginRet.msg = "YSDKApi.onResume hava not beed called";
        }
        return userLoginRet.platform;
    }

    public void autoLogin() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.autoLoginIfEnabled();
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("autoLogin"));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger2.error(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("onActivityResult"));
        }
    }

    public void onPause(Activity activity) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.onPause(activity);
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("onPause"));
        }
    }

    public void handleIntent(Intent data) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.handleIntent(data);
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("handleIntent"));
        }
    }

    public void login(ePlatform platform) {
        Logger2.info("YSDK_DOCTOR", "login");
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.login(platform);
        } else {
            Logger2.error("YSDK_LOGIN_CORE", ErrorMessages.formatPrompt("login"));
        }
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.queryUserInfo(platform, listener);
        } else {
            Logger2.error(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("queryUserInfo"));
        }
    }

    /**
     * With no module this does nothing and logs nothing, and the callback is not called.
     */
    public void loginWithConfig(YsdkLoginConfig ysdkLoginConfig, Activity activity, IYsdkLoginCallback ysdkLoginCallback) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.loginWithUi(ysdkLoginConfig, activity, ysdkLoginCallback);
        }
    }

    public void setUserListener(UserListener userListener) {
        Logger2.info("YSDK_DOCTOR", "setUserListener");
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.setUserListener(userListener);
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("setUserListener"));
        }
    }

    /**
     * Returns the module's onResumeLogin result, or false when no module is available.
     */
    public boolean switchUser(boolean showLogoutTips) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            return userImpl.onResumeLogin(showLogoutTips);
        }
        Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("switchUser"));
        return false;
    }

    public void onResume(Activity activity) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.onResume(activity);
            // The flag is set only after the module has handled onResume.
            resumed = true;
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("onResume"));
        }
    }

    public void notifyLoginAsync(UserLoginRet ret) {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.notifyLoginAsync(ret);
            return;
        }
        Logger2.error("YSDK_LOGIN_CORE", ErrorMessages.formatPrompt("notifyLoginAsync"));
    }

    public ePlatform getLoginPlatform() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            return userImpl.getLoginPlatform();
        }
        // Logged at info level, unlike the other fallbacks here, which log errors.
        Logger2.info(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("getLoginPlatform"));
        return ePlatform.None;
    }

    /**
     * The fallback is a fresh record with only ret set to 1; the other fields keep their defaults.
     */
    public UserLoginRet getLoginRecord() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            return userImpl.getLoginRet();
        }
        Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("getLoginRecord"));
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        return userLoginRet;
    }

    public String getRegisterChannelId() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            return userImpl.getRegChannel2();
        }
        Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("getRegisterChannelId"));
        // An empty string is the fallback when no module exists.
        return "";
    }

    public ePlatform getStartPlatform() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            return userImpl.getRecordedPlatform();
        }
        Logger2.error(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("getStartPlatform"));
        return ePlatform.None;
    }

    public void localLogin() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.loginWithLocalRecord();
        } else {
            Logger2.error("YSDK UserAPI", ErrorMessages.formatPrompt("localLogin"));
        }
    }

    public void logout() {
        UserModule userImpl = getUserImpl();
        if (userImpl != null) {
            userImpl.logout();
        } else {
            Logger2.error("YSDK_LOGIN_CORE", ErrorMessages.formatPrompt("logout"));
        }
    }
}
