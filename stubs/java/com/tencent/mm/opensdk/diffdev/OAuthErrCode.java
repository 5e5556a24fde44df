// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.diffdev.OAuthErrCode: how a QR-code
// sign-in ended.
package com.tencent.mm.opensdk.diffdev;

/**
 * Holds only three codes. The real SDK also has codes for timeouts and network errors.
 */
public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_NormalErr(-1),
    WechatAuth_Err_Cancel(-4);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
