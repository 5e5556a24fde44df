/*
 * Login result that carries an extra custom data string and is tagged with platform 7, which
 * StatParams reports as login type guest. copyFrom fills it from a LoginResponse and resets flag
 * to 0.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 游客登录的登录结果，额外保存一份自定义数据
 */
public class ExtendedLoginRet extends UserLoginRet {
    /**
     * 用户自定义数据
     */
    public String extraData = "";

    public ExtendedLoginRet() {
        platform = 7;
    }

    protected void copyFrom(LoginResponse response) {
        ret = response.retCode;
        flag = 0;
        msg = response.msg;
        platform = 7;
        open_id = response.openId;
        extraData = response.extraData;
        pf = response.pf;
        pf_key = response.pfKey;
        setRegChannel(response.regChannel);
        setUserType(response.userType);
    }
}
