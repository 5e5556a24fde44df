/*
 * Parses a free-login JSON reply into public fields: the top-level code and errmsg, then ret,
 * errmsg, pf and pfKey from the nested data object.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginResponse extends BaseResponse {

    public JSONObject dataJson;
    public int dataRet;
    public String dataErrMsg;
    public String pfKey;
    public String pf;

    public FreeLoginResponse() {
    }

    @Override
    public void parseJson(JsonResponse res) {

        Logger2.debug("YSDK_FREE_LOGIN", "parseJson:" + (res != null ? res.toString() : ""));

        // A null response leaves every field at its default. Fields are filled in order, so a
        // missing key stops parsing there: earlier fields stay set and later ones keep their
        // defaults. The exception is only printed.
        if (res != null) {
            try {
                ret = res.getInt("code");
                msg = res.optString("errmsg");
                dataJson = res.getJSONObject("data");
                dataRet = dataJson.getInt("ret");
                dataErrMsg = dataJson.getString("errmsg");

                pf = dataJson.getString("pf");
                pfKey = dataJson.getString("pfKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pf and pfKey are not included in this text.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CloudGameFreeloginResponse{");
        sb.append("dataRet=").append(dataRet).append(", ");
        sb.append("dataErrMsg='").append(dataErrMsg).append("', ");
        sb.append("mDataJson=").append(dataJson).append(", ");
        sb.append("ret=").append(ret).append(", ");
        sb.append("flag=").append(flag).append(", ");
        sb.append("msg='").append(msg).append("'}");
        return sb.toString();
    }

}
