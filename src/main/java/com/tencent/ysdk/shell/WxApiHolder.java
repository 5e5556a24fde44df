/*
 * Forwards login, logout, intent and record calls to the module registered as "user_wx", which is
 * looked up lazily through ModuleManager and cached once found. Each public method fetches the
 * module first and falls back to a fixed answer when it is missing: a failure record, null, false,
 * or no action. Only setUserListener and login log the miss, at info and warn level.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Singleton facade over the "user_wx" module; calls are logged and skipped when that module is
 * absent.
 */
public class WxApiHolder {
    private static volatile WxApiHolder instance;

    private GuestModule wxModule;

    private WxApiHolder() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static WxApiHolder getInstance() {
        if (instance == null) {
            synchronized (WxApiHolder.class) {
                if (instance == null) {
                    instance = new WxApiHolder();
                }
            }
        }
        return instance;
    }

    private GuestModule getWxModule() {
        // Only a found module is cached; while none is registered the field stays null and every
        // call asks ModuleManager again, so a module registered later is still picked up.
        if (wxModule != null) {
            return wxModule;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule module = moduleManager.getModule("user_wx");
            // A module registered under that name that is not a GuestModule is treated as missing.
            if (module instanceof GuestModule) {
                wxModule = (GuestModule) module;
            }
        }
        return wxModule;
    }

    /**
     * Failure record with ret 1 and flag 1005, which getLoginRecord returns instead of null when
     * the module is absent.
     */
    private UserLoginRet missingModuleRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 1005;
        return ret;
    }

    public void setUserListener(UserListener listener) {
        GuestModule module = getWxModule();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            Logger2.info("YSDK_LOGIN_WX", ErrorMessages.formatPrompt("setUserListener"));
        }
    }

    public void login() {
        GuestModule module = getWxModule();
        if (module != null) {
            module.startLogin();
        } else {
            Logger2.warn("YSDK_LOGIN_WX", ErrorMessages.formatPrompt("login"));
        }
    }

    public void logout() {
        GuestModule module = getWxModule();
        if (module != null) {
            module.logout();
        }
    }

    public UserLoginRet getLoginRecord() {
        GuestModule module = getWxModule();
        return module != null ? module.getLoginRecord() : missingModuleRet();
    }

    public UserLoginRet getLaunchLoginRecord() {
        GuestModule module = getWxModule();
        // Unlike getLoginRecord, a missing module gives null here rather than the failure record.
        return module != null ? module.getPendingLoginRet() : null;
    }

    public void loginWithLocalRecord(boolean isAuto) {
        GuestModule module = getWxModule();
        if (module != null) {
            module.loginWithLocalRecord(isAuto);
        }
    }

    public void loginWithLaunchRecord() {
        GuestModule module = getWxModule();
        if (module != null) {
            module.loginWithLaunchRecord();
        }
    }

    public WakeupRet handleIntent(Intent intent) {
        GuestModule module = getWxModule();
        return module != null ? module.handleIntent(intent) : null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        GuestModule module = getWxModule();
        // The && short-circuits, so a missing module gives false without calling anything.
        return module != null && module.onActivityResult(requestCode, resultCode, data);
    }

    public void queryUserInfo(UserRelationListener listener) {
        GuestModule module = getWxModule();
        if (module != null) {
            module.queryUserInfoAsync(listener);
        }
    }

    /**
     * A WeChat record handed over by the cloud host: the module verifies it with the server and
     * notifies like a manual login.
     */
    public void setLoginRet(WxUserLoginRet ret) {
        GuestModule module = getWxModule();
        if (module != null) {
            module.login(ret);
        }
    }

    public void notifyLogin(WxUserLoginRet ret) {
        // Identical to setLoginRet: the record goes to the module's login.
        setLoginRet(ret);
    }

    public Object getWxApi() {
        GuestModule module = getWxModule();
        return module != null ? module.getWxApi() : null;
    }
}
