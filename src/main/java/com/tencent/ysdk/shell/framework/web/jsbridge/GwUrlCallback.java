/*
 * First stage of the gateway token flow: checks the URL lookup result and either starts the token
 * fetch, handing itself and the result to a GwTokenCallback, or answers the bridge call with -1.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import com.tencent.ysdk.shell.PhoneLogin;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.PhoneGwUrlResult;
import com.tencent.ysdk.shell.ResultCallback2;

class GwUrlCallback implements ResultCallback2<PhoneGwUrlResult> {
    final YYBJsBridgeProxy proxy;
    final String function;
    final int seqId;
    final String method;

    GwUrlCallback(YYBJsBridgeProxy proxy, String function, int seqId, String method) {
        this.proxy = proxy;
        this.function = function;
        this.seqId = seqId;
        this.method = method;
    }

    @Override
    public void onGwUrlResult(PhoneGwUrlResult result) {
        Logger2.info("YSDKJsBridgeProxy", "getGwTokenRequest getGwUrlResult= " + result.toString());
        // Needs retCode 0 and at least one URL; a null or empty list fails just like a nonzero
        // code.
        if (result.retCode == 0 && result.getGwUrlList() != null && !result.getGwUrlList().isEmpty()) {
            PhoneLogin.fetchToken(result, new GwTokenCallback(this, result));
        } else {
            proxy.mJsBridge.respond(function, seqId, method, -1);
        }
    }
}
