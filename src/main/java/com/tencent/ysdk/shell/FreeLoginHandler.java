/*
 * Builds a login result from an AccountInfo the caller already holds. onResult checks the account,
 * dispatchLogin routes it by platform, and the QQ or WX branch fills a success record and stores
 * it in the matching holder singleton. Other platforms are reported as an error through the
 * callback.
 */
package com.tencent.ysdk.shell;

public class FreeLoginHandler implements LoginHandler {


    private void handleQqLogin(AccountInfo account) {
        QQUserLoginRet ret = new QQUserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = account.getOpenId();
        ret.payToken = account.getPayToken();
        ret.accessToken = account.getAccessToken();
        ret.create_timestamp = System.currentTimeMillis();
        // Expiry is kept in seconds: a create_timestamp of 1,000,000 ms becomes 1000 s, plus
        // 518400 gives 519400, and both token expiries share that value.
        ret.payTokenExpire = ret.accessTokenExpire = (ret.create_timestamp / 1000) + 518400;
        ret.pf = "";
        ret.pf_key = "";
        TencentHolder.getInstance().setLoginRet(ret);
    }

    private void handleWxLogin(AccountInfo account) {
        WxUserLoginRet wxRet = new WxUserLoginRet();
        wxRet.ret = 0;
        wxRet.flag = 0;
        wxRet.open_id = account.getOpenId();
        wxRet.accessToken = account.getAccessToken();
        wxRet.refreshToken = account.getRefreshToken();
        wxRet.create_timestamp = System.currentTimeMillis();
        // Unlike the QQ branch, this expiry is the fixed 7200 and is not offset from the creation
        // time.
        wxRet.accessTokenExpire = 7200;
        wxRet.pf = "";
        wxRet.pf_key = "";
        WxApiHolder.getInstance().setLoginRet(wxRet);
    }

    private void dispatchLogin(AccountInfo account, LoginResultCallback callback) {
        switch (account.getPlatform()) {
            case QQ:
                handleQqLogin(account);
                break;
            case WX:
                handleWxLogin(account);
                break;
            default:
                // This is the only branch that reports to the callback; the QQ and WX branches
                // store their result and return without calling it.
                callback.onError(8004, "no support this platform:" + account.getPlatform().pfStr());
                break;

        }
    }

    @Override
    public void onResult(AccountInfo account, LoginResultCallback callback) {
        if (!AccountInfo.isValid(account)) {
            callback.onError(103104, "free login params invalid");
        } else {
            dispatchLogin(account, callback);

        }
    }
}
