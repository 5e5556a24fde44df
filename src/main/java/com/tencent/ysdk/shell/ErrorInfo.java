/*
 * Converts a ReportInfo into a UserLoginRet subclass that carries an extra accessToken field.
 * fromLoginData turns a null input into an error result. Otherwise it copies the identity and
 * payment fields into a success result, and for ePlatform.QQ it also appends three UserToken
 * entries. toString prints the inherited fields plus accessToken under the label FreeLoginRet.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

/**
 * 免登录返回数据类型
 */
public class ErrorInfo extends UserLoginRet {
    public String accessToken = "";

    /**
     * Sets platform to 8 by default. fromLoginData keeps that value only for a null input and
     * overwrites it otherwise.
     */
    public ErrorInfo() {
        super();
        this.platform = 8;
    }


    /**
     * 将登录数据ReportInfo转换成ErrorInfo
     */
    public static ErrorInfo fromLoginData(ReportInfo loginData) {
        ErrorInfo ret = new ErrorInfo();
        // A null input gives ret -1 and flag 103104, with platform still 8, an empty msg and no
        // tokens added.
        if (loginData == null) {
            ret.ret = -1;
            ret.flag = 103104;
            return ret;
        }

        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = loginData.getOpenId();
        ret.accessToken = loginData.getAccessToken();
        ret.pf = loginData.getPf();
        ret.pf_key = loginData.getPfKey();
        ret.msg = "free login succ!";
        // The platform comes from the ReportInfo's ePlatform, so the input alone decides whether
        // the token branch below runs.
        ret.platform = loginData.getPlatform().val();
        // Appends three tokens in this order: type 2 holding the cloud login token from
        // UserLoginManager, type 6 holding accessToken, then type 2 holding accessToken.
        if (ret.platform == ePlatform.QQ.val()) {
            {
                UserToken tk = new UserToken();
                tk.type = 2;
                tk.value = UserLoginManager.getInstance().getCloudLoginToken();
                ret.token.add(tk);
            }
            {
                UserToken tk = new UserToken();
                tk.type = 6;
                tk.value = ret.accessToken;
                ret.token.add(tk);
            }
            {
                UserToken tk = new UserToken();
                tk.type = 2;
                tk.value = ret.accessToken;
                ret.token.add(tk);
            }

        }
        return ret;
    }

    /**
     * Prints accessToken under the key access_token, followed by every inherited field that
     * fromLoginData fills.
     */
    @Override
    public String toString() {
        return "FreeLoginRet{" +
                "access_token='" + accessToken + '\'' +
                ", platform=" + platform +
                ", open_id='" + open_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", pf='" + pf + '\'' +
                ", pf_key='" + pf_key + '\'' +
                ", create_timestamp=" + create_timestamp +
                ", update_timestamp=" + update_timestamp +
                ", token=" + token +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
