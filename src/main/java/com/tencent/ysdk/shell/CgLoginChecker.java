/*
 * Asks the cloud-gaming SDK to log in with the given game info and reports whether that login is
 * supported.
 */
package com.tencent.ysdk.shell;

import com.tencent.gamematrixsdk.CgSdk;

class CgLoginChecker implements CgLoginStrategy {

    @Override public boolean login(String gameInfo) {
        boolean isSupportCgLogin = false;

        try {
            isSupportCgLogin = CgSdk.getInstance().loginWith(gameInfo);
            Logger2.log("YSDK_CG_LOGIN", "loginWith finish isSupportCgLogin= " + isSupportCgLogin);
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception error) {
            // A missing native library or method, or any exception, is logged and yields false
            // instead of propagating.
            String s = error.getMessage();
            Logger2.error("YSDK_CG_LOGIN", "loginWith " + s);
            return false;
        }

        return isSupportCgLogin;
    }

}
