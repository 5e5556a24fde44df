/*
 * Forwards phone login calls to the module registered as "user_phone" when it is a GuestModule.
 * Each public method looks the module up through getLoginProxy and logs an error when it is
 * missing, except getLoginRecord, which returns a failure record instead. The manager itself is a
 * double-checked lazy singleton.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class PhoneLoginManager {

    /**
     * Holds the manager singleton; the field named instance below holds the GuestModule.
     */
    private static volatile PhoneLoginManager instance2;

    private GuestModule instance;

    private PhoneLoginManager() {
    }

    public static PhoneLoginManager getInstance() {
        if (instance2 == null) {
            synchronized (PhoneLoginManager.class) {
                if (instance2 == null) {
                    instance2 = new PhoneLoginManager();
                }
            }
        }
        return instance2;
    }

    /**
     * The module is cached only once it is found; a null result is not cached, so the next call
     * looks it up again. A registered module of another type is never cached.
     */
    private GuestModule getLoginProxy() {
        if (instance != null) {
            return instance;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule baseModule = moduleManager.getModule("user_phone");
			Logger2.debug("YSDK.Phone", "user_phone");
            if (baseModule instanceof GuestModule) {
                instance = ((GuestModule) baseModule);
            }
        }

        return instance;
    }

    public void setUserListener(UserListener listener) {
        Logger2.debug("YSDK.Phone", "setUserListener");
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.setUserListener(listener);
        } else {
            Logger2.error("YSDK.Phone", ErrorMessages.formatPrompt("setUserListener"));
        }
    }


    public void loginWithLocalRecord(boolean isFresh) {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
			Logger2.debug("YSDK.Phone", "local login");
            // isFresh is passed to startPhoneLogin unchanged.
            loginProxy.startPhoneLogin(isFresh);
        } else {
            Logger2.error("YSDK.Phone", ErrorMessages.formatPrompt("loginWithLocalRecord"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet loginRet;
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
			Logger2.debug("YSDK_LOGIN", "phone getLoginRecord");
            loginRet = loginProxy.getLoginRetCopy();
        } else {
            // Without the module, callers get a record with ret 1 and flag 1005, the same values
            // UserLoginManager returns in this case.
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 1005;
        }
        return loginRet;
    }

    public void login() {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
			Logger2.debug("YSDK.Phone", "login");
            loginProxy.startLoginFlow();
        } else {
            Logger2.error("YSDK.Phone", ErrorMessages.formatPrompt("login"));
        }

    }

    public void logout() {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.onLogout();
        } else {
            Logger2.error("YSDK.Phone", ErrorMessages.formatPrompt("logout"));
        }
    }
}
