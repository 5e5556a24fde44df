/*
 * Parses the server's visitor-login settings from a JSON object into public fields, and each field
 * keeps its default of -1 or null when its key is absent.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONObject;

/**
 * @业务： 游客登陆的后台控制属性和URL值
 */

public class VisitorLoginModel
{
    public int visitorSwitch = -1;
    public String visitorLoginUrl;
    public int visitorLoginState = -1;
    public String visitorLoginConfirmUrl;
    /**
     * 判定是否满足有效登陆条件的数据
     */
    public LoginJudgeResult judgeLoginData;

    public VisitorLoginModel(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            try
            {
                // Without a visitorSwitch key nothing else is read, even when the other keys are
                // present.
                if (!jsonObject.has("visitorSwitch"))
                {
                    return;
                }
                visitorSwitch = jsonObject.optInt("visitorSwitch");
                if (jsonObject.has("visitorLoginUrl"))
                {
                    visitorLoginUrl = jsonObject.optString("visitorLoginUrl");
                }
                if (jsonObject.has("visitorLoginState"))
                {
                    visitorLoginState = jsonObject.optInt("visitorLoginState");
                }
                if (jsonObject.has("visitorLoginConfirmUrl"))
                {
                    visitorLoginConfirmUrl = jsonObject.optString("visitorLoginConfirmUrl");
                }
                // judgeLoginData arrives as a JSON string that is parsed a second time into a
                // LoginJudgeResult, and an empty string leaves the field null.
                if (jsonObject.has("judgeLoginData"))
                {
                    String judgeData = jsonObject.optString("judgeLoginData");
                    if (!TextUtils.isEmpty(judgeData))
                    {
                        JSONObject object = new JSONObject(judgeData);
                        judgeLoginData = new LoginJudgeResult(object);
                    }
                }
            } catch (Throwable e)
            {
                // A parse failure is only logged, and fields set before the failing step keep
                // their values.
                Logger.e("VisitorLoginModel parse json error");
            }
        }
    }
}
