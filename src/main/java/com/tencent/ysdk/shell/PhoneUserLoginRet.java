/*
 * Extends UserLoginRet for phone login. It fixes platform to 9 and adds an expand-info string plus
 * expiry checks over the tokens of type 7 and 8, which the getters expose as access and refresh
 * expirations.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class PhoneUserLoginRet extends UserLoginRet {
    private String expandInfo;

    public PhoneUserLoginRet() {
        this.platform = 9;
    }

    public long getAccessExpiration() {
        UserToken token = this.getTokenByType(7);
        return token.expiration;
    }

    public void setExpandInfo(String expandInfo) {
        this.expandInfo = expandInfo;
    }

    public long getRefreshExpiration() {
        UserToken token = this.getTokenByType(8);
        return token.expiration;
    }

    public String getExpandInfo() {
        return this.expandInfo;
    }

    /**
     * Expiry is measured in seconds. With refresh expiration 2000 and now 1500, the result is
     * false. With now 2500 and access expiration 2400, the result is true. When now equals the
     * refresh expiration, the result falls to the access-token check.
     */
    public boolean isLoginCertificateExpired() {
        UserToken token = this.getTokenByType(7);
        UserToken refreshToken = this.getTokenByType(8);
        boolean isCacheInValid = TextUtils.isEmpty(this.open_id) || TextUtils.isEmpty(token.value)
                || TextUtils.isEmpty(refreshToken.value);
        if (isCacheInValid) { // 缓存无效，视为已过期
            Logger2.info("YSDK_LOGIN", "isLoginCertificateExpire isCacheInValid true");
            return true;
        } else {
            long curTime = System.currentTimeMillis() / 1000L;
            Logger2.info("YSDK_LOGIN", "isLoginCertificateExpire curTime= " + curTime + " , expiration= " +
                    refreshToken.expiration);
            if (curTime < refreshToken.expiration) {
                return false;
            }
            return curTime > token.expiration;
        }
    }

    public String toString() {
        String readStr = "access_token : " + this.getAccessToken() + "\n";
        readStr = readStr + "access_token_expire : " + this.getAccessExpiration() + "\n";
        readStr = readStr + "refresh_token :" + this.getRefreshToken() + "\n";
        readStr = readStr + "regChannel" + this.getRegChannel() + "\n";
        return "PhoneUserLoginRet : \n" + super.toString() + readStr;
    }
}
