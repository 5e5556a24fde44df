/*
 * A plain holder of three login-UI options with getters and setters. The defaults are auto login
 * on, a failure toast on, and an empty Activity class name.
 */
package com.tencent.ysdk.framework.login;

/**
 * The game's settings for a login through the SDK's login UI.
 */
public class YsdkLoginConfig {
    private boolean autoLogin = true;
    private boolean showLoginFailToast = true;
    private String couponViewShownInActivityClassName = "";

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isShowLoginFailToast() {
        return showLoginFailToast;
    }

    public void setShowLoginFailToast(boolean showLoginFailToast) {
        this.showLoginFailToast = showLoginFailToast;
    }

    public String getCouponViewShownInActivityClassName() {
        return couponViewShownInActivityClassName;
    }

    /**
     * The value is stored as given, null included.
     */
    public void setCouponViewShownInActivityClassName(String className) {
        this.couponViewShownInActivityClassName = className;
    }
}
