package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The game's callback for a login made through the SDK's login UI.
 */
public interface IYsdkLoginCallback {
    /**
     * The game finishes the UI login through the controller once its own login is done.
     */
    void onYsdkLoginSuccess(UserLoginRet ret, IYsdkInnerLoginController controller);

    /**
     * @return true to close the login UI, false to show it again
     */
    boolean onYsdkLoginFail(UserLoginRet ret);

    void onYsdkLoginKickOut(UserLoginRet ret);

    void onYsdkLoginUiClose(UserLoginRet ret);
}
