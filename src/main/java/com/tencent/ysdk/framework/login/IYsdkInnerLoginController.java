package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.user.IYSDKLoginUi;

/**
 * Handed to the game with a successful UI login: lets the game drive the login UI after its own
 * game login.
 */
public interface IYsdkInnerLoginController {
    void attachLoginUi(IYSDKLoginUi loginUi);

    void showLoginUi();

    void hideLoginUi();

    void dismissLoginUi();

    void hideLoading();

    /**
     * The game calls this after its own login that follows the SDK login has succeeded.
     */
    void onGameLoginSuccess();

    void onGameLoginFail(String errorCode, String errorMsg);

    /**
     * Like the two-argument form, plus whether the failure is reported.
     */
    void onGameLoginFail(String errorCode, String errorMsg, boolean reportException);
}
