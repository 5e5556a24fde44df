/*
 * Rejects every login through the callback: an invalid AccountInfo gets code 103104, and any valid
 * one gets 8004 with its login mode in the message.
 */
package com.tencent.ysdk.shell;

public class UnsupportedLoginHandler implements LoginHandler {

    @Override
    public void onResult(AccountInfo info, LoginResultCallback callback) {
        if (!AccountInfo.isValid(info)) {
            callback.onError(103104, "free login params invalid");
            return;
        }

        callback.onError(8004,
                "not support this login mode " + info.getLoginMode());
    }
}
