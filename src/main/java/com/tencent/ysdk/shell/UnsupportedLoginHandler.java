package com.tencent.ysdk.shell;

/**
 * Rejects every login. Invalid info gives 103104; valid info gives 8004 with the login mode named.
 */
public class UnsupportedLoginHandler implements LoginHandler {

    @Override
    public void login(AccountInfo info, LoginResultCallback callback) {
        if (!AccountInfo.isValid(info)) {
            callback.onLoginResult(103104, "free login params invalid");
            return;
        }

        callback.onLoginResult(8004,
                "not support this login mode " + info.getLoginMode());
    }
}
