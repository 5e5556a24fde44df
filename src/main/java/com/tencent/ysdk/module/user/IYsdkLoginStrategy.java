package com.tencent.ysdk.module.user;

import android.app.Activity;

/**
 * How a login is started from the login UI.
 */
public interface IYsdkLoginStrategy {
    void login(Activity activity);

    /**
     * Hands the strategy the UI it may hide, restart or dismiss during login.
     */
    void attachLoginUi(IYSDKLoginUi ui);
}
