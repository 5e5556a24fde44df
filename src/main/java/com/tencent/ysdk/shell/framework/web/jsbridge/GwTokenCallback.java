/*
 * Final stage of the gateway token flow: it receives the token fetch result and answers the
 * pending JS bridge call. On success it answers with a JSON payload; on any failure it answers
 * with -1. It reuses the function, seqId and method stored in the GwUrlCallback that created it,
 * along with the PhoneGwUrlResult from the first stage.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import com.tencent.ysdk.shell.GwTokenRequest;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.PhoneGwUrlResult;

import org.json.JSONObject;

class GwTokenCallback implements GwTokenRequest.GwTokenCallback {
    final GwUrlCallback urlCallback;
    final PhoneGwUrlResult result;

    GwTokenCallback(GwUrlCallback urlCallback, PhoneGwUrlResult result) {
        this.urlCallback = urlCallback;
        this.result = result;
    }

    @Override
    public void onFail(int errorCode, String errMsg) {
        Logger2.info("YSDKJsBridgeProxy", "getGwTokenRequest onGetGwTokenFail errMsg：" + errMsg +
                ", errorCode:" + errorCode);
        urlCallback.proxy.mJsBridge.respond(urlCallback.function, urlCallback.seqId, urlCallback.method, -1);
    }

    @Override
    public void onSuccess(String tokenListStr) {
        Logger2.info("YSDKJsBridgeProxy", "getGwTokenRequest onGetGwTokenSucc tokenListStr：" + tokenListStr);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenListStr", tokenListStr);
            jsonObject.put("msgID", result.getMsgId());
            jsonObject.put("smsSeq", result.getSmsSeq());

            // The return skips the -1 fallback below, so that fallback is reached only when
            // building the JSON throws.
            urlCallback.proxy.mJsBridge.respond(urlCallback.function, urlCallback.seqId, urlCallback.method, jsonObject.toString());
            return;
        } catch (Exception e) {
            Logger2.warn("YSDKJsBridgeProxy", "onGetGwTokenSucc e:" + e);
        }

        urlCallback.proxy.mJsBridge.respond(urlCallback.function, urlCallback.seqId, urlCallback.method, -1);
    }
}
