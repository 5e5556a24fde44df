/*
 * Parses a login response body into public fields. onResponse lets BaseResponse parse the common
 * part, then copies the tokens, openid, channel, pf values, nickname, checkTokenFlag and two
 * optional nested JSON objects when ret is 0, or when flag is 1200. toString joins the fields into
 * a query-like string after the base class text.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

public class WxLoginResult extends BaseResponse
{
    public String accessToken = "";
    public int accessExpire;
    public String refreshToken = "";
    public String openId = "";
    public int first;
    public String regChannel = "";
    public String pfKey = "";
    public String pf = "";
    public int checkTokenFlag = -1;
    public String nickName = "";
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData; //可为null

    /**
     * Required keys are read with getString and getInt, which throw on a missing key; the catch
     * then logs and stops, so every field after the missing one keeps its earlier value, e.g.
     * without "rtk" the refreshToken, regChannel, pfKey, pf and nickName fields stay as they were.
     */
    private void parseFirstLoginResponse(JSONObject result)
    {
        Logger2.debug("YSDK_USER_WX", "parseWXFirstLoginResponse");

        try
        {
            this.accessToken = result.getString("atk");
            this.accessExpire = result.getInt("atk_expire");
            this.first = result.getInt("first");
            this.openId = result.getString("openid");
            this.refreshToken = result.getString("rtk");
            this.regChannel = result.getString("regChannel");
            this.pfKey = result.getString("pfKey");
            this.pf = result.getString("pf");
            this.nickName = result.getString("nick_name");

            // An absent flag is stored as -1, the same as the field's initial value.
            if (result.has("checkTokenFlag"))
            {
                this.checkTokenFlag = result.getInt("checkTokenFlag");
            }
            else
            {
                this.checkTokenFlag = -1;
            }

            if (result.has("judgeLoginData"))
            {
                // The nested value is read as text and parsed again; an empty string or the
                // literal null leaves judgeLoginData as it was, which is null on a fresh object.
                String judge = result.getString("judgeLoginData");
                if (!TextUtils.isEmpty(judge) && !"null".equalsIgnoreCase(judge))
                {
                    this.judgeLoginData = new JSONObject(judge);
                }
            }

            if (result.has("visitorLoginData"))
            {
                // visitorLoginData stays null when the key is absent, empty or "null", so callers
                // must handle null.
                String visitor = result.optString("visitorLoginData");
                if (!TextUtils.isEmpty(visitor) && !"null".equalsIgnoreCase(visitor))
                {
                    this.visitorLoginData = new JSONObject(visitor);
                }
            }

            // The full body, tokens included, is logged only in debug mode.
            if (YsdkCore.getInstance().isDebugEnabled())
            {
                Logger2.debug("YSDK_RSP", "parseQQUserCheckSuccRespones: " + result.toString());
            }
            Logger2.debug("YSDK_USER_WX", "checkTokenFlag : " + this.checkTokenFlag);
        }
        catch (Throwable e)
        {
            Logger2.error("YSDK_USER_WX", "JSONException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JsonResponse response)
    {
        super.parseBaseResponse(response);

        if (0 == this.ret)
        {
            JSONObject result = (JSONObject) response;
            parseFirstLoginResponse(result);
        }
        else
        {
            String message = response.toString();
            // With flag 1200 the body is still parsed, and the logged message becomes
            // User_NotRegisterRealName instead of the raw response.
            if (1200 == this.flag)
            {
                JSONObject result = (JSONObject) response;
                parseFirstLoginResponse(result);
                message = "User_NotRegisterRealName";
            }
            Logger2.warn("YSDK_USER_WX", message);
        }
    }

    @Override
    public String toString()
    {
        String atk = "&accessToken=" + this.accessToken;
        String atkExire = "&expired=" + this.accessExpire;
        String rtk = "&refreshToken=" + this.refreshToken;
        String openId = "&openid=" + this.openId;
        String first = "&first=" + this.first;
        String regChannel = "&regChannel=" + this.regChannel;
        String pfKey = "&pfKey=" + this.pfKey;
        String pf = "&pf=" + this.pf;
        String nickName = "&nickname=" + this.nickName;
        String checkTokenFlag = "&checkTokenFlag=" + this.checkTokenFlag;
        String body = "WXFirstLoginResponse json: " + atk + atkExire + rtk + openId + first + regChannel + pfKey + pf + nickName + checkTokenFlag;
        return super.toString() + body;
    }
}
