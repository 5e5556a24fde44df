package com.tencent.ysdk.shell;

import android.os.Bundle;
import android.os.Message;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

/**
 * Sandbox pay: the request goes to the app store through its PipeService with the sandbox offer
 * id and pay session, and the result comes back as pipe event 302 (PayCallbackDispatcher).
 */
public class GameCloudPay {
    private static final int EVENT_PAY = 301;
    private static final GameCloudPay instance = new GameCloudPay();

    public static GameCloudPay getInstance() {
        return instance;
    }

    public void launchPay(APMidasBaseRequest request, IAPMidasPayCallBack callback) {
        Bundle data = new Bundle();
        data.putString("offerId", SandboxConfig.getOfferId());
        data.putString("openId", request.openId);
        data.putString("openKey", request.openKey);
        data.putString("sessionId", SandboxConfig.getPayToken());
        data.putString("sessionType", SandboxConfig.getPayId());
        data.putString("pf", request.pf);
        data.putString("pfKey", request.pfKey);
        data.putString("zoneId", request.zoneId);
        if (request instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest goods = (APMidasGoodsRequest) request;
            data.putInt("tokenType", goods.tokenType);
            data.putString("prodcutId", goods.prodcutId);
            data.putString("goodsTokenUrl", goods.goodsTokenUrl);
        } else if (request instanceof APMidasGameRequest) {
            data.putString("saveValue", ((APMidasGameRequest) request).saveValue);
        }
        Message message = Message.obtain(null, EVENT_PAY);
        message.setData(data);
        PayCallbackDispatcher.getInstance().setCallback(callback);
        if (!PipeServiceConnection.getInstance().send(message)) {
            PayCallbackDispatcher.getInstance().setCallback(null);
            APMidasResponse response = new APMidasResponse();
            response.resultCode = -1;
            response.resultMsg = "pipe service not connected";
            callback.MidasPayCallBack(response);
        }
    }
}
