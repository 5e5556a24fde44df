/*
 * Login result that adds access and pay tokens with their expiry times to the base login result,
 * and defaults platform to 1. It can copy status, pf, nickname, registration channel and user type
 * from a check response.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

public class QQUserLoginRet extends UserLoginRet {
    public String accessToken;
    public long accessTokenExpire;
    public String payToken;
    public long payTokenExpire;

    public QQUserLoginRet() {
        accessToken = "";
        accessTokenExpire = 0;
        payToken = "";
        payTokenExpire = 0;
        platform = 1;
    }

    /**
     * Tokens and expiry times are not copied here and keep their earlier values.
     */
    protected void fillFrom(QQUserCheckResponse qqUserCheckResponse) {
        ret = qqUserCheckResponse.ret;
        flag = qqUserCheckResponse.flag;
        pf = qqUserCheckResponse.platform;
        pf_key = qqUserCheckResponse.pfKey;
        nick_name = qqUserCheckResponse.nickName;
        setRegChannel(qqUserCheckResponse.regChannel);
        setUserType(qqUserCheckResponse.firstLogin);
    }

    @Override
    public String toString() {
        // This local shadows the inherited ret field, but only inside this method.
        String ret = "";
        ret += "access_token" + " : " + accessToken + "\n";
        ret += "access_token_expire" + " : " + accessTokenExpire + "\n";
        ret += "pay_token" + " :" + payToken + "\n";
        ret += "pay_token_expire" + "" + payTokenExpire + "\n";
        ret += "regChannel" + "" + getRegChannel() + "\n";
        return "QQUserLoginRet : \n" + super.toString() + ret;

    }

}
