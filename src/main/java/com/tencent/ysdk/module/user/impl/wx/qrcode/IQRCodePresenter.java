package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * Drives a WeChat QR-code login: start, stop, and cancel by the user.
 */
public interface IQRCodePresenter {
    void auth();

    void endAuth();

    /**
     * QRActivity calls this on back press instead of closing itself.
     */
    void responseAuthCancel();
}
