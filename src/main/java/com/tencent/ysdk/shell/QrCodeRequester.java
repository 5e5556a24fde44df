/*
 * Requests the signed parameters of a WeChat QR-code login. It sends the game's WeChat app id, a
 * fixed scope and a fresh nonce through the request dispatcher, and the anonymous result callback
 * passes either the returned signature fields or an error on to the caller's callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.UUID;

/**
 * Fetches the signed parameters of a WeChat QR-code login (/auth/wx_scan_code_login) for the
 * game's WeChat app id and a fresh nonce; the presenter hands them to the diff-device OAuth.
 */
public class QrCodeRequester {
    private static final String SCOPE = "snsapi_login";

    public interface QrCodeRequestCallback {
        void onRequestSuccess(String appId, String scope, String noncestr, String timestamp, String signature);

        void onRequestFail(int errCode, String errMsg);
    }

    private final WxQrCodePresenter presenter;

    public QrCodeRequester(WxQrCodePresenter presenter) {
        this.presenter = presenter;
    }

    public void request(final QrCodeRequestCallback callback) {
        // A random UUID without its four dashes, which leaves 32 hex characters, so each request
        // carries a different nonce.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        Logger2.debug("QRCode", "request qr params for " + presenter.getActivity());
        // The first and fifth constructor arguments are passed as empty strings, and the scope is
        // always snsapi_login.
        WxScanCodeLoginRequest request = new WxScanCodeLoginRequest("", YsdkCore.getInstance().getWxAppId(),
                SCOPE, nonceStr, "", new ResultCallback2() {
                    @Override
                    public void onResult(Object result) {
                        // The cast assumes the request always delivers a WxScanLoginResponse.
                        WxScanLoginResponse response = (WxScanLoginResponse) result;
                        // Only ret 0 counts as success; success passes the server's openAppId,
                        // scope, nonce, timestamp and signature, not the values that were sent.
                        if (response.ret == 0) {
                            callback.onRequestSuccess(response.openAppId, response.scope, response.nonceStr,
                                    response.timestamp, response.signature);
                        } else {
                            // On failure the caller gets the response's flag as the error code,
                            // together with its msg.
                            callback.onRequestFail(response.flag, response.msg);
                        }
                    }
                });
        // Nothing is returned here; the caller hears back only through the callback once the
        // dispatcher has handled the request.
        HttpRequestDispatcher.getInstance().enqueue(request);
    }
}
