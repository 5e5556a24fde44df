/*
 * Runs a QR-code login on an Activity's screen. auth asks QrCodeRequester for signed QR
 * parameters; on success, requestQrCode starts a DiffDevOAuth session. That session's listener
 * moves the view through loading, showing the code, a scan tip and hiding it. The final result, or
 * a cancel, is sent to the SDK core as an Intent, and the activity is then finished. Each stage
 * reports a user event, and the final result also reports overall login success or failure.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class WxQrCodePresenter implements IQRCodePresenter {
    private Activity activity;
    /**
     * Created on the first QR request and reused after that; endAuth stops it.
     */
    private IDiffDevOAuth diffDevOAuth;
    private QrLoginView qrCodeView;
    private QrCodeRequester qrParamRequester;

    public WxQrCodePresenter(Activity activity2) {
        this.activity = activity2;
        this.qrCodeView = new QrLoginView(this);
        this.qrParamRequester = new QrCodeRequester(this);
    }

    public static WxQrCodePresenter create(Activity activity2) {
        return new WxQrCodePresenter(activity2);
    }

    /**
     * The five arguments come from the parameter request and are passed to auth unchanged.
     */
    private void requestQrCode(String appId, String scope, String noncestr, String timestamp, String signature) {
        Logger2.debug("QRCode", "QRAuth requestQRCode");
        Logger2.debug("YSDK_LOGIN_WX", "wx auth");
        if (this.diffDevOAuth == null) {
            this.diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
        this.diffDevOAuth.auth(appId, scope, noncestr, timestamp, signature, new OAuthListener() {
            // Hides the code and forwards the result whatever the error code is; the auth code may
            // be empty on failure.
            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                Logger2.debug("YSDK_LOGIN_WX", "wx auth finish " + errCode.name());
                WxQrCodePresenter.this.qrCodeView.hideQrCode();
                WxQrCodePresenter.this.responseAuthResult(errCode.getCode(), errCode.name(), authCode);
            }

            // The image bytes may be null, in which case the logged length is 0; the bytes are
            // still passed to the view.
            @Override
            public void onAuthGotQrcode(String path, byte[] bitmap) {
                Logger2.debug("QRCode", "QRCode Path :" + path);
                Logger2.debug("QRCode", "QRCode byte length :" + (bitmap == null ? 0 : bitmap.length));
                WxQrCodePresenter.this.qrCodeView.showQrCode(bitmap);
                WxQrCodePresenter.this.qrCodeView.hideLoading();
            }

            // Switches the view to the authorise tip and reports the scan with flag 0.
            @Override
            public void onQrcodeScanned() {
                WxQrCodePresenter.this.qrCodeView.showAuthorizeTip();
                WxQrCodePresenter.this.reportEvent("YSDK_User_Login_FirstScanLogin_WX_SCAN", "", 0, "", null, System.currentTimeMillis(), true);
            }
        });
    }

    private void requestQrCodeParam() {
        Logger2.debug("QRCode", "QRAuth requestQRCodeParam");
        this.qrParamRequester.request(new QrCodeRequester.QrCodeRequestCallback() {
            @Override
            public void onRequestSuccess(String appId, String scope, String noncestr, String timestamp, String signature) {
                Logger2.debug("YSDK_LOGIN_WX", "wx request qr succ");
                WxQrCodePresenter.this.requestQrCode(appId, scope, noncestr, timestamp, signature);
                WxQrCodePresenter.this.reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", 0, "", null, System.currentTimeMillis(), true);
            }

            // On failure the loading view is hidden and the error is reported, but no result is
            // sent to the core and the activity is not finished here.
            @Override
            public void onRequestFail(int errCode, String errMsg) {
                Logger2.debug("YSDK_LOGIN_WX", "wx request qr fail " + errCode + " , msg " + errMsg);
                WxQrCodePresenter.this.qrCodeView.hideLoading();
                Logger2.error("QRCode", "ErrCode: " + errCode + " Err:" + errMsg);
                WxQrCodePresenter.this.reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", errCode, errMsg, null, System.currentTimeMillis(), true);
            }
        });
    }

    /**
     * An exception while starting the view or the request is reported with flag -1000 instead of
     * being thrown.
     */
    @Override
    public void auth() {
        Logger2.debug("QRCode", "QRAuth Start");
        Logger2.debug("YSDK_LOGIN_WX", "wx qr auth");
        try {
            this.qrCodeView.showLoading();
            requestQrCodeParam();
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", 0, "", null, System.currentTimeMillis(), true);
        } catch (Exception e2) {
            e2.printStackTrace();
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", -1000, "Native Exception", null, System.currentTimeMillis(), true);
        }
    }

    /**
     * Does nothing if no session has been created yet; otherwise it stops the session and removes
     * its listeners.
     */
    @Override
    public void endAuth() {
        Logger2.debug("QRCode", "QRAuth Stop");
        if (this.diffDevOAuth != null) {
            this.diffDevOAuth.stopAuth();
            this.diffDevOAuth.removeAllListeners();
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Packs the result into wx_ extras under transaction YSDKAuthLogin and hands the Intent to the
     * core. The activity is finished in finally, even when reporting or delivery throws.
     */
    public void responseAuthResult(int errcode, String errStr, String code) {
        Logger2.debug("QRCode", "QRAuth responseAuthResult");
        Logger2.debug("YSDK_LOGIN_WX", "wx responseAuthResult " + errcode + " , errStr : " + errStr);
        try {
            Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.addFlags(536870912);
            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", errcode);
            intent.putExtra("wx_errStr", errStr);
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", code);
            // The auth code is sent in the ticket slot, so the result report carries it.
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", code, errcode, errStr, null, System.currentTimeMillis(), true);
            Logger2.debug("YSDK_LOGIN_WX", "wx handleIntent");
            YsdkCore.getInstance().handleIntent(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            this.activity.finish();
        }
    }

    /**
     * Builds the same Intent as a result but with the cancel code and an empty auth code; here
     * delivery happens before the report.
     */
    @Override
    public void responseAuthCancel() {
        Logger2.debug("QRCode", "QRAuth responseAuthCancel");
        try {
            Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.addFlags(536870912);
            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", OAuthErrCode.WechatAuth_Err_Cancel.getCode());
            intent.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", "");
            YsdkCore.getInstance().handleIntent(intent);
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(), OAuthErrCode.WechatAuth_Err_Cancel.name(), null, System.currentTimeMillis(), true);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            this.activity.finish();
        }
    }

    /**
     * Adds the shared keys to the given map, which changes the caller's map, or to a new map when
     * null is passed. For the final-result event it also sends a second event, Click in both
     * cases: YSDK_User_Login_Success when flag equals the OK code, and YSDK_User_Login_Fail
     * otherwise.
     */
    protected void reportEvent(String reportEventId, String err_code, int flag, String message, Map<String, String> map, long costtime, boolean isSuccess) {
        Map<String, String> param;
        if (map != null) {
            param = map;
        } else {
            param = new HashMap<>();
        }
        try {
            // String concatenation turns a null code into the text "null".
            param.put("ticket", "" + err_code);
            param.put("channel", YsdkCore.getInstance().getHostUrl());
            param.put("offerid", YsdkCore.getInstance().getOfferId());
            param.put("loginPlatform", "wx");
            param.put("loginType", "5");
            param.put("loginErrorCode", String.valueOf(flag));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        EventReporter2.reportUserEvent(reportEventId, flag, message, param, costtime, isSuccess);
        if (reportEventId.equals("YSDK_User_Login_FirstScanLogin_WX_RESULT")) {
            ReportType reportType = ReportType.Click;
            String reportEventId2 = "YSDK_User_Login_Success";
            if (flag != OAuthErrCode.WechatAuth_Err_OK.getCode()) {
                reportType = ReportType.Click;
                reportEventId2 = "YSDK_User_Login_Fail";
            }
            EventReporter2.reportUserEventWithTarget(reportEventId2, flag, message, param, costtime, isSuccess, reportType, "");
        }
    }
}
