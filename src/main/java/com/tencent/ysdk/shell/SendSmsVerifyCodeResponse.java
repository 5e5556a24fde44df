/*
 * Parses the reply to an SMS verification-code request: base fields first, then the top-level
 * smsSeq and the nested data object, mapping a missing data object or a non-zero code to ret 1
 * with a specific flag.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class SendSmsVerifyCodeResponse extends BaseResponse {

    private int code; // 返回值：0表示成功 其他表示失败
    private String messageid;
    private String smsSeq;
    private String session;
    private String smsMsg;
    private int feeNum;

    public int getCode() {
        return code;
    }

    private void parseData(JsonResponse json) {
        JSONObject data = json.optJSONObject("data");
        // A missing data object sets flag 104006 even though the base status was success.
        if (null == data) {
            ret = 1;
            flag = 104006;
            msg = "get sms code return empty";
        } else {
            // optInt returns 0 when code is absent, which counts as success.
            code = data.optInt("code");
            messageid = data.optString("messageid");
            smsMsg = data.optString("msg");
            session = data.optString("session");
            feeNum = data.optInt("fee_num");

            if (0 != code) {
                ret = 1;
                // A code of -14 maps to flag 104012, and any other non-zero code to 104007.
                flag = -14 == code? 104012 : 104007;
                msg = "get sms fail";
            }
        }
    }

    public String getMessageId() {
        return messageid;
    }

    public String getSmsSeq() {
        return smsSeq;
    }

    @Override
    public void onResponse(JsonResponse json) {
        super.parseBase(json);
        // On base failure, smsSeq and the data fields keep their defaults.
        if (0 != ret) {
            return;
        }

        smsSeq = json.optString("smsSeq");
        parseData(json);
    }

    @Override
    public String toString() {
        return "SendSmsVerifyCodeResponse{" +
                "code=" + code +
                ", messageid='" + messageid + '\'' +
                ", smsSeq='" + smsSeq + '\'' +
                ", session='" + session + '\'' +
                ", feeNum=" + feeNum +
                ", smsMsg='" + smsMsg + '\'' +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
