/*
 * getQqModule finds the module once through ModuleManager and caches it, and every public method
 * goes through it. When the module is absent, each call falls back instead of failing: void calls
 * do nothing (login and setUserListener also log), getLoginRecord returns a failure record,
 * onActivityResult returns false, and the other getters return null. Since the lookup is retried
 * on each call until it succeeds, a module registered later is picked up.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Singleton facade over the "user_qq" module; calls are logged and skipped when that module is
 * absent.
 */
public class TencentHolder {
    private static volatile TencentHolder instance;

    /**
     * Set once a lookup succeeds; it stays null, and the lookup repeats, while the module is
     * missing.
     */
    private GuestModule qqModule;

    private TencentHolder() {
    }

    public static TencentHolder getInstance() {
        if (instance == null) {
            synchronized (TencentHolder.class) {
                if (instance == null) {
                    instance = new TencentHolder();
                }
            }
        }
        return instance;
    }

    private GuestModule getQqModule() {
        if (qqModule != null) {
            return qqModule;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule module = moduleManager.getModule("user_qq");
            // instanceof is also false for null, so a missing module or one of another type leaves
            // the cache empty.
            if (module instanceof GuestModule) {
                qqModule = (GuestModule) module;
            }
        }
        return qqModule;
    }

    /**
     * A new record on each call, with ret 1 and flag 1005, so callers of getLoginRecord never
     * receive null.
     */
    private UserLoginRet missingModuleRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 1005;
        return ret;
    }

    public void setUserListener(UserListener listener) {
        GuestModule module = getQqModule();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            // A missing listener is logged at info level, while a missing login is logged as a
            // warning.
            Logger2.info(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("setUserListener"));
        }
    }

    public void login() {
        GuestModule module = getQqModule();
        if (module != null) {
            module.loginWithQQ();
        } else {
            Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.formatPrompt("login"));
        }
    }

    /**
     * Without the module, logout does nothing and logs nothing.
     */
    public void logout() {
        GuestModule module = getQqModule();
        if (module != null) {
            module.logout();
        }
    }

    public UserLoginRet getLoginRecord() {
        GuestModule module = getQqModule();
        // Unlike getLaunchLoginRecord, this always returns a record.
        return module != null ? module.getLoginRecord() : missingModuleRet();
    }

    public UserLoginRet getLaunchLoginRecord() {
        GuestModule module = getQqModule();
        return module != null ? module.getLaunchLoginRet() : null;
    }

    public void loginWithLocalRecord(boolean isAuto) {
        GuestModule module = getQqModule();
        if (module != null) {
            module.loginWithLocalRecord(isAuto);
        }
    }

    public WakeupRet handleIntent(Intent intent) {
        GuestModule module = getQqModule();
        return module != null ? module.handleIntent(intent) : null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        GuestModule module = getQqModule();
        // Returns false without the module, so the caller treats the result as not handled.
        return module != null && module.onActivityResult(requestCode, resultCode, data);
    }

    public void queryUserInfo(UserRelationListener listener) {
        GuestModule module = getQqModule();
        if (module != null) {
            module.queryUserInfo(listener);
        }
    }

    /**
     * A QQ record handed over by the cloud host: the module verifies it with the server and
     * notifies like a manual login.
     */
    public void setLoginRet(QQUserLoginRet ret) {
        GuestModule module = getQqModule();
        if (module != null) {
            module.loginWithCloudRecord(ret);
        }
    }

    public void notifyLogin(QQUserLoginRet ret) {
        // Takes the same path as setLoginRet.
        setLoginRet(ret);
    }

    public Object getTencent() {
        GuestModule module = getQqModule();
        return module != null ? module.getTencent() : null;
    }
}
