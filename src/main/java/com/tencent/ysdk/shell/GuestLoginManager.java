/*
 * Forwards guest-login calls to the module registered under "user_guest", found lazily through
 * ModuleManager and cached once it resolves to a GuestModule. A failed lookup is not cached, so
 * each later call retries it. While no module is found, setUserListener, login and logout only
 * log, and getLoginRet returns a freshly built result instead.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class GuestLoginManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile GuestLoginManager instance;

    private GuestModule guestModule;

    private GuestLoginManager() {
    }

    public static GuestLoginManager getInstance() {
        if (instance == null) {
            synchronized (GuestLoginManager.class) {
                if (instance == null) {
                    instance = new GuestLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached module or looks it up; stays null when the registered module is missing
     * or of another type.
     */
    private GuestModule getGuestModule() {
        if (guestModule != null)
            return guestModule;

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {
            BaseModule module = moduleManager.getModule("user_guest");

            if ((module instanceof GuestModule)) {
                guestModule = (GuestModule) module;
            }
        }

        return guestModule;
    }

    public void setUserListener(UserListener listener) {
        GuestModule guestModule = getGuestModule();
        if (guestModule != null) {
            guestModule.setUserListener(listener);
        } else {
            Logger2.info("YSDK_LOGIN_GUEST", ErrorMessages.formatPrompt("setUserListener"));
        }
    }

    public UserLoginRet getLoginRet() {
        UserLoginRet ret;
        // Resolves the module through getGuestModule, so the lookup runs even when no other call
        // has triggered it yet.
        GuestModule guestModule = getGuestModule();
        if (guestModule != null) {
            ret = guestModule.getLoginRet();
        } else {
            // Built only when no guest module exists: ret is set to 1 and flag to 1005, so callers
            // always get a non-null result.
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }
        return ret;
    }

    public void login() {

        GuestModule guestModule = getGuestModule();

        if (guestModule != null) {

            guestModule.login();
        } else {
            Logger2.warn("YSDK_LOGIN_GUEST", ErrorMessages.formatPrompt("login"));
        }
    }

    public void logout() {
        GuestModule guestModule = getGuestModule();
        if (guestModule != null) {
            guestModule.logout();
        } else {
            Logger2.warn("YSDK_LOGIN_GUEST", ErrorMessages.formatPrompt("logout"));
        }
    }

}
